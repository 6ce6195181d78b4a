/*
 * In pinpad mode only, shows the work's loading dialog and then updates its payment; otherwise
 * does nothing.
 */
package com.fenlebex.wpos.core.wpos

internal class PinpadUpdateTask(
    private val work: MagneticStripeWork
) {

    suspend fun run() {
        if (work.storeConfig.pinpadMode) {
            work.showLoadingDialogTpv()
            work.updatePaymentTpv()
        }
    }

}
