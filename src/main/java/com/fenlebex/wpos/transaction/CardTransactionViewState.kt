/*
 * Holds the card transaction screen's state as one snapshot: a single data class nested in a
 * sealed class.
 */
package com.fenlebex.wpos.transaction

import com.fenlebex.wpos.mvi.WPosViewState

import java.math.BigDecimal

sealed class CardTransactionViewState : WPosViewState() {
    /**
     * Every field has a default, so ViewState() is the idle state; only reverseFailScreen is var.
     */
    data class ViewState(
        val isLoading: Boolean = false,
        var reverseFailScreen: Boolean = false,
        val isTransactionFinished: Boolean = false,
        val transactionCanceledResultScreen: Boolean = false,
        val totalAmount: BigDecimal = BigDecimal(0.0),
        val authResponseMessage: String = "",
        val isVisibleAuthResponseMessage: Boolean = false,
        val contaclessResultHex: String? = null,
        val chipResultHex: String? = null
    )
}
