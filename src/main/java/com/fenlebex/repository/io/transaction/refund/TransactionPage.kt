/*
 * A page of refundable transactions in the form that travels to the host app in an Intent.
 */
package com.fenlebex.repository.io.transaction.refund

import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import java.io.Serializable

data class TransactionPage(val transactions: ArrayList<Transaction>) : Serializable

fun PageResponse<Transaction>.toTransactionPage(): TransactionPage = TransactionPage(ArrayList(content))
