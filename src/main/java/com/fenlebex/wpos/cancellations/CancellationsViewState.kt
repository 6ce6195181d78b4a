/*
 * Holds the whole screen state: binding data plus the next pending intent and effect, which
 * default to not loading, NoIntent and DoNothingEffect.
 */
package com.fenlebex.wpos.cancellations

data class CancellationsViewState(
        val dataBinding: CancellationsDataBinding = CancellationsDataBinding(),
        val nextIntent: CancellationsIntent = CancellationsIntent.NoIntent,
        val cancellationsEffect: CancellationsEffect = CancellationsEffect.DoNothingEffect
)
