/*
 * Emits NoInternetResult on the caller's thread, unlike the Main-dispatcher launch in
 * ReverseTrxPostListener.onFailure.
 */
package com.fenlebex.wpos.core.wpos

/** Shows the no-internet result screen. */
internal fun showNoInternetResult(listener: MagneticStripeWork.MagneticStripeWorkListener) {
    listener.magneticStripeResult(
        MagneticStripeWork.MagneticStripeResultState.TransactionResultState.NoInternetResult,
    )
}
