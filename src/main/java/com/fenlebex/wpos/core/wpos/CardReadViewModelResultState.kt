/*
 * Wraps CardReadViewModel.resultState as a function that turns an Lce of WPosResultState into a
 * WPosState.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.wpos.mvi.Lce
import com.fenlebex.wpos.mvi.WPosResultState
import com.fenlebex.wpos.mvi.WPosState

internal class CardReadViewModelResultState(private val viewModel: CardReadViewModel) :
    (Lce<WPosResultState>) -> WPosState {
    override fun invoke(t: Lce<WPosResultState>): WPosState = viewModel.resultState(t)
}
