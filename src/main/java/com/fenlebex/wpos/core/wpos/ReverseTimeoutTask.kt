/*
 * Asks the work to reverse the financial transaction with the timeout-to-host reverse type,
 * handing it the given listener.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.ReverseType

internal class ReverseTimeoutTask(
    private val work: MagneticStripeWork,
    private val listener: MagneticStripeWork.MagneticStripeWorkListener
) {

    suspend fun run() {
        work.doReverseFinancialTrx(listener, ReverseType.TIMEOUT_TO_HOST)
    }

}
