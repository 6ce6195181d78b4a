/*
 * Suspends and resumes at once with no result, serving only as a suspension point.
 */
package com.fenlebex.wpos.core.wpos

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal suspend fun displayPanYield() {
    suspendCoroutine<Unit> { continuation ->
        continuation.resume(Unit)
    }
}
