/*
 * Defines the card-transaction results sent through the WPos MVI flow: view initialization, a page
 * of refund candidates with their refund, or a failure.
 */
package com.fenlebex.wpos.transaction

import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos.mvi.WPosResultState

sealed class CardTransactionResultState : WPosResultState() {
    object InitViewResultState : CardTransactionResultState()
    data class ProcessRefundTransactionsResultState(
        val refundCandidatesTransactions: PageResponse<Transaction>,
        val transactionRefund: TransactionRefund
    ) : CardTransactionResultState()

    /**
     * Holds the throwable from a failed attempt to load refundable transactions, so the failure
     * can be reported.
     */
    data class RefundableTransactionsFailed(
        val throwable: Throwable
    ) : CardTransactionResultState()
}
