/*
 * Outcomes of a cancellation attempt: a failure with a message that defaults to empty, or a
 * success with an optional transaction response.
 */
package com.fenlebex.wpos.cancellation

import com.fenlebex.repository.io.transaction.TransactionResponse

sealed class SimpleCancellationResultIntent {
    data class OnCancellationFail(val error: String = "") : SimpleCancellationResultIntent()
    data class OnCancellationSuccess(val transaction: TransactionResponse?) : SimpleCancellationResultIntent()
}
