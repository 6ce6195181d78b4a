/*
 * J12: from the README start, the host starts CancellationsActivity; the screen cancels a card sale on the backend
 * stand-in and its finish button closes it with the outcome (7711 / 4562, as the simple cancellation); a backend error
 * or no connection closes it with no result.
 */
package com.fenlebex.wpos

import android.app.Activity
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.cancellation.SimpleCancellationActivity
import com.fenlebex.wpos.cancellation.SimpleCancellationFragment
import com.fenlebex.wpos.testing.Wpos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class CancellationsTest {
    private val wpos = Wpos()
    private val finish = listOf("btn_finish_cancel_transaction")

    @Test
    fun cancelsCardSaleAndClosesWithItsOutcome() {
        val out = wpos.cancellations("900006", taps = finish)
        assertEquals(SimpleCancellationActivity.REQUEST_CODE_CANCELLATION, out.requestCode)
        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, out.resultCode)
        assertEquals("R", wpos.backend.transaction("900006")!!.transStatus)
        val response = out.extras!!.getSerializable("transactionResponse") as TransactionResponse
        assertEquals("900006", wpos.backend.transaction(response.transaction!!.transactionId!!)!!.original)
    }

    /** A rotation after the cancellation keeps its screen and outcome: the cancellation is not sent again. */
    @Test
    fun rotationKeepsTheOutcome() {
        val out = wpos.cancellations("900006", taps = listOf("txv_succes_cancelation_message", Wpos.RECREATE) + finish)
        assertEquals(SimpleCancellationFragment.RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS, out.resultCode)
        assertEquals(listOf("A"), wpos.backend.transactions().filter { it.original == "900006" }.map { it.transStatus })
    }

    /** A wrong id (backend error) and no connection: the screen says why and closes with no result. */
    @Test
    fun failuresCloseWithNoResult() {
        val app = RuntimeEnvironment.getApplication()
        for ((id, message) in listOf("999999" to R.string.errorOperation, "900006" to R.string.no_network_error)) {
            if (id == "900006") wpos.backend.stop()
            val out = wpos.cancellations(id, taps = finish)
            assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
            assertEquals(Activity.RESULT_CANCELED, out.resultCode)
            assertNull(out.extras)
        }
        assertEquals("NC", wpos.backend.transaction("900006")!!.transStatus)
    }
}
