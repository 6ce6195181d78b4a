/*
 * J11: a host starts SimpleCancellationActivity for a result; the screen cancels a card sale or a payment link on the
 * backend stand-in, and its finish button returns 4562 with the response; failures end with the error and no result.
 */
package com.fenlebex.wpos

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.fenlebex.android.repository.database.entities.StoreUser
import com.fenlebex.backend.PaymentBackend
import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.api.ApiKeyInterceptor
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.cancellation.SimpleCancellationActivity
import com.fenlebex.wpos.cancellation.SimpleCancellationFragment
import com.fenlebex.wpos.core.FenlebexDataStore
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class SimpleCancellationTest {
    private val backend = PaymentBackend()

    @Before
    fun setUp() {
        ApiClient.baseUrl = backend.start()
        ApiKeyInterceptor.setAuthHeaders("wpos-test-key-1")
        storeUser("wpos-test-jwt-1")
    }

    @After
    fun tearDown() = backend.stop()

    private fun storeUser(jwt: String) = runBlocking {
        EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), FenlebexDataStore.FenlebexDataDependencies::class.java)
            .storeUserRepository().insertStoreUser(StoreUser(1L, 2L, "wpos-test-key-1", jwt))
    }

    /** Starts the screen through its starter from a host activity and runs it until [done] (bounded). */
    private fun cancel(id: String, link: Boolean, done: (Activity) -> Boolean): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        SimpleCancellationActivity.startActivity(host, id, "WPOS0001", link)
        val started = shadowOf(host).nextStartedActivityForResult
        assertEquals(SimpleCancellationActivity.REQUEST_CODE_CANCELLATION, started.requestCode)
        val screen = Robolectric.buildActivity(SimpleCancellationActivity::class.java, started.intent).setup().get()
        repeat(300) {
            if (done(screen)) return screen
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("cancellation of $id did not end")
    }

    private fun button(a: Activity) = a.findViewById<View>(R.id.btn_finish_cancel_transaction)

    private fun cancelsAndReturns4562(id: String, link: Boolean): TransactionResponse {
        val screen = cancel(id, link) { button(it)?.visibility == View.VISIBLE }
        button(screen).performClick()
        assertTrue(screen.isFinishing)
        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, shadowOf(screen).resultCode)
        return shadowOf(screen).resultIntent.getSerializableExtra("transactionResponse") as TransactionResponse
    }

    @Test
    fun cancelsCardSaleAndPaymentLinkOnTheBackend() {
        val card = cancelsAndReturns4562("900001", false)
        assertEquals("R", backend.transaction("900001")!!.transStatus)
        assertEquals("900001", backend.transaction(card.transaction!!.transactionId)!!.original)
        val link = cancelsAndReturns4562("PL-1001", true)
        assertEquals("REFUNDED", backend.data.paymentLinks.first { it.id == "PL-1001" }.status)
        assertEquals("A", link.transaction!!.transStatus)
    }

    /** A wrong id, a refused JWT (401) and a link already refunded: the screen says why and finishes with no result. */
    @Test
    fun failuresShowTheErrorAndReturnNoResult() {
        for ((id, link, jwt) in listOf(Triple("999999", false, "wpos-test-jwt-1"), Triple("900001", false, "expired"),
                Triple("PL-1002", true, "wpos-test-jwt-1"))) {
            storeUser(jwt)
            val screen = cancel(id, link) { button(it)?.visibility == View.VISIBLE }
            assertEquals("La transacción no pudo ser cancelada",
                screen.findViewById<TextView>(R.id.txv_succes_cancelation_message).text.toString())
            button(screen).performClick()
            assertTrue(screen.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        }
        assertEquals("NC", backend.transaction("900001")!!.transStatus)
    }

    /** The backend declines the cancellation (the sale was declined): the screen finishes by itself with no result. */
    @Test
    fun declinedCancellationFinishesWithoutResult() {
        val screen = cancel("900003", false) { it.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertEquals(View.GONE, button(screen).visibility)
    }
}
