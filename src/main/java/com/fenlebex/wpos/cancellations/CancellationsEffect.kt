/*
 * Side effects for the cancellation screen: either none, or starting the Lottie animation.
 */
package com.fenlebex.wpos.cancellations

import com.fenlebex.wpos.mvi.WPosEffect

sealed class CancellationsEffect : WPosEffect() {
    object DoNothingEffect : CancellationsEffect()
    object InitLottieAnimationEffect : CancellationsEffect()
}
