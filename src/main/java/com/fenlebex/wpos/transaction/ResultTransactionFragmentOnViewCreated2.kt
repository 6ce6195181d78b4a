/*
 * Shows the loading indicator, then asks for the payment update through updatePaymentTpv.
 */
package com.fenlebex.wpos.transaction

suspend fun ResultTransactionFragment.onViewCreated2() {
    pinpadError
    showLoading()
    updatePaymentTpv()
}
