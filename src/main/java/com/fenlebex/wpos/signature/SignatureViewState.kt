/*
 * Immutable signature-screen state; the defaults mean no data loaded, no pending intent and no
 * effect.
 */
package com.fenlebex.wpos.signature

data class SignatureViewState(
    val dataBinding: SignatureDataBinding = SignatureDataBinding(),
    val nextIntent: SignatureIntent = SignatureIntent.NoIntent,
    val effect: SignatureEffect = SignatureEffect.DoNotEffect
)
