/*
 * Lets an implementer receive the Promotion chosen in the promotion bottom sheet.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi

import com.fenlebex.repository.io.transaction.Promotion

interface PromotionBottomSheetListener {
    fun onPromotionSelected(promotion: Promotion)
}
