/*
 * Holds the single MsiPromotionViewState.ViewState, and two states are equal when their view
 * states are equal.
 */
package com.fenlebex.wpos.msi_promotion

import com.fenlebex.wpos.mvi.WPosState

data class MsiPromotionState(val viewState: MsiPromotionViewState.ViewState) : WPosState()
