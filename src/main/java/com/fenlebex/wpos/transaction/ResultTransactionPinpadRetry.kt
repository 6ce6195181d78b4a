/*
 * Shows the loading indicator, then asks for the payment update through updatePaymentTpv.
 */
package com.fenlebex.wpos.transaction

suspend fun onPinpadRetry(fragment: ResultTransactionFragment) = with(fragment) {
    showLoading()
    updatePaymentTpv()
}
