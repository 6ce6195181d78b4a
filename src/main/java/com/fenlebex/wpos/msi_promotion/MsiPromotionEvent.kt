/*
 * Events the MSI promotion screen sends. SetupView passes the amount to configure the screen, one
 * event covers each option (normal, 3, 6, 9, 12, 18), and ContinueMsi moves the flow on.
 */
package com.fenlebex.wpos.msi_promotion

import com.fenlebex.wpos.mvi.WPosEvent
import java.math.BigDecimal

sealed class MsiPromotionEvent : WPosEvent() {
    data class SetupView(val amount: BigDecimal) : MsiPromotionEvent()
    object SelectedNormal : MsiPromotionEvent()
    object Selected3MSI : MsiPromotionEvent()
    object Selected6MSI : MsiPromotionEvent()
    object Selected9MSI : MsiPromotionEvent()
    object Selected12MSI : MsiPromotionEvent()
    object Selected18MSI : MsiPromotionEvent()
    object ContinueMsi : MsiPromotionEvent()
}
