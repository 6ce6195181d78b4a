/*
 * Same steps as the error path: when TPV mode is on, show the loading dialog, then update the
 * payment.
 */
package com.fenlebex.wpos.core.wpos

/**
 * Refreshes the TPV state after a successful operation when TPV mode is active.
 */
internal fun refreshTpvAfterSuccess(
    magneticStripeWork: MagneticStripeWork,
    isTpvMode: Boolean,
) {
    if (isTpvMode) {
        magneticStripeWork.showLoadingDialogTpv()
        magneticStripeWork.updatePaymentTpv()
    }
}
