/*
 * Events for the cancellation flow are view creation, lost connection with a message, a
 * cancellation request, and the finished cancel with a nullable transaction, with NoIntent as the
 * idle default.
 */
package com.fenlebex.wpos.cancellations

import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.mvi.WPosEvent

sealed class CancellationsIntent : WPosEvent() {
    object OnViewCreated : CancellationsIntent()
    data class NoConection(val message: String) : CancellationsIntent()
    object NoIntent : CancellationsIntent()
    object CancellationRequest : CancellationsIntent()
    data class FinishCancelTransaction(val successTransaction: Boolean, val transaction: TransactionResponse?) : CancellationsIntent()
}
