/*
 * J7: the result screen's buttons, from the README start with no card presented (the read times out: 10011).
 * Retry restarts the read, and the declined sale's button returns the bank's code to the host; in pinpad (TPV) mode,
 * which the host sets in the store config, cancel sends the TPV update and then the webhook.
 */
package com.fenlebex.wpos

import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.testing.Wpos
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class ResultScreenTest {
    private val modes = setOf(EntryMode.MAG, EntryMode.ICC)

    /** The host's store config (the database outlives a test in this JVM). */
    private fun pinpadMode(on: Boolean) = runBlocking {
        EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), FenlebexDataStore.FenlebexDataDependencies::class.java)
            .storeConfigRepository().insertStoreConfig(StoreConfig(false, true, on, null, null, null, MsiConfig(false, false, false, false, false)))
    }

    @Test
    fun retryRestartsTheReadAndDeclinedSaleReturnsItsCode() {
        // The card is swiped only once the timeout result shows, so the sale comes from the restarted read;
        // 250 + 100 tip is over the card's balance of 300.
        val wpos = Wpos { println(it); if (it.startsWith("screen ResultTransactionFragment")) System.setProperty("wpos.card", "stripe_101") }
        pinpadMode(false)
        val out = wpos.cardTransaction(Wpos.args("250", "100", modes = modes), null,
            listOf("btn_action", "edt_cvv=123", "btn_confirm", "btn_action"), 90)
        assertEquals(10001, out.resultCode)
        assertEquals("51", out.extras!!.getString("issuer.error"))
    }

    @Test
    fun pinpadCancelSendsTpvUpdateAndWebhook() {
        val wpos = Wpos()
        pinpadMode(true)
        // tv_result is only on the result screen: the cancel tap waits for it (the card screen has a btn_cancel too).
        val out = wpos.cardTransaction(Wpos.args("100", modes = modes), null, listOf("tv_result", "btn_cancel"))
        assertEquals(10011, out.resultCode)
        assertEquals(listOf("CANCEL_TERMINAL"), wpos.backend.tpvUpdates.map { it.status })
        assertEquals(listOf("TIME_OUT"), wpos.backend.webhookCalls.map { it.body["transactionEnablerFailureReason"] })
    }
}
