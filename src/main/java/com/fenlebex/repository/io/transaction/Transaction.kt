/*
 * A transaction as the host returns it.
 */
package com.fenlebex.repository.io.transaction

import java.io.Serializable
import java.math.BigDecimal

/**
 * Serializable, so a whole transaction can be put in an Intent or a Bundle.
 */
data class Transaction(
    val transactionId: String?,
    val transStatus: String?,
    val responseCode: String?,
    val authCode: String?,
    val issuerAuthData: String?,
    val cardIssuingBank: String?,
    val lastFourDigits: String?,
    val pendingSignature: Boolean?,
    val ticket: Ticket?,
    val amount: BigDecimal?,
    val tip: BigDecimal?,
    val cashBack: BigDecimal?,
    val terminalId: String?,
    val transDate: String?,
    val entryMode: String?
) : Serializable

/**
 * Must stay Serializable too: Transaction holds it, and serializing a Transaction with a
 * non-serializable ticket throws NotSerializableException.
 */
data class Ticket(
    val ticketId: String?,
    val paymentMethod: String?,
    val authResponseCode: String?
) : Serializable
