/*
 * Hands a successful magnetic stripe read to the work's financial transaction, passing the
 * reference, the listener and the store's pinpad mode flag.
 */
package com.fenlebex.wpos.core.wpos

internal class DoFinancialTransactionTask(
    private val magneticStripeReadResult: CardReadWork.CardReadResultState.MagneticStripeReadResultState,
    private val work: MagneticStripeWork,
    private val reference: String,
    private val listener: MagneticStripeWork.MagneticStripeWorkListener,
) {

    suspend fun run() {
        // Any other read state is dropped: run returns without calling the work or the listener.
        if (magneticStripeReadResult is CardReadWork.CardReadResultState.MagneticStripeReadResultState.Success) {
            work.doFinancialTransaction(
                reference,
                magneticStripeReadResult,
                listener,
                work.storeConfig.pinpadMode
            )
        }
    }

}
