/*
 * Turns the callback-based CVV request into a suspend call whose result is stored in a shared
 * ObjectRef.
 */
package com.fenlebex.wpos.core.wpos

import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

/**
 * Suspends until the user supplies the CVV via [MagneticStripeWork.requestCCV] and stores the
 * result in [cvv2].
 */
internal suspend fun awaitCvv(
    cvv2: Ref.ObjectRef<String?>,
    magneticStripeWork: MagneticStripeWork,
    listener: MagneticStripeWork.MagneticStripeWorkListener,
) {
    // cvv2 is written only after the panel listener resumes; until then the caller stays
    // suspended.
    cvv2.element =
        suspendCoroutine { continuation ->
            magneticStripeWork.requestCCV(
                listener,
                CvvEnterContinuationListener(continuation),
            )
        }
}
