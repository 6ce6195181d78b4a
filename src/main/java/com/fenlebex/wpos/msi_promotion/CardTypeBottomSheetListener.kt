/*
 * Callback from the card type sheet: true means credit, false means debit.
 */
package com.fenlebex.wpos.msi_promotion

interface CardTypeBottomSheetListener {
    fun onCreditCardSelected(isSelectedCreditCard: Boolean)
}
