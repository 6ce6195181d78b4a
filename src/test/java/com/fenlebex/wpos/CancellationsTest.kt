/*
 * J12: a host starts CancellationsActivity; the screen cancels a card sale on the backend stand-in and its finish
 * button closes it with the outcome; a backend error or no connection closes it with no result.
 */
package com.fenlebex.wpos

import android.app.Activity
import android.os.Looper
import android.view.View
import com.fenlebex.android.repository.database.entities.StoreUser
import com.fenlebex.backend.PaymentBackend
import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.api.ApiKeyInterceptor
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.cancellations.CancellationsActivity
import com.fenlebex.wpos.cancellations.CancellationsFragment.FenlebexCancelationType
import com.fenlebex.wpos.core.FenlebexDataStore
import dagger.hilt.android.EntryPointAccessors
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class CancellationsTest {
    private val backend = PaymentBackend()

    @Before
    fun setUp() = runBlocking {
        ApiClient.baseUrl = backend.start()
        ApiKeyInterceptor.setAuthHeaders("wpos-test-key-1")
        EntryPointAccessors.fromApplication(RuntimeEnvironment.getApplication(), FenlebexDataStore.FenlebexDataDependencies::class.java)
            .storeUserRepository().insertStoreUser(StoreUser(1L, 2L, "wpos-test-key-1", "wpos-test-jwt-1"))
    }

    @After
    fun tearDown() = backend.stop()

    /** Starts the screen through its starter from a host activity, runs it until the finish button shows, taps it. */
    private fun cancel(id: String): Activity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        CancellationsActivity.startActivity(host, 1, false, "WPOS0001", "Auth", id, FenlebexCancelationType.CARD)
        val started = shadowOf(host).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(CancellationsActivity::class.java, started.intent).setup().get()
        val button = screen.findViewById<View>(R.id.btn_finish_cancel_transaction)
        repeat(300) {
            if (button.visibility == View.VISIBLE) {
                button.performClick()
                assertTrue(screen.isFinishing)
                return screen
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
        }
        throw AssertionError("cancellation of $id did not end")
    }

    @Test
    fun cancelsCardSaleAndClosesWithItsOutcome() {
        val screen = cancel("900006")
        assertEquals("R", backend.transaction("900006")!!.transStatus)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val response = shadowOf(screen).resultIntent.getSerializableExtra("transactionResponse") as TransactionResponse
        assertEquals("900006", backend.transaction(response.transaction!!.transactionId)!!.original)
    }

    /** A wrong id (backend error) and no connection: the screen says why and closes with no result. */
    @Test
    fun failuresCloseWithNoResult() {
        for ((id, message) in listOf("999999" to R.string.errorOperation, "900006" to R.string.no_network_error)) {
            if (id == "900006") backend.stop()
            val screen = cancel(id)
            assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast())
            assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
            assertNull(shadowOf(screen).resultIntent?.getSerializableExtra("transactionResponse"))
        }
        assertEquals("NC", backend.transaction("900006")!!.transStatus)
    }
}
