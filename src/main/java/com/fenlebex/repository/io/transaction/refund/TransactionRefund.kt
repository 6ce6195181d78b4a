/*
 * Search criteria for refundable transactions; it also travels to the host app in an Intent.
 */
package com.fenlebex.repository.io.transaction.refund

import java.io.Serializable

data class TransactionRefund(
    val from: String,
    val to: String,
    val last4digits: String,
    val transactionStatus: List<String>,
    val storeBranch: Long
) : Serializable
