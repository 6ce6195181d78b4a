/*
 * Results the cancellation flow produces are a connectivity message, a signal to configure the
 * view, or the cancel outcome with a nullable transaction.
 */
package com.fenlebex.wpos.cancellations

import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.mvi.WPosResultState

sealed class CancellationsResultIntent : WPosResultState() {
    data class NoConection(val message: String) : CancellationsResultIntent()
    object ConfigViewResultIntent : CancellationsResultIntent()
    data class SuccessCancelTransaction(val successTransaction: Boolean, val transaction: TransactionResponse?) : CancellationsResultIntent()
}
