/*
 * Sends ReverseScreenLoadingResult straight to the listener, with no dispatcher switch or extra
 * state.
 */
package com.fenlebex.wpos.core.wpos

/** Shows the reverse-in-progress loading screen. */
internal fun showReverseScreenLoading(listener: MagneticStripeWork.MagneticStripeWorkListener) {
    listener.magneticStripeResult(
        MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ReverseScreenLoadingResult,
    )
}
