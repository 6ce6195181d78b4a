/*
 * J1/J5: a host starts a contactless sale (entry mode NFC) through WposCardTransactionLauncher; the
 * stand-in reader presents a contactless card and ContactlessProcessWork takes it to the backend.
 */
package com.fenlebex.wpos

import android.app.Activity
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.testing.Wpos
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class ContactlessSaleTest {
    private fun nfc(amount: String) = Wpos.args(amount, modes = setOf(EntryMode.NFC))

    @Test
    fun approvedContactlessSaleReturnsTheApprovalToTheHost() {
        val wpos = Wpos()
        val out = wpos.cardTransaction(nfc("100"), "visa_contactless", listOf("btn_action"))

        val sale = wpos.backend.transactions().last()
        assertEquals("A" to "07", sale.transStatus to sale.entryMode)
        assertEquals(1001, out.resultCode)
        val response = out.extras!!.getSerializable("transactionResponse") as TransactionResponse
        assertEquals(sale.transactionId, response.transaction!!.transactionId)
    }

    /** Two applications: the pick goes through the card-type sheet, MSI is offered for credit only, then the PIN pad. */
    @Test
    fun multiApplicationCardOffersMsiForCreditOnlyAndTakesThePin() {
        val wpos = Wpos()
        runBlocking { FenlebexDataStore.getInstance(wpos.app).saveMsiConfig(MsiConfig(true, true, true, true, true)) }
        val credit = wpos.cardTransaction(nfc("500"), "two_apps_contactless",
            listOf("MASTERCARD CREDITO", "btnContinue", "cv_3_msi", "btn_action"), timeoutSeconds = 20)
        val debit = wpos.cardTransaction(nfc("500"), "two_apps_contactless",
            listOf("MAESTRO DEBITO", "btnContinue", "btn_action"), timeoutSeconds = 20)

        assertEquals(listOf(1001, 1001), listOf(credit.resultCode, debit.resultCode))
        assertEquals(listOf("03", "00"), wpos.backend.transactions().takeLast(2).map { it.promotion })
        assertFalse(debit.screens.any { "MsiPromotionBottomSheetFragment" in it })
    }

    /**
     * A decline ends 10001 with the bank's code; a "use chip" read ends 10012, but 10005 for AMEX;
     * the vales popup left with back cancels.
     */
    @Test
    fun declinedAndUseChipOutcomesEndWithTheirCodes() {
        val wpos = Wpos()
        val declined = wpos.cardTransaction(nfc("1000"), "visa_contactless", listOf("btn_action"))
        val useChip = wpos.cardTransaction(nfc("100"), "visa_use_chip", listOf("btn_cancel"))
        val amex = wpos.cardTransaction(nfc("100"), "amex_use_chip", listOf("btn_action"), timeoutSeconds = 20)

        assertEquals(10001, declined.resultCode)
        assertEquals("51", declined.extras!!.getString("issuer.error"))
        assertEquals(10012, useChip.resultCode)
        assertEquals(10005, amex.resultCode)
        val valesBacked = wpos.cardTransaction(nfc("150.50"), "vales_contactless", listOf("back"), timeoutSeconds = 20)
        assertEquals(Activity.RESULT_CANCELED, valesBacked.resultCode)
    }
}
