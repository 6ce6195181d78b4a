/*
 * Results the MSI promotion screen renders. SetupViewResultState flags which options from 3 to 24
 * are enabled, and each flag defaults to false, so an option left unset stays off. There is one
 * object per selected option, including no promotion. The two display results carry the callback
 * that the sheet they open must answer through: DisplayCardType for the credit or debit choice,
 * and DisplayMsiPromotion with flags for which options to offer.
 */
package com.fenlebex.wpos.msi_promotion

import com.fenlebex.wpos.mvi.WPosResultState

sealed class MsiPromotionResultState : WPosResultState() {
    data class SetupViewResultState(
        val isEnabledMsi3: Boolean = false,
        val isEnabledMsi6: Boolean = false,
        val isEnabledMsi9: Boolean = false,
        val isEnabledMsi12: Boolean = false,
        val isEnabledMsi18: Boolean = false,
        val isEnabledMsi24: Boolean = false
    ) : MsiPromotionResultState()

    object SelectedNoPromotion : MsiPromotionResultState()

    object Selected3Msi : MsiPromotionResultState()

    object Selected6Msi : MsiPromotionResultState()

    object Selected9Msi : MsiPromotionResultState()

    object Selected12Msi : MsiPromotionResultState()

    object Selected18Msi : MsiPromotionResultState()

    object Selected24Msi : MsiPromotionResultState()

    /**
     * Plain classes, not data classes, so two instances with equal fields still compare by
     * identity.
     */
    class DisplayCardType(val cardTypeListener: DisplayCardTypeListener) : MsiPromotionResultState()

    class DisplayMsiPromotion(
        val displayMsiPromotionListener: DisplayMsiPromotionListener,
        val has3Msi: Boolean,
        val has6Msi: Boolean,
        val has9Msi: Boolean,
        val has12Msi: Boolean,
        val has18Msi: Boolean,
        val has24Msi: Boolean
    ) : MsiPromotionResultState()
}
