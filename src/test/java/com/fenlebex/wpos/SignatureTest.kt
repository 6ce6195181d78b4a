/*
 * J8: from the README start, a swiped sale (the app asks the backend for a signature) is approved; the result screen
 * leads to the signature screen, the drawn signature is uploaded to the backend stand-in and the host gets 1001 with
 * the transaction. A voucher request that fails on the way leaves continue usable, so the person can send again.
 */
package com.fenlebex.wpos

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.testing.Wpos
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class SignatureTest {
    @Test
    fun drawnSignatureIsUploadedAfterAFailedVoucherRequest() {
        var url = ""
        val wpos = Wpos { line ->
            println(line)
            // The first continue finds no backend; once its error shows, the person presses continue again.
            if (line == "tap: signature_gesture") url = ApiClient.baseUrl.also { ApiClient.baseUrl = "http://127.0.0.1:9/" }
            if (line.startsWith("toast:")) { ApiClient.baseUrl = url; touch(R.id.button_continue_signature) }
        }
        val out = wpos.cardTransaction(Wpos.args("100", modes = setOf(EntryMode.MAG)), "stripe_101",
            listOf("edt_cvv=123", "btn_confirm", "btn_action", "signature_gesture", "button_continue_signature"))
        assertTrue(out.screens.any { it.startsWith("screen SignatureFragment") })
        assertEquals(listOf("ErrorService"), out.toasts)
        assertEquals(1001, out.resultCode)
        val id = (out.extras!!.getSerializable("transactionResponse") as TransactionResponse).transaction!!.transactionId!!
        assertEquals("5413330089010434", wpos.backend.transaction(id)!!.pan)
        assertEquals("PNG", String(wpos.backend.signatures.getValue(id), 1, 3))
    }

    /** A finger's tap (not performClick), so a view that is not clickable ignores it. */
    private fun touch(id: Int) {
        val view = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
            .first { it is FragmentActivity }.findViewById<View>(id)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1f, 1f, 0))
    }
}
