// Stand-in for the payment backend that the com.fenlebex.repository services call, on the paths and JSON of their
// Retrofit Api interfaces: a small HTTP server on this machine's loopback. Stores, API keys, accounts, BINs and payment
// links come from backend/backend-data.json (BackendData); it decides each financial transaction from the card data
// the terminal stand-in sends (its "cipher" is a zero-padded plain copy) and keeps what it records in memory.
// In a test: ApiClient.baseUrl = PaymentBackend().start(). Command line: PaymentBackend [port [data file]].
package com.fenlebex.backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Random
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

class PaymentBackend(dataPath: String? = null) {
    val data = BackendData.load(dataPath)

    /** How long the answers about a slow account wait: past the client's read timeout (OkHttp's default, 10 s). */
    @Volatile
    var slowMillis = data.slowMillis
    val tpvUpdates = CopyOnWriteArrayList<TpvUpdate>()
    val webhookCalls = CopyOnWriteArrayList<WebhookCall>()
    /** The EMV TLV of each sale, as the terminal built it (decrypted). */
    val emvTlvs = CopyOnWriteArrayList<String>()

    /** Signature images (the PNG bytes) by transaction id. */
    val signatures = ConcurrentHashMap<String, ByteArray>()

    @Volatile
    var baseUrl = ""
        private set
    private val txns = ArrayList<Txn>()
    private var seq = 0
    private val random = Random()
    private val gson = Gson()
    private var server: HttpServer? = null

    init {
        for (p in data.history) record(
            AUTH, p.storeId, p.branchId, p.pan, p.status, if (p.status in APPROVED) "00" else "05", p.amount, p.tip,
            entryMode = p.entryMode, terminalId = p.terminalId, id = p.transactionId, authCode = p.authCode,
            date = LocalDate.now().minusDays(p.daysAgo).atTime(12, 0)
        )
    }

    /** Serves on [port] of the loopback address (0: a free one); returns the base URL for ApiClient.baseUrl. */
    fun start(port: Int = 0): String {
        val host = InetAddress.getLoopbackAddress()
        val s = HttpServer.create(InetSocketAddress(host, port), 0)
        s.createContext("/") { handle(it) }
        s.executor = Executors.newCachedThreadPool { Thread(it, "payment-backend").apply { isDaemon = true } }
        s.start()
        server = s
        baseUrl = "http://${if (host is Inet6Address) "[${host.hostAddress}]" else host.hostAddress}:${s.address.port}/"
        return baseUrl
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    fun transactions(): List<Txn> = txns.toList()

    @Synchronized
    fun transaction(id: String): Txn? = txns.find { it.transactionId == id }

    /** The sale posted with this control number. */
    @Synchronized
    fun transactionByControlNumber(controlNumber: String): Txn? =
        txns.find { it.transType == AUTH && it.controlNumber == controlNumber }

    fun account(pan: String): Account? = data.accounts.find { it.pan == pan }

    private class Reply(val status: Int, val body: Any?, val delay: Long = 0)
    private class Out(val transaction: Txn?, val processor: String?)
    private class Ft(
        val transType: String? = null, val transMode: String? = null, val card: CardIn? = null,
        val requireSignature: Boolean = false, val promotion: String? = null, val terminalId: String? = null,
        val externalID: String? = null, val total: TotalIn? = null, val controlNumber: String? = null
    )
    private class CardIn(val cvr: String? = null, val entryMode: String? = null, val emvTags: Tlv? = null, val track2: String? = null)
    private class Tlv(val tlv: String? = null)
    private class TotalIn(val amount: BigDecimal? = null, val tip: BigDecimal? = null, val cashBack: BigDecimal? = null)
    private class RefundIn(
        val from: String = "", val to: String = "", val last4digits: String? = null,
        val transactionStatus: List<String> = emptyList(), val storeBranch: Long? = null
    )
    private class TpvIn(val status: String? = null, val transactionId: String? = null)

    private fun ok(data: Any?) = Reply(200, mapOf("data" to data))
    private fun out(t: Txn?) = ok(Out(t, data.processor))
    private fun err(status: Int, message: String, exception: String?) =
        Reply(status, mapOf("statusCode" to status, "message" to message, "exception" to exception))
    private fun notFound(what: String) = err(404, "Transaction not found: $what", "TransactionNotFoundException")
    private fun <T> parse(text: String, c: Class<T>): T = gson.fromJson(text, c) ?: error("empty body")

    private fun handle(ex: HttpExchange) {
        val r = try {
            route(ex)
        } catch (e: Exception) {
            err(400, "Bad request: $e", null)
        }
        try {
            if (r.delay > 0) Thread.sleep(r.delay)
            val bytes = gson.toJson(r.body).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(r.status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        } catch (e: Exception) {
            // the client gave up (read timeout) or went away
        } finally {
            ex.close()
        }
    }

    private fun route(ex: HttpExchange): Reply {
        val seg = ex.requestURI.path.removePrefix("/").split("/")
        val m = ex.requestMethod
        val h = ex.requestHeaders
        val body = ex.requestBody.readBytes()
        val text = String(body, Charsets.UTF_8)
        if (m == "POST" && seg == listOf("webhook")) return webhook(h.getFirst("X-Api-Key"), text)
        if (seg.size < 5 || seg[0] != "stores" || seg[2] != "branches") return err(404, "No such path", null)
        val store = data.stores.find { it.id == seg[1].toLongOrNull() }
        val jwt = h.getFirst("Authorization")?.removePrefix("Bearer ")
        if (store == null || h.getFirst("X-Api-Key") != store.apiKey || jwt !in store.jwts) {
            return err(401, "Unauthorized", "UnauthorizedException")
        }
        val branch = store.branches.find { it.id == seg[3].toLongOrNull() }
            ?: return err(404, "Unknown branch ${seg[3]}", "StoreBranchNotFoundException")
        val r = seg.drop(4)
        return when {
            m == "POST" && r == listOf("transactions") ->
                financial(store, branch, h.getFirst("X-Terminal-Id"), parse(text, Ft::class.java))
            m == "GET" && r.size == 3 && r[0] == "transactions" && r[1] == "control" ->
                found(store, branch, r[2]) { it.transType == AUTH && it.controlNumber == r[2] }
            m == "GET" && r.size == 2 && r[0] == "bines" -> bines(store, branch, r[1])
            m == "GET" && r.size == 3 && r[0] == "transactions" && r[2] == "voucher" ->
                found(store, branch, r[1]) { it.transactionId == r[1] }
            m == "POST" && r.size == 3 && r[0] == "transactions" && r[2] == "signature" ->
                signature(store, branch, r[1], h.getFirst("Content-Type"), body)
            m == "POST" && r == listOf("transactions", "refundable") ->
                refundable(store, query(ex), parse(text, RefundIn::class.java))
            m == "PUT" && r.size == 3 && r[0] == "tpv" && r[1] == "payments" ->
                tpv(store, branch, r[2], parse(text, TpvIn::class.java))
            m == "POST" && r.size == 3 && r[0] == "payment-links" && r[2] == "refund" -> linkRefund(store, branch, r[1])
            else -> err(404, "No such path", null)
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> = ex.requestURI.query.orEmpty().split("&")
        .associate { it.substringBefore("=") to it.substringAfter("=", "") }

    @Synchronized
    private fun found(store: Store, branch: Branch, what: String, match: (Txn) -> Boolean): Reply =
        txns.find { it.storeId == store.id && it.branchId == branch.id && match(it) }?.let(::out) ?: notFound(what)

    @Synchronized
    private fun financial(store: Store, branch: Branch, terminal: String?, f: Ft): Reply {
        val terminalId = f.terminalId ?: terminal
        val sales = txns.filter { it.storeId == store.id && it.branchId == branch.id && it.transType == AUTH }
        if (f.transType == REVERSE || f.transType == CREDIT) {
            val reverse = f.transType == REVERSE
            val o = sales.find { if (reverse) it.controlNumber == f.controlNumber else it.transactionId == f.transMode }
                ?: return notFound((if (reverse) f.controlNumber else f.transMode).toString())
            val approved = o.transStatus in APPROVED
            if (!reverse && !approved) {
                return out(record(CREDIT, store.id, branch.id, o.pan, "D", "12", o.amount, o.tip, o.cashBack,
                    terminalId = terminalId, original = o.transactionId))
            }
            if (approved) account(o.pan.orEmpty())?.let { it.balance += o.amount + o.tip + o.cashBack }
            o.transStatus = "R"
            return out(record(if (reverse) REVERSE else CREDIT, store.id, branch.id, o.pan, "A", "00", o.amount, o.tip, o.cashBack,
                f.card?.entryMode, terminalId, f.controlNumber, o.transactionId))
        }
        if (f.transType != AUTH) return err(400, "Unknown transType ${f.transType}", null)
        val card = f.card
        val pan = panOf(card)
        val acct = pan?.let(::account)
        val amount = f.total?.amount ?: ZERO
        val tip = f.total?.tip ?: ZERO
        val cashBack = f.total?.cashBack ?: ZERO
        val vale = pan?.let(data::bin)?.vale == true && branch.mcc !in data.valeMccs
        val code = when {
            vale -> "57"
            acct == null -> "14"
            acct.status != "active" -> "62"
            acct.slow -> "91"
            amount + tip + cashBack > acct.balance -> "51"
            else -> "00"
        }
        val approved = code == "00"
        if (approved) acct!!.balance -= amount + tip + cashBack
        val tlv = card?.emvTags?.tlv?.let(::plain)?.also { emvTlvs += it }
        val t = record(
            AUTH, store.id, branch.id, pan, if (approved) "A" else if (code == "91") "R" else "D", code, amount, tip,
            cashBack, card?.entryMode, terminalId, f.controlNumber,
            pending = approved && (f.requireSignature || card?.cvr == "SIGNATURE"),
            issuerData = tlv?.let { issuerData(it, code) }, externalId = f.externalID, promotion = f.promotion
        )
        if (vale) return err(400, "Vale cards are not accepted at MCC ${branch.mcc}", "ValeCardNotSupportedByMccStoreBranchException")
        return Reply(200, mapOf("data" to Out(t, data.processor)), if (acct?.slow == true) slowMillis else 0)
    }

    private fun record(
        type: String, store: Long, branch: Long, pan: String?, status: String, code: String, amount: BigDecimal,
        tip: BigDecimal = ZERO, cashBack: BigDecimal = ZERO, entryMode: String? = null, terminalId: String? = null,
        controlNumber: String? = null, original: String? = null, pending: Boolean = false, issuerData: String? = null,
        externalId: String? = null, promotion: String? = null, last4: String? = pan?.takeLast(4),
        id: String = "${1_000_000 + ++seq}",
        authCode: String = if (status == "A") "%06d".format(random.nextInt(1_000_000)) else "",
        date: LocalDateTime = LocalDateTime.now()
    ): Txn {
        val bin = pan?.let(data::bin)
        val method = bin?.productType?.let { if (it == "C") "CREDIT" else "DEBIT" }
        return Txn(
            id, status, code, authCode, issuerData, bin?.issuer, last4, pending, Ticket(id, method, code), amount, tip,
            cashBack, terminalId, date.format(DATE), entryMode, type, store, branch, controlNumber, pan, date, original,
            externalId, promotion
        ).also { synchronized(this) { txns += it } }
    }

    /** Issuer authentication data for the card: 91 (an ARPC over the request, and the response code) and 8A. */
    private fun issuerData(tlv: String, code: String): String {
        val arc = hex(code.toByteArray())
        return "910A" + hex(MessageDigest.getInstance("SHA-256").digest((tlv + code).toByteArray())).take(16) + arc + "8A02" + arc
    }

    private fun bines(store: Store, branch: Branch, bin: String): Reply {
        val b = data.bin(bin) ?: return err(404, "Unknown BIN $bin", "BinNotFoundException")
        return ok(mapOf(
            "isVale" to b.vale, "merchantSupportValeCard" to (branch.mcc in data.valeMccs),
            "promotions" to if (store.msiEnabled && b.productType == "C") b.promotions else emptyList(),
            "issuingBank" to b.issuer, "productType" to b.productType
        ))
    }

    private fun signature(store: Store, branch: Branch, id: String, type: String?, body: ByteArray): Reply {
        val t = synchronized(this) { txns.find { it.storeId == store.id && it.branchId == branch.id && it.transactionId == id } }
            ?: return notFound(id)
        val boundary = type?.substringAfter("boundary=", "")?.substringBefore(";")?.trim('"')
        val part = (if (boundary.isNullOrEmpty()) null else String(body, Charsets.ISO_8859_1).split("--$boundary")
            .find { it.substringBefore("\r\n\r\n").contains("name=\"signature\"") })
            ?: return err(400, "No signature part", null)
        signatures[id] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        t.pendingSignature = false
        return ok(id)
    }

    @Synchronized
    private fun refundable(store: Store, q: Map<String, String>, f: RefundIn): Reply {
        val (a, b) = LocalDate.parse(f.from) to LocalDate.parse(f.to)
        val range = if (a <= b) a..b else b..a
        val page = q["page"]?.toIntOrNull() ?: 0
        val size = q["size"]?.toIntOrNull() ?: 10
        val hits = txns.filter {
            it.storeId == store.id && it.branchId == f.storeBranch && it.transType == AUTH &&
                it.lastFourDigits == f.last4digits && it.transStatus in f.transactionStatus && it.date.toLocalDate() in range
        }.sortedByDescending { it.date }
        return ok(mapOf("content" to hits.drop(page * size).take(size)))
    }

    private fun tpv(store: Store, branch: Branch, reference: String, f: TpvIn): Reply {
        if (f.status != "PROCESSED" && f.status != "CANCEL_TERMINAL") return err(400, "Unknown status ${f.status}", null)
        val u = TpvUpdate(store.id, branch.id, reference, f.status, f.transactionId, LocalDateTime.now().format(DATE))
        tpvUpdates += u
        val terminalId = f.transactionId?.let(::transaction)?.terminalId
        return ok(mapOf("webhook" to "${baseUrl}webhook", "terminalId" to terminalId, "reference" to reference, "createdAt" to u.createdAt))
    }

    private fun webhook(key: String?, text: String): Reply {
        @Suppress("UNCHECKED_CAST")
        val body = parse(text, Map::class.java) as Map<String, Any?>
        val storeId = (body["storeId"] as? Number)?.toLong()
        if (data.stores.none { it.id == storeId && it.apiKey == key }) return err(401, "Unauthorized", "UnauthorizedException")
        webhookCalls += WebhookCall(key, body)
        return ok(webhookCalls.size)
    }

    @Synchronized
    private fun linkRefund(store: Store, branch: Branch, id: String): Reply {
        val l = data.paymentLinks.find { it.id == id && it.storeId == store.id && it.branchId == branch.id }
            ?: return err(404, "Unknown payment link $id", "PaymentLinkNotFoundException")
        if (l.status != "PAID") return err(400, "Payment link $id is ${l.status}", "PaymentLinkNotRefundableException")
        l.status = "REFUNDED"
        return out(record(CREDIT, store.id, branch.id, null, "A", "00", l.amount, last4 = l.lastFourDigits, original = id))
    }

    companion object {
        const val AUTH = "Auth"
        const val REVERSE = "Reverse"
        const val CREDIT = "Credit"
        private val APPROVED = setOf("A", "C", "NC")
        private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        private val HEX = Regex("([0-9A-Fa-f]{2})+")
        private val TRACK2 = Regex("^[;B]?(\\d{12,19})[=D]")
        private val TAG57 = Regex("(\\d{12,19})D\\d*F?")
        private val TAG5A = Regex("(\\d{12,19})F?")

        private fun hex(b: ByteArray) = b.joinToString("") { "%02X".format(it) }

        /** The terminal's "encrypted" text: hex of the plain text's bytes, zero-padded; other text is kept. */
        private fun plain(s: String): String {
            if (!HEX.matches(s)) return s
            val b = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
            val t = String(b, Charsets.ISO_8859_1).trimEnd('\u0000')
            return if (t.isNotEmpty() && t.all { it in ' '..'~' }) t else s
        }

        /** The PAN in the card data: from track 2 (before '=' or 'D'), else from tag 5A or 57 of the EMV TLV. */
        private fun panOf(card: CardIn?): String? {
            card?.track2?.let { t -> TRACK2.find(plain(t))?.let { return it.groupValues[1] } }
            val tlv = card?.emvTags?.tlv?.let(::plain) ?: return null
            for (i in 0..tlv.length - 4 step 2) {
                val tag = tlv.substring(i, i + 2).uppercase()
                if (tag != "57" && tag != "5A") continue
                val end = i + 4 + 2 * (tlv.substring(i + 2, i + 4).toIntOrNull(16) ?: continue)
                if (end > tlv.length) continue
                val pan = (if (tag == "57") TAG57 else TAG5A).matchEntire(tlv.substring(i + 4, end).uppercase())
                    ?.groupValues?.get(1) ?: continue
                if (tag == "57" || luhn(pan)) return pan
            }
            return null
        }

        private fun luhn(pan: String) = pan.reversed().mapIndexed { i, c ->
            val d = (c - '0') * (if (i % 2 == 1) 2 else 1)
            if (d > 9) d - 9 else d
        }.sum() % 10 == 0

        @JvmStatic
        fun main(args: Array<String>) {
            val url = PaymentBackend(args.getOrNull(1)).start(args.getOrNull(0)?.toInt() ?: 8080)
            println("Payment backend stand-in: $url")
        }
    }
}
