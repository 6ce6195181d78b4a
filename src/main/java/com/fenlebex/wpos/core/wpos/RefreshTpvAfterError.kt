/*
 * In TPV mode, shows the TPV loading dialog first and then requests a payment update; otherwise
 * does nothing.
 */
package com.fenlebex.wpos.core.wpos

/**
 * Refreshes the TPV state after an error when TPV mode is active.
 */
internal fun refreshTpvAfterError(
    magneticStripeWork: MagneticStripeWork,
    isTpvMode: Boolean,
) {
    if (isTpvMode) {
        magneticStripeWork.showLoadingDialogTpv()
        magneticStripeWork.updatePaymentTpv()
    }
}
