/*
 * Screen state made of binding data, a follow-up intent and an effect; the defaults mean no intent
 * and no effect.
 */
package com.fenlebex.wpos.cancellation

data class SimpleCancellationViewState(
   val dataBinding : SimpleCancellationDataBinding = SimpleCancellationDataBinding(),
   val nextIntent : SimpleCancellationIntent = SimpleCancellationIntent.NoIntent,
   val effect: SimpleCancellationEffect = SimpleCancellationEffect.DoNotEffect
)
