/*
 * One-off outcomes the cancellation screen reacts to: no effect, a finished financial transaction
 * with an optional response, or an error message.
 */
package com.fenlebex.wpos.cancellation

import com.fenlebex.repository.io.transaction.TransactionResponse

sealed class SimpleCancellationEffect{
    object DoNotEffect : SimpleCancellationEffect()
    data class OnSuccessFinancialTransaction(val transaction: TransactionResponse?) : SimpleCancellationEffect()
    data class OnErrorFinancialTransaction(val error: String) : SimpleCancellationEffect()
}
