/*
 * Holds one card-type name and a selection flag for the card list.
 */
package com.fenlebex.wpos.msi_promotion.msi_sdk_promotion

data class CardTypeItem(
    val cardTypeName: String = "",
    val isSelected: Boolean = false
)
