/*
 * Actions for the cancellation flow; Cancellation carries the transaction id, an optional terminal
 * id and the payment-links flag.
 */
package com.fenlebex.wpos.cancellation

sealed class SimpleCancellationIntent {
    object NoIntent : SimpleCancellationIntent()
    class Cancellation(val transactionId: String, val terminalId: String?, val fromPaymentLinks: Boolean) : SimpleCancellationIntent()
}
