/*
 * Test harness: runs wpos in the example host under Robolectric against the stand-ins. It starts the
 * backend stand-in, starts wpos as the host does, starts a screen from the host activity, then runs
 * the main looper until the screen finishes: it prints each screen as it comes (fragment or dialog,
 * and its visible texts by view id), applies the person's taps in order (the tap "recreate" recreates
 * the screen's activity, as a rotation does), and hands the result to the host's onActivityResult.
 */
package com.fenlebex.wpos.testing

import android.app.Activity
import android.gesture.GestureOverlayView
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.fenlebex.backend.PaymentBackend
import com.fenlebex.commons.contract.transactional.CardTransactionArgs
import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.wpos.WPosApplication
import com.fenlebex.wpos.WposCardTransactionLauncher
import com.fenlebex.wpos.cancellation.SimpleCancellationActivity
import com.fenlebex.wpos.cancellations.CancellationsActivity
import com.fenlebex.wpos.cancellations.CancellationsFragment.FenlebexCancelationType
import com.fenlebex.wpos.example.HostActivity
import com.fenlebex.wpos.example.startWpos
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.Duration
import java.util.IdentityHashMap

/** What the host got back (null codes: the screen did not finish), the screens and toasts shown. */
class Outcome(val requestCode: Int?, val resultCode: Int?, val extras: Bundle?, val screens: List<String>, val toasts: List<String>) {
    val finished get() = resultCode != null
    override fun toString() = "requestCode=$requestCode resultCode=$resultCode extras=" +
        extras?.keySet()?.sorted()?.joinToString(", ", "{", "}") { "$it=${extras.get(it)}" }
}

/** Needs a Robolectric test with @Config(application = WPosApplication::class). */
class Wpos(branchId: Long = BRANCH_ID, private val print: (String) -> Unit = ::println) {
    val backend = PaymentBackend()
    val app = RuntimeEnvironment.getApplication() as WPosApplication

    init {
        ApiClient.baseUrl = backend.start()
        startWpos(app, API_KEY, STORE_ID, branchId, JWT)
    }

    /** A card sale or refund through WposCardTransactionLauncher, the reader presenting [card] (stubs/cards). */
    fun cardTransaction(args: CardTransactionArgs, card: String?, taps: List<String> = emptyList(), timeoutSeconds: Long = 60): Outcome {
        System.setProperty("wpos.card", card.orEmpty())
        return run(taps, timeoutSeconds) { WposCardTransactionLauncher().startCardTransaction(it, args, REQUEST_CODE) }
    }

    fun simpleCancellation(transactionId: String, terminalId: String = TERMINAL_ID, fromPaymentLinks: Boolean = false,
                           taps: List<String> = emptyList(), timeoutSeconds: Long = 60) =
        run(taps, timeoutSeconds) { SimpleCancellationActivity.startActivity(it, transactionId, terminalId, fromPaymentLinks) }

    fun cancellations(transactionId: String, type: FenlebexCancelationType = FenlebexCancelationType.CARD, paymentMethod: Int = 1,
                      pendingSignature: Boolean = false, transType: String = "Auth", terminalId: String = TERMINAL_ID,
                      taps: List<String> = emptyList(), timeoutSeconds: Long = 60) =
        run(taps, timeoutSeconds) {
            CancellationsActivity.startActivity(it, paymentMethod, pendingSignature, terminalId, transType, transactionId, type)
        }

    private fun run(taps: List<String>, timeoutSeconds: Long, start: (Activity) -> Unit): Outcome {
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        start(host)
        val forResult = shadowOf(host).nextStartedActivityForResult
        val intent = forResult?.intent ?: shadowOf(host).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        var screen = controller.get()
        val looper = shadowOf(Looper.getMainLooper())
        val pending = ArrayDeque(taps)
        val screens = ArrayList<String>()
        val toasts = ArrayList<String>()
        var toastCount = ShadowToast.shownToastCount()
        val end = System.currentTimeMillis() + timeoutSeconds * 1000
        while (true) {
            looper.idleFor(Duration.ofMillis(STEP))
            val shown = render(screen)
            if (shown != screens.lastOrNull()) { screens += shown; print(shown) }
            if (ShadowToast.shownToastCount() > toastCount) {
                toastCount = ShadowToast.shownToastCount()
                val toast = ShadowToast.getTextOfLatestToast() ?: ShadowToast.getLatestToast().view?.let { texts(it) }.orEmpty()
                toasts += toast
                print("toast: $toast")
            }
            if (screen.isFinishing) break
            val tap = pending.firstOrNull()
            if (tap == RECREATE) screen = controller.recreate().get()
            if (tap != null && (tap == RECREATE || tap(screen, tap))) { pending.removeFirst(); print("tap: $tap") }
            if (System.currentTimeMillis() > end) { print("(not finished after $timeoutSeconds s; taps left: $pending)"); break }
            Thread.sleep(STEP)
        }
        if (screen.isFinishing && forResult != null) {
            shadowOf(host).callOnActivityResult(forResult.requestCode, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        }
        val r = host.result
        return Outcome(r?.first, r?.second, r?.third?.extras, screens, toasts).also {
            print(if (screen.isFinishing) "result: $it" else "result: none (${screen.javaClass.simpleName} still open)")
        }
    }

    private fun roots(a: Activity) = listOf(a.window.decorView) +
        ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.window?.decorView }

    /** One line per fragment or dialog: its name, then the visible texts (id="text") and clickable views (id[]). */
    private fun render(a: Activity): String {
        val owners = IdentityHashMap<View, String>()
        fun collect(fm: FragmentManager) {
            for (f in fm.fragments) {
                f.view?.let { owners[it] = f.javaClass.simpleName }
                if (f.isAdded) collect(f.childFragmentManager)
            }
        }
        (a as? FragmentActivity)?.supportFragmentManager?.let(::collect)
        val lines = LinkedHashMap<String, MutableList<String>>()
        fun walk(v: View, owner: String) {
            if (!v.isShown) return
            val o = owners[v] ?: owner
            val item = when {
                v is TextView && v.text.isNotBlank() -> name(v).let { if (it.isEmpty()) "" else "$it=" } + "\"${v.text.toString().replace('\n', ' ')}\""
                v !is ViewGroup && v.isClickable && v.id != View.NO_ID -> "${name(v)}[]"
                else -> null
            }
            if (item != null) lines.getOrPut(o) { ArrayList() } += item
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i), o)
        }
        roots(a).forEachIndexed { i, root -> walk(root, if (i == 0) a.javaClass.simpleName else "Dialog") }
        return lines.entries.mapIndexed { i, (o, items) -> (if (i == 0) "screen " else "     + ") + "$o: ${items.joinToString(" ")}" }
            .joinToString("\n")
    }

    private fun name(v: View): String =
        if (v.id == View.NO_ID) "" else runCatching { v.resources.getResourceEntryName(v.id) }.getOrDefault("")

    private fun texts(v: View): String = when (v) {
        is TextView -> v.text.toString()
        is ViewGroup -> (0 until v.childCount).joinToString(" ") { texts(v.getChildAt(it)) }.trim()
        else -> ""
    }

    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + if (v is ViewGroup) (0 until v.childCount).asSequence().flatMap { views(v.getChildAt(it)) } else emptySequence()

    /**
     * A tap is a view id name or a view's text: clicks it (or its nearest clickable parent), draws a
     * stroke on a signature view, and with "=value" (id=value) types the value into it; "back"
     * presses back on the dialog on top. Returns false while no such view is shown.
     */
    private fun tap(a: Activity, tap: String): Boolean {
        if (tap == "back") return ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }?.apply { onBackPressed() } != null
        val target = tap.substringBefore('=')
        val id = a.resources.getIdentifier(target, "id", a.packageName)
        val view = roots(a).asSequence().flatMap { views(it) }.firstOrNull {
            it.isShown && it.isEnabled && if (id != 0) it.id == id else it is TextView && it.text.toString().equals(target, true)
        } ?: return false
        when {
            '=' in tap -> (view as TextView).text = tap.substringAfter('=')
            view is GestureOverlayView -> stroke(view)
            else -> (generateSequence(view) { it.parent as? View }.firstOrNull { it.isClickable } ?: view).performClick()
        }
        return true
    }

    private fun stroke(v: View) {
        val t = SystemClock.uptimeMillis()
        val points = (0..10).map { it * v.width / 10f to v.height / 2f + (it % 3) * 10f }
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, x, y, 0))
        }
    }

    companion object {
        const val API_KEY = "wpos-test-key-1"
        const val JWT = "wpos-test-jwt-1"
        const val STORE_ID = 1L
        const val BRANCH_ID = 2L
        const val TERMINAL_ID = "WPOS0001"
        const val REQUEST_CODE = 200
        private const val STEP = 20L
        /** A tap that recreates the screen's activity, as a rotation does. */
        const val RECREATE = "recreate"

        /** The launcher's arguments as a host fills them (description under FENLEBEX, external id under EXTERNAL/KIOSK). */
        fun args(amount: String, tip: String = "0", description: String? = "Example", modes: Set<EntryMode> = setOf(EntryMode.ICC),
                 type: TerminalTransactionType = TerminalTransactionType.AUTH, integrator: IntegratorType = IntegratorType.FENLEBEX,
                 externalId: String? = null) =
            CardTransactionArgs(BigDecimal(amount), BigDecimal(tip), description, externalId, "1.0.0", "android", modes, integrator, type)
    }
}
