/*
 * J6: a host starts a refund through WposCardTransactionLauncher; the card's last four digits find its refundable
 * sales of the last sixty days on the backend stand-in (1001 with the page and the criteria), or none (not found).
 */
package com.fenlebex.wpos

import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.transaction.refund.TransactionPage
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos.testing.Wpos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class RefundLookupTest {
    private fun refund(card: String, mode: EntryMode, taps: List<String> = emptyList()) =
        Wpos().cardTransaction(Wpos.args("0", modes = setOf(mode), type = TerminalTransactionType.REFUND), card, taps, 30)

    @Test
    fun chipRefundReturnsTheCardsRefundableSales() {
        val out = refund("visa_chip_pin", EntryMode.ICC)

        assertTrue(out.screens.first().contains("iniciar la devolución"))
        assertEquals(1001, out.resultCode)
        val page = out.extras!!.getSerializable("refundable.transactions") as TransactionPage
        // seeded sales of card ...0010: NC 3 days ago, C 12 days ago; not the declined, the 75-day-old or branch 3's
        assertEquals(listOf("900001", "900002"), page.transactions.map { it.transactionId })
        val criteria = out.extras.getSerializable("refund.transaction.search.criteria") as TransactionRefund
        assertEquals("0010", criteria.last4digits)
    }

    @Test
    fun swipedCardWithNoSalesEndsOnNotFound() {
        val out = refund("stripe_101", EntryMode.MAG, taps = listOf("btn_cancel"))

        assertTrue(out.screens.any { "No se encontraron transacciones para devolver" in it })
        assertEquals(10011, out.resultCode)
    }
}
