/*
 * Wraps CardReadViewModel.resultEffect as a function that turns an LceEffect of WPosResultState
 * into a WPosEffect.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.wpos.mvi.LceEffect
import com.fenlebex.wpos.mvi.WPosEffect
import com.fenlebex.wpos.mvi.WPosResultState

internal class CardReadViewModelResultEffect(private val viewModel: CardReadViewModel) :
    (LceEffect<WPosResultState>) -> WPosEffect {
    override fun invoke(t: LceEffect<WPosResultState>): WPosEffect = viewModel.resultEffect(t)
}
