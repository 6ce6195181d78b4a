/*
 * Starts one wpos screen in the example host under Robolectric with the stand-ins, from the command line:
 *   sale|refund [--amount 100] [--tip 0] [--desc TEXT] [--modes ICC,NFC,MAG] [--card NAME] [--tap X]... [--timeout S]
 *   simple-cancel --tx ID [--terminal ID] [--links] [--tap X]... [--timeout S]
 *   cancellations --tx ID [--kind CARD|CASH|LINK] [--method 1] [--signature] [--trans-type Auth] [--tap X]... [--timeout S]
 * as java ... StartKt WORDS, or mvn exec:java -Dstart="WORDS". A tap is a view id name or a view's text
 * (id=value types a value), back (back on the dialog on top), or recreate (the activity is recreated,
 * as a rotation does). main runs StartExample, a Robolectric test class, through JUnitCore; its name
 * keeps surefire from running it with the tests.
 */
package com.fenlebex.wpos.example

import com.fenlebex.commons.contract.transactional.EntryMode
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.wpos.WPosApplication
import com.fenlebex.wpos.cancellations.CancellationsFragment.FenlebexCancelationType
import com.fenlebex.wpos.testing.Wpos
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.system.exitProcess

private const val ARGS = "wpos.start.args"

fun main(args: Array<String>) {
    System.setProperty("robolectric.usePreinstrumentedJars", "false")
    // Under mvn exec:java the words come in -Dstart="..." (exec.args would also replace the aapt step's arguments).
    val words = args.toList().ifEmpty { Regex("'([^']*)'|(\\S+)").findAll(System.getProperty("start").orEmpty()).map { it.value.trim('\'') }.toList() }
    System.setProperty(ARGS, words.joinToString("\n"))
    val result = JUnitCore().run(StartExample::class.java)
    result.failures.forEach { println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(RobolectricTestRunner::class)
@Config(application = WPosApplication::class)
class StartExample {
    @Test
    fun start() {
        val words = System.getProperty(ARGS).orEmpty().split("\n").filter { it.isNotEmpty() }
        val opts = HashMap<String, MutableList<String>>()
        var i = 1
        while (i < words.size) {
            val key = words[i].removePrefix("--")
            val flag = i + 1 >= words.size || words[i + 1].startsWith("--")
            opts.getOrPut(key) { ArrayList() } += if (flag) "true" else words[++i]
            i++
        }
        fun opt(key: String, default: String) = opts[key]?.last() ?: default
        val taps = opts["tap"].orEmpty()
        val timeout = opt("timeout", "60").toLong()
        val wpos = Wpos()
        when (val start = words.firstOrNull()) {
            "sale", "refund" -> wpos.cardTransaction(
                Wpos.args(
                    opt("amount", "100"), opt("tip", "0"), opt("desc", "Example"),
                    opt("modes", "ICC").split(",").map { EntryMode.valueOf(it.trim()) }.toSet(),
                    if (start == "sale") TerminalTransactionType.AUTH else TerminalTransactionType.REFUND
                ),
                opt("card", ""), taps, timeout
            )
            "simple-cancel" -> wpos.simpleCancellation(
                opt("tx", ""), opt("terminal", Wpos.TERMINAL_ID), opt("links", "false").toBoolean(), taps, timeout
            )
            "cancellations" -> wpos.cancellations(
                opt("tx", ""), FenlebexCancelationType.valueOf(opt("kind", "CARD")), opt("method", "1").toInt(),
                opt("signature", "false").toBoolean(), opt("trans-type", "Auth"), opt("terminal", Wpos.TERMINAL_ID), taps, timeout
            )
            else -> error("start one of: sale, refund, simple-cancel, cancellations (got $start)")
        }
        wpos.backend.stop()
    }
}
