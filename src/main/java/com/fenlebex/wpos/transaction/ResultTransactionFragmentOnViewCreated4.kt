/*
 * Shows the loading indicator, then asks for the payment update through updatePaymentTpv.
 */
package com.fenlebex.wpos.transaction

suspend fun onRetryWithoutPinpad(fragment: ResultTransactionFragment) = with(fragment) {
    getPinpadError()
    showLoading()
    updatePaymentTpv()
}
