/*
 * One card-type row: a display name plus a selection flag.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type

data class CardTypeItem(
    val cardTypeName: String = "",
    val isSelected: Boolean = false
)
