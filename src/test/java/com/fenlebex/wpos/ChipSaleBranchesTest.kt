/*
 * J4 branches: the host's decline and time-out (status check, then the reversal), the card's decline
 * of the host's approval (the reversal), and the person's choices on the chip path: the application
 * sheet, a wrong PIN with tries left, the MSI sheet and the vales popup declined, by button or back.
 */
package com.fenlebex.wpos

import android.app.Activity
import android.content.Context
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.testing.Wpos
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Robolectric runs each test with WPosApplication as the application, so the sales go through the
 * app's own setup, database and data store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class ChipSaleBranchesTest {
    @Test
    fun hostDeclineAndHostTimeOutEndOnTheirResults() {
        // One Wpos serves all three sales, so backend.transactions() keeps growing and takeLast(2)
        // picks the rows of the latest sale only.
        val wpos = Wpos()
        val declined = wpos.cardTransaction(Wpos.args("100"), "blocked_chip", listOf("btn_action"))
        // The first argument of assertTrue is the failure message, so a failure prints the text of
        // the last screen.
        assertTrue(declined.screens.last(), "Transacción rechazada" in declined.screens.last() && "Tarjeta restringida" in declined.screens.last())
        assertEquals(10001, declined.resultCode)
        assertEquals("62", declined.extras!!.getString("issuer.error"))

        // The status screen's text is tapped only to wait for it: the card-read screen has a btn_cancel too.
        val timedOut = wpos.cardTransaction(Wpos.args("100"), "slow_chip", listOf("tv_do_not_close_app", "btn_cancel"))
        // The destructuring needs the sale row before its reversal, and the shared control number
        // ties the reversal to that sale.
        val (sale, reversal) = wpos.backend.transactions().takeLast(2)
        // Comparing one list shows all four fields at once when it fails.
        assertEquals(listOf("Auth", "R", "Reverse", sale.controlNumber), listOf(sale.transType, sale.transStatus, reversal.transType, reversal.controlNumber))
        assertTrue(timedOut.screens.last(), "Operación no exitosa" in timedOut.screens.last())
        assertEquals(10016, timedOut.resultCode)

        // The backend approves this card, but the approval is then turned into a reversal, so the
        // row that was approved ends as R.
        val cardDeclined = wpos.cardTransaction(Wpos.args("100"), "visa_chip_declines_approval", listOf("btn_action"))
        val (approved, reversed) = wpos.backend.transactions().takeLast(2)
        // approved.transStatus is checked against R, so the backend's approved row is expected to
        // have been changed by the reversal.
        assertEquals(listOf("R", "Reverse", approved.controlNumber), listOf(approved.transStatus, reversed.transType, reversed.controlNumber))
        assertTrue(cardDeclined.screens.last(), "Operación no exitosa" in cardDeclined.screens.last())
    }

    @Test
    fun applicationPinAndMsiSheetsLeadTheSaleAndDecliningValesPostsNothing() {
        val wpos = Wpos()
        // The taps follow the sheets in order: the application label, Continuar, btn_attempt after
        // the wrong PIN, and then the result button.
        val sale = wpos.cardTransaction(Wpos.args("100"), "two_apps_wrong_pin", listOf("MAESTRO DEBITO", "Continuar", "btn_attempt", "btn_action"))
        assertTrue(sale.screens.any { "Seleccione el tipo de tarjeta" in it } && sale.screens.any { "tienes 2 intentos" in it })
        // No approval screen may still show the application sheet, so the sheet must be gone
        // before the result appears.
        assertTrue(sale.screens.filter { "Transacción aprobada" in it }.none { "Seleccione el tipo de tarjeta" in it })
        assertEquals(1001, sale.resultCode)
        // The ticketId returned to the host must match the ticket of the backend's last row.
        assertEquals(wpos.backend.transactions().last().ticket.ticketId, sale.extras!!.getString("ticketId"))

        // runBlocking waits for the MSI config to be saved before the sale starts, so the MSI
        // sheet can be offered.
        runBlocking { FenlebexDataStore.getInstance(wpos.app).saveMsiConfig(MsiConfig(true, true, true, true, true)) }
        wpos.cardTransaction(Wpos.args("1000"), "visa_chip_pin", listOf("6 MSI", "btnPayWithPromotion", "btn_action"))
        // Picking "6 MSI" reaches the backend as promotion "06".
        assertEquals("06", wpos.backend.transactions().last().promotion)

        // The count taken before the vales sale lets the check below prove that nothing was
        // posted.
        val posted = wpos.backend.transactions().size
        val vales = wpos.cardTransaction(Wpos.args("150.50"), "vales_chip", listOf("btnCancel"))
        assertEquals(Activity.RESULT_CANCELED, vales.resultCode)
        // The amount typed for the sale is still in the amount_data preferences after the cancel.
        assertEquals("150.50", wpos.app.getSharedPreferences("amount_data", Context.MODE_PRIVATE).getString("amount", null))
        assertEquals(posted, wpos.backend.transactions().size)
        // The same vales card is now left with the system back key and a 20-second wait instead of
        // a button.
        val backed = wpos.cardTransaction(Wpos.args("150.50"), "vales_chip", listOf("back"), timeoutSeconds = 20)
        assertEquals(Activity.RESULT_CANCELED, backed.resultCode)
    }
}
