/*
 * Tells the listener, with no conditions or other arguments, that the transaction ended with the
 * no-internet result.
 */
package com.fenlebex.wpos.core.wpos

internal class OnFailureNoInternetTask(
    private val listener: MagneticStripeWork.MagneticStripeWorkListener
) {

    suspend fun run() {
        listener.magneticStripeResult(MagneticStripeWork.MagneticStripeResultState.TransactionResultState.NoInternetResult)
    }

}
