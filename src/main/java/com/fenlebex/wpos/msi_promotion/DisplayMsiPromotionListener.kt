/*
 * Receives the Promotion the user picked; the DisplayMsiPromotion result state carries it.
 */
package com.fenlebex.wpos.msi_promotion

import com.fenlebex.repository.io.transaction.Promotion

interface DisplayMsiPromotionListener {
    fun onPromotionSelected(promotion: Promotion)
}
