/*
 * Receives the card type picked in a bottom sheet, stores the choice in shared holders, closes the
 * sheet and releases a thread that waits on the latch for it.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type.CardTypeBottomsheet
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type.CardTypeListener

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

import kotlin.jvm.internal.Ref

class CardTypeMsiSelectionListener(
    private val creditCardSelected: Ref.BooleanRef,
    private val selectItem: AtomicInteger,
    private val cardTypeBottomsheet: CardTypeBottomsheet,
    private val countDownLatch: CountDownLatch
) : CardTypeListener {
    override fun cardSelected(position: Int, isSelectedCreditCard: Boolean) {
        creditCardSelected.element = isSelectedCreditCard
        selectItem.set(position)
        cardTypeBottomsheet.dismiss()
        // The count-down comes last, so a thread waiting on the latch finds the credit flag and
        // position already written.
        countDownLatch.countDown()
    }
}
