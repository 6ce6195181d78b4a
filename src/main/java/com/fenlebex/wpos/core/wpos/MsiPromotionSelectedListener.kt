/*
 * Stores the promotion picked in the MSI bottom sheet on the shared work object, closes the sheet,
 * and releases the thread waiting on the latch.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.wpos.msi_promotion.MsiPromotionBottomSheetFragment
import com.fenlebex.wpos.msi_promotion.PromotionBottomSheetListener
import java.util.concurrent.CountDownLatch

class MsiPromotionSelectedListener(
    private val work: ContactlessProcessWork,
    private val msiPromotionBottomSheetFragment : MsiPromotionBottomSheetFragment,
    private val countDownLatchMSI:CountDownLatch
): PromotionBottomSheetListener {
    override fun onPromotionSelected(promotion: Promotion) {
        work.promotion = promotion
        msiPromotionBottomSheetFragment.dismiss()
        // This is counted down after the assignment, so the waiter reads the promotion already
        // set.
        countDownLatchMSI.countDown()
    }

}
