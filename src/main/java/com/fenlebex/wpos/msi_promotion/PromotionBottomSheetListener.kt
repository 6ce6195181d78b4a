/*
 * Callback that reports the chosen Promotion back to its caller.
 */
package com.fenlebex.wpos.msi_promotion

import com.fenlebex.repository.io.transaction.Promotion

interface PromotionBottomSheetListener {
    fun onPromotionSelected(promotion: Promotion)
}
