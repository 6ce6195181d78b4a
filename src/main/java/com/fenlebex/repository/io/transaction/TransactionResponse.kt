/*
 * The host's answer to a financial transaction, a status query, a voucher or a cancellation.
 */
package com.fenlebex.repository.io.transaction

import java.io.Serializable

data class TransactionResponse(
    val transaction: Transaction?,
    val processor: String?
) : Serializable
