/*
 * Sends the listener an error transaction result made of the fixed number 10015 and the
 * in-progress contactless result value, without checking any card or store state.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.wpos.transaction.WposErrorCode
import com.fenlebex.wpos6.model.TransactionResult

internal class ShowInProgressTask(
    private val listener: MagneticStripeWork.MagneticStripeWorkListener
) {

    suspend fun run() {
        listener.magneticStripeResult(
            MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value
            )
        )
    }

}
