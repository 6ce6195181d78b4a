/*
 * Holds the promotion screen state in one immutable data class: which terms are offered, whether
 * the sheet may be cancelled, and which option is selected. It is changed only through copy.
 */
package com.fenlebex.wpos.msi_promotion

import com.fenlebex.wpos.mvi.WPosViewState

sealed class MsiPromotionViewState() : WPosViewState() {
    data class ViewState(val msi3Active: Boolean = false, val msi6Active: Boolean = false, val msi9Active: Boolean = false, val msi12Active: Boolean = false, val msi18Active: Boolean = false, val isCancelable: Boolean = false, val msi24Active: Boolean = false, val isSelectedNoPromotion: Boolean = false,
                           val isSelected3Msi: Boolean = false, val isSelected6Msi: Boolean = false, val isSelected9Msi: Boolean = false, val isSelected12Msi: Boolean = false, val isSelected18Msi: Boolean = false, val isSelected24Msi: Boolean = false)
}
