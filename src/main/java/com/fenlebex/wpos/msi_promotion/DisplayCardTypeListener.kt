/*
 * Same boolean choice, carried by the DisplayCardType result state for whoever shows the sheet.
 */
package com.fenlebex.wpos.msi_promotion

interface DisplayCardTypeListener {
    fun onCreditCardSelected(isSelectedCreditCard: Boolean)
}
