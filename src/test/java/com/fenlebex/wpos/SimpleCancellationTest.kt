/*
 * J11: from the README start, the host starts SimpleCancellationActivity for a result; the screen cancels a card sale
 * or a payment link on the backend stand-in, and its finish button returns 4562 with the response; failures end with
 * the screen's error and no result.
 */
package com.fenlebex.wpos

import android.app.Activity
import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.cancellation.SimpleCancellationActivity
import com.fenlebex.wpos.cancellation.SimpleCancellationFragment
import com.fenlebex.wpos.core.FenlebexDataStore
import com.fenlebex.wpos.testing.Outcome
import com.fenlebex.wpos.testing.Wpos
import com.sun.net.httpserver.HttpServer
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class SimpleCancellationTest {
    private val wpos = Wpos()
    private val finish = listOf("btn_finish_cancel_transaction")

    private fun cancelled(out: Outcome): TransactionResponse {
        assertEquals(SimpleCancellationActivity.REQUEST_CODE_CANCELLATION, out.requestCode)
        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, out.resultCode)
        return out.extras!!.getSerializable("transactionResponse") as TransactionResponse
    }

    @Test
    fun cancelsCardSaleAndPaymentLinkOnTheBackend() {
        val card = cancelled(wpos.simpleCancellation("900001", taps = finish))
        assertEquals("R", wpos.backend.transaction("900001")!!.transStatus)
        assertEquals("900001", wpos.backend.transaction(card.transaction!!.transactionId!!)!!.original)
        val link = cancelled(wpos.simpleCancellation("PL-1001", fromPaymentLinks = true, taps = finish))
        assertEquals("REFUNDED", wpos.backend.data.paymentLinks.first { it.id == "PL-1001" }.status)
        assertEquals("A", link.transaction!!.transStatus)
    }

    /** A wrong id, a refused JWT (401) and a link already refunded: the screen says why and finishes with no result. */
    @Test
    fun failuresShowTheErrorAndReturnNoResult() {
        val users = EntryPointAccessors.fromApplication(wpos.app, FenlebexDataStore.FenlebexDataDependencies::class.java)
            .storeUserRepository()
        for ((id, link, jwt) in listOf(Triple("999999", false, Wpos.JWT), Triple("900001", false, "expired"),
                Triple("PL-1002", true, Wpos.JWT))) {
            runBlocking { users.insertStoreUser(users.getStoreUser()!!.copy(jwt = jwt)) }
            val out = wpos.simpleCancellation(id, fromPaymentLinks = link, taps = finish)
            assertTrue(out.screens.any { "La transacción no pudo ser cancelada" in it })
            assertEquals(Activity.RESULT_CANCELED, out.resultCode)
        }
        assertEquals("NC", wpos.backend.transaction("900001")!!.transStatus)
    }

    /** An answer with no data (204) confirms nothing: the screen says it failed and lets the person leave. */
    @Test
    fun answerWithoutDataEndsAsAFailure() {
        val empty = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        empty.createContext("/") { it.sendResponseHeaders(204, -1); it.close() }
        empty.start()
        ApiClient.baseUrl = "http://127.0.0.1:${empty.address.port}/"
        val out = wpos.simpleCancellation("900001", taps = finish, timeoutSeconds = 10)
        empty.stop(0)
        assertTrue(out.screens.any { "La transacción no pudo ser cancelada" in it })
        assertEquals(Activity.RESULT_CANCELED, out.resultCode)
    }

    /** The backend declines the cancellation (the sale was declined): the screen finishes by itself with no result. */
    @Test
    fun declinedCancellationFinishesWithoutResult() {
        val out = wpos.simpleCancellation("900003", timeoutSeconds = 10)
        assertEquals(Activity.RESULT_CANCELED, out.resultCode)
        assertTrue(out.screens.none { "btn_finish_cancel_transaction" in it })
    }
}
