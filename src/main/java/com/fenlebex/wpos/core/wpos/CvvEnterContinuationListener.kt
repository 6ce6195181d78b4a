/*
 * Adapts the CVV panel callback to a coroutine continuation, so the entered value becomes the
 * result of the suspended call.
 */
package com.fenlebex.wpos.core.wpos

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Bridges the callback-based CVV request to a suspendable coroutine. The panel calls back with the
 * user input, which then resumes the coroutine waiting in [awaitCvv].
 */
class CvvEnterContinuationListener(
    private val continuation: Continuation<String?>,
) : MagneticStripeWork.CvvEnterListener {
    override fun onCcvEnterListener(ccv: String?) {
        continuation.resume(ccv)
    }
}
