package com.fenlebex.wpos

import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.wpos.testing.Wpos
import com.fenlebex.repository.api.ApiClient
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class SignatureTest {
    @Test
    fun explore() {
        var url = ""
        val wpos = Wpos { println(it)
            if (it == "tap: signature_gesture") { url = ApiClient.baseUrl; ApiClient.baseUrl = "http://127.0.0.1:9/" }
            if (it.startsWith("toast:")) { ApiClient.baseUrl = url
                val a = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).first { it is androidx.fragment.app.FragmentActivity }
                val b = a.findViewById<android.view.View>(R.id.button_continue_signature)
                println("CLICKABLE ${b.isClickable} ${b.isEnabled}")
                val t = android.os.SystemClock.uptimeMillis()
                b.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5f, 5f, 0))
                b.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
            }
        }
        val o = wpos.cardTransaction(Wpos.args("100", modes = setOf(EntryMode.MAG)), "stripe_101", listOf("edt_cvv=123", "btn_confirm", "btn_action", "signature_gesture", "button_continue_signature"), 40)
        wpos.backend.transactions().forEach { println("TX ${it.transactionId} ${it.transStatus} ${it.pendingSignature} ${it.amount} ${it.pan}") }
        println("OUT $o")
        println("SIG " + wpos.backend.signatures.keys)
    }
}
