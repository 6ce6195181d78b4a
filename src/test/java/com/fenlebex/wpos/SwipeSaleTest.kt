/*
 * J3: a swipe sale from the launcher with entry mode MAG. The reader stand-in presents a stripe card (stubs/cards),
 * the CVV is asked and the sale is posted to the backend stand-in; then its branches: MSI and decline, vale refusal
 * and no network, a host time-out, and a cancelled CVV.
 */
package com.fenlebex.wpos

import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.testing.Wpos
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class SwipeSaleTest {
    private val wpos = Wpos()
    private fun swipe(amount: String, card: String, vararg taps: String, seconds: Long = 40) =
        wpos.cardTransaction(Wpos.args(amount, modes = setOf(EntryMode.MAG)), card, taps.toList(), seconds)
    private fun sales() = wpos.backend.transactions().filter { it.controlNumber != null }
    private fun string(id: Int) = wpos.app.getString(id)

    @Test
    fun swipeSaleWithCvvIsApprovedAndReturnedToTheHost() {
        val out = swipe("150.00", "stripe_101", "edt_cvv=123", "btn_confirm", "btn_action",
            "signature_gesture", "button_continue_signature")
        val sale = sales().single()
        assertEquals(listOf("Auth", "A", "90"), listOf(sale.transType, sale.transStatus, sale.entryMode))
        assertEquals(1001, out.resultCode)
        val answer = out.extras!!.getSerializable("transactionResponse") as TransactionResponse
        assertEquals(sale.transactionId, answer.transaction!!.transactionId)
    }

    @Test
    fun msiChoiceIsPostedAndADeclineShowsItsBankMessage() {
        runBlocking { FenlebexDataStore.getInstance(wpos.app).saveMsiConfig(MsiConfig(true, true, false, false, false)) }
        // 400 is over the card's balance of 300: the backend declines with 51.
        val out = swipe("400.00", "stripe_101", "cv_3msi", "btnPayWithPromotion", "edt_cvv=123", "btn_confirm",
            "btn_action")
        val sale = sales().single()
        assertEquals(listOf("D", "51", "03"), listOf(sale.transStatus, sale.responseCode, sale.promotion))
        assertTrue(out.screens.any { "ResultTransactionFragment" in it && string(R.string.bankMessage51) in it })
        assertEquals(10001, out.resultCode)
        assertEquals("51", out.extras!!.getString("issuer.error"))
    }

    @Test
    fun valeRefusalAndNoNetworkEndOnTheirScreens() {
        runBlocking { // the host moves to branch 3, which does not take vales
            val users = EntryPointAccessors.fromApplication(wpos.app, FenlebexDataStore.FenlebexDataDependencies::class.java)
                .storeUserRepository()
            users.insertStoreUser(users.getStoreUser()!!.copy(storeBranchId = 3))
        }
        assertEquals(10002, swipe("150.00", "vales_stripe", "edt_cvv=123", "btn_confirm", "btn_action").resultCode)
        wpos.backend.stop()
        // Without the BIN data the app asks whether the card is a credit card.
        val offline = swipe("150.00", "stripe_101", "btn_credit_card", "edt_cvv=123", "btn_confirm", "btn_action")
        assertEquals(10000, offline.resultCode)
    }

    @Test
    fun hostTimeOutIsCheckedThenReversed() {
        // The slow account answers after the client's time-out and is recorded as R/91.
        val out = swipe("150.00", "slow_stripe", "edt_cvv=123", "btn_confirm", "btn_cancel", seconds = 60)
        val (sale, reversal) = sales().partition { it.transType == "Auth" }.let { it.first.single() to it.second.single() }
        assertEquals(listOf("R", "Reverse", sale.controlNumber),
            listOf(sale.transStatus, reversal.transType, reversal.controlNumber))
        assertEquals(10016, out.resultCode)
    }

    @Test
    fun cancellingTheCvvPostsNothingAndReleasesThePayment() {
        val out = swipe("150.00", "stripe_101", "edt_cvv=1", "btn_cancel", seconds = 20)
        assertEquals(10010, out.resultCode)
        Thread.sleep(500)
        assertTrue(sales().isEmpty())
        // No thread is left waiting for the CVV.
        assertTrue(Thread.getAllStackTraces().values.none { trace ->
            trace.any { it.className.endsWith(".MagneticStripeWork") && it.methodName.startsWith("doFinancialTransaction") }
        })
    }
}
