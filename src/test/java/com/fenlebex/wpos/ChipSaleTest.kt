/*
 * J1/J4: a host starts a chip sale through WposCardTransactionLauncher; the Visa chip card with PIN
 * is approved by the backend and the host gets the approval back. The card's tags reach the backend
 * as well-formed TLV, whole.
 */
package com.fenlebex.wpos

import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.testing.Wpos
import com.wiseasy.emvprocess.tlv.TlvUtil
import com.wiseasy.emvprocess.utils.ByteUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class ChipSaleTest {
    @Test
    fun approvedChipSaleReturnsTheApprovalToTheHost() {
        val wpos = Wpos()
        val out = wpos.cardTransaction(Wpos.args("100", tip = "10"), "visa_chip_pin", taps = listOf("btn_action"))

        val sale = wpos.backend.transactions().last()
        assertEquals("A", sale.transStatus)
        assertEquals(Wpos.REQUEST_CODE, out.requestCode)
        assertEquals(1001, out.resultCode)
        val response = out.extras!!.getSerializable("transactionResponse") as TransactionResponse
        assertEquals(sale.transactionId, response.transaction!!.transactionId)
        assertEquals(sale.ticket.ticketId, out.extras.getString("ticketId"))
        val tlv = TlvUtil.unPack(ByteUtil.hexString2Bytes(wpos.backend.emvTlvs.last()))
        assertEquals(ByteUtil.bytes2HexString("VISA CREDITO".toByteArray()) to "0096", tlv["50"] to tlv["9F08"])
    }

    /** A rotation on the result screen keeps it: no second read or sale, and the approval goes to the host. */
    @Test
    fun rotationOnTheResultScreenKeepsTheSale() {
        val wpos = Wpos()
        val before = wpos.backend.transactions().size
        val out = wpos.cardTransaction(Wpos.args("100"), "visa_chip_pin", taps = listOf("tv_result", Wpos.RECREATE, "btn_action"))
        assertEquals(before + 1, wpos.backend.transactions().size)
        assertEquals(1001, out.resultCode)
    }
}
