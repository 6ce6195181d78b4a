/*
 * J9, J10 and the chip card's swipe (J3) on the card-read screen: the cancel button (10010, or the TPV cancel in
 * pinpad mode), a swiped chip card told to use the chip, and a declined vales popup going back to the calculator.
 */
package com.fenlebex.wpos

import android.app.Activity
import android.content.Context
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.repository.io.tpv.TpvResultCode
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
class CardReadCancelTest {
    private val wpos = Wpos()

    @Test
    fun swipedChipCardIsToldToUseTheChipAndCancelReturns10010() {
        val swipe = Wpos.args("150.00", modes = setOf(EntryMode.MAG))
        val out = wpos.cardTransaction(swipe, "stripe_201", listOf("btnAccept", "btn_cancel"))
        assertTrue(out.screens.any { "AcceptDialog" in it && wpos.app.getString(R.string.msg_card_read_has_chip) in it })
        assertEquals(10010, out.resultCode)
        assertEquals(null, out.extras)
    }

    /** A rotation while the alert shows: the system re-creates it, and cancel still ends the sale. */
    @Test
    fun alertSurvivesARotation() {
        val swipe = Wpos.args("150.00", modes = setOf(EntryMode.MAG))
        val out = wpos.cardTransaction(swipe, "stripe_201", listOf("tvTitle", Wpos.RECREATE, "btnAccept", "btn_cancel"))
        assertEquals(10010, out.resultCode)
    }

    @Test
    fun cancelInPinpadModeSendsTheTpvCancel() {
        runBlocking {
            EntryPointAccessors.fromApplication(wpos.app, FenlebexDataStore.FenlebexDataDependencies::class.java)
                .storeConfigRepository()
                .insertStoreConfig(StoreConfig(false, true, true, null, null, null, MsiConfig(false, false, false, false, false)))
        }
        // Contactless only, and no card: the read left waiting never sees another test's card.
        val args = Wpos.args("150.00", modes = setOf(EntryMode.NFC), integrator = IntegratorType.EXTERNAL, externalId = "EXT-9")
        val out = wpos.cardTransaction(args, null, listOf("btn_cancel"))
        assertEquals(TpvResultCode.TPV_MODE_RESULT_CODE, out.resultCode)
        assertEquals("UNKNOWN", out.extras!!.getString("transactionError"))
        val end = System.currentTimeMillis() + 5000
        while (wpos.backend.tpvUpdates.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(50)
        assertEquals(listOf("EXT-9" to "CANCEL_TERMINAL"), wpos.backend.tpvUpdates.map { it.reference to it.status })
    }

    @Test
    fun declinedValesPopupGoesBackToTheCalculator() {
        val out = wpos.cardTransaction(Wpos.args("150.00", description = "Despensa"), "vales_chip", listOf("btnCancel"))
        assertEquals(Activity.RESULT_CANCELED, out.resultCode)
        val prefs = wpos.app.getSharedPreferences("amount_data", Context.MODE_PRIVATE)
        assertEquals(listOf("150.00", "Despensa"), listOf(prefs.getString("amount", null), prefs.getString("reference", null)))
        assertTrue(wpos.backend.transactions().none { it.controlNumber != null })
    }
}
