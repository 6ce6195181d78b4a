/*
 * Passes the card type picked in the bottom sheet back to a thread that is blocked on the latch.
 * The position goes into the shared AtomicInteger and the flag ref is set. The sheet is then
 * dismissed.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.wpos.msi_promotion.msi_sdk_promotion.CardTypeBottomsheet
import com.fenlebex.wpos.msi_promotion.msi_sdk_promotion.CardTypeListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.jvm.internal.Ref

/**
 * Listener para manejar la selección del tipo de tarjeta en el flujo de contactless.
 */
class CardTypeSelectedListener(
    private val creditCardSelected: Ref.BooleanRef,
    private val selectItem : AtomicInteger,
    private val cardTypeBottomsheet : CardTypeBottomsheet,
    private val countDownLatch: CountDownLatch
) : CardTypeListener {
    override fun cardSelected(
        position: Int,
        isSelectedCreditCard: Boolean
    ) {
        creditCardSelected.element = isSelectedCreditCard
        selectItem.set(position)
        cardTypeBottomsheet.dismiss()
        // This is counted down last, so the released waiter already sees the position and the
        // flag.
        countDownLatch.countDown()
    }
}
