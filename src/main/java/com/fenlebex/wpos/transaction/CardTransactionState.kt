/*
 * Pairs a card-transaction view state with optional typed view data, which defaults to null.
 */
package com.fenlebex.wpos.transaction

import com.fenlebex.wpos.mvi.WPosState
import com.fenlebex.wpos.mvi.WPosViewDataState

data class CardTransactionState<out T : WPosViewDataState>(
    val viewState: CardTransactionViewState.ViewState,
    val dataState: T? = null
) : WPosState()
