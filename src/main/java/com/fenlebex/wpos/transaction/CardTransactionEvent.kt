/*
 * Defines the card-transaction events sent into the WPos MVI flow. Object events signal a single
 * step, and the two data classes carry a transaction response, which may be null, plus flags that
 * default to false.
 */
package com.fenlebex.wpos.transaction

import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.mvi.WPosEvent

sealed class CardTransactionEvent : WPosEvent() {
    object StartCardRead : CardTransactionEvent()
    object ResultActivityContinue : CardTransactionEvent()
    object ResultActivityFinishTpvMode : CardTransactionEvent()
    object ResultActivityCancelTransaction : CardTransactionEvent()
    object InitView : CardTransactionEvent()

    data class ResultActivity(
        val transactionResponse: TransactionResponse?,
        val authNIP: Boolean = false,
        val isContaclessTransaction: Boolean = false
    ) : CardTransactionEvent()

    /**
     * This event has the same fields as ResultActivity but is a separate type, so a handler can
     * tell the two apart by type.
     */
    data class UpdateRequestPayment(
        val transactionResponse: TransactionResponse?,
        val authNIP: Boolean = false,
        val isContaclessTransaction: Boolean = false
    ) : CardTransactionEvent()
}
