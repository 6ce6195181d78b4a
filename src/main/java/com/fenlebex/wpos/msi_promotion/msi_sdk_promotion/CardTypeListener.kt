/*
 * Callback through which the card sheet reports the confirmed position and credit flag.
 */
package com.fenlebex.wpos.msi_promotion.msi_sdk_promotion

interface CardTypeListener {
    fun cardSelected(position: Int, isSelectedCreditCard: Boolean)
}
