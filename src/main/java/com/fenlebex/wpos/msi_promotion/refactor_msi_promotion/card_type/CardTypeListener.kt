/*
 * Receives the confirmed row position and whether its name reads as credit.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type

interface CardTypeListener {
    fun cardSelected(position: Int, isSelectedCreditCard: Boolean)
}
