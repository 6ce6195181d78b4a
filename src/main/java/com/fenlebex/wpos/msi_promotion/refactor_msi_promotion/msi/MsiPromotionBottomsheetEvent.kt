/*
 * Events for the installment-promotion bottom sheet: one to set it up with the amount and the
 * offered plans, then one event for each possible choice.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi

import com.fenlebex.wpos.mvi.WPosEvent
import java.math.BigDecimal

sealed class MsiPromotionBottomsheetEvent : WPosEvent() {
    /**
     * Has one flag for each installment count, matching the OnClick objects below, plus the amount
     * being charged.
     */
    data class SetupView(
        val amount: BigDecimal,
        val isEnabled3Msi: Boolean,
        val isEnabled6Msi: Boolean,
        val isEnabled9Msi: Boolean,
        val isEnabled12Msi: Boolean,
        val isEnabled18Msi: Boolean,
        val isEnabled24Msi: Boolean,
    ) : MsiPromotionBottomsheetEvent()
    object OnClickNoPromotion : MsiPromotionBottomsheetEvent()
    object OnClick3Msi : MsiPromotionBottomsheetEvent()
    object OnClick6Msi : MsiPromotionBottomsheetEvent()
    object OnClick9Msi : MsiPromotionBottomsheetEvent()
    object OnClick12Msi : MsiPromotionBottomsheetEvent()
    object OnClick18Msi : MsiPromotionBottomsheetEvent()
    object OnClick24Msi : MsiPromotionBottomsheetEvent()
}
