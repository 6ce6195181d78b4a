/*
 * Issues a reversal tagged TIMEOUT_TO_HOST; the outcome reaches the given listener rather than a
 * return value.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.ReverseType

/** Starts the timeout reversal, reporting the outcome through [listener]. */
internal fun reverseAfterTimeout(
    magneticStripeWork: MagneticStripeWork,
    listener: MagneticStripeWork.MagneticStripeWorkListener,
) {
    magneticStripeWork.doReverseFinancialTrx(listener, ReverseType.TIMEOUT_TO_HOST)
}
