// Stand-in for the payment backend (see PaymentBackend): its state as read from backend/backend-data.json, and the
// records it keeps. Gson fills these; every constructor parameter has a default, so Gson keeps the defaults.
package com.fenlebex.backend

import com.google.gson.Gson
import java.io.File
import java.io.InputStreamReader
import java.math.BigDecimal
import java.time.LocalDateTime

class BackendData(
    val slowMillis: Long = 12_000,
    val processor: String? = null,
    val valeMccs: List<String> = emptyList(),
    val stores: List<Store> = emptyList(),
    val bins: Map<String, Bin> = emptyMap(),
    val accounts: List<Account> = emptyList(),
    val paymentLinks: List<PaymentLink> = emptyList(),
    val history: List<Past> = emptyList()
) {
    /** The entry of the longest BIN prefix that starts the PAN (or BIN). */
    fun bin(digits: String): Bin? = bins.filterKeys { digits.startsWith(it) }.maxByOrNull { it.key.length }?.value

    companion object {
        const val SETTING = "wpos.backend.data"
        private const val NAME = "backend/backend-data.json"

        /** From [path], else the file named by the system property wpos.backend.data, else
         *  stubs/backend/backend-data.json in this or the parent directory, else the class-path resource of that name. */
        fun load(path: String? = null): BackendData {
            val file = (path ?: System.getProperty(SETTING))?.let(::File)
                ?: listOf("stubs/$NAME", "../stubs/$NAME").map(::File).firstOrNull { it.isFile }
            val input = file?.inputStream() ?: BackendData::class.java.getResourceAsStream("/$NAME") ?: error("no $NAME")
            return InputStreamReader(input, Charsets.UTF_8).use { Gson().fromJson(it, BackendData::class.java) }
        }
    }
}

class Store(
    val id: Long = 0,
    val name: String? = null,
    val apiKey: String = "",
    val jwts: List<String> = emptyList(),
    val msiEnabled: Boolean = false,
    val branches: List<Branch> = emptyList()
)

class Branch(val id: Long = 0, val mcc: String = "")

class Bin(
    val issuer: String? = null,
    val productType: String? = null,
    val vale: Boolean = false,
    val promotions: List<String> = emptyList()
)

class Account(
    val pan: String = "",
    val name: String? = null,
    var balance: BigDecimal = BigDecimal.ZERO,
    val status: String = "active",
    val slow: Boolean = false
)

class PaymentLink(
    val id: String = "",
    val storeId: Long = 0,
    val branchId: Long = 0,
    val amount: BigDecimal = BigDecimal.ZERO,
    val lastFourDigits: String? = null,
    var status: String = "PAID"
)

/** A transaction recorded before the stand-in started, dated daysAgo days back. */
class Past(
    val transactionId: String = "",
    val storeId: Long = 0,
    val branchId: Long = 0,
    val pan: String = "",
    val daysAgo: Long = 1,
    val amount: BigDecimal = BigDecimal.ZERO,
    val tip: BigDecimal = BigDecimal.ZERO,
    val status: String = "A",
    val authCode: String = "",
    val entryMode: String = "05",
    val terminalId: String? = null
)

/** A recorded transaction; the fields not marked transient are the wire form (io.transaction.Transaction). */
class Txn(
    val transactionId: String,
    @Volatile var transStatus: String,
    val responseCode: String,
    val authCode: String,
    val issuerAuthData: String?,
    val cardIssuingBank: String?,
    val lastFourDigits: String?,
    @Volatile var pendingSignature: Boolean,
    val ticket: Ticket,
    val amount: BigDecimal,
    val tip: BigDecimal,
    val cashBack: BigDecimal,
    val terminalId: String?,
    val transDate: String,
    val entryMode: String?,
    /** Auth (sale), Reverse or Credit (cancellation, also of a payment link). */
    @Transient val transType: String,
    @Transient val storeId: Long,
    @Transient val branchId: Long,
    @Transient val controlNumber: String?,
    @Transient val pan: String?,
    @Transient val date: LocalDateTime,
    /** The transaction a reversal or cancellation names, or the payment link id. */
    @Transient val original: String? = null,
    @Transient val externalId: String? = null,
    @Transient val promotion: String? = null
)

class Ticket(val ticketId: String, val paymentMethod: String?, val authResponseCode: String)

class TpvUpdate(
    val storeId: Long,
    val branchId: Long,
    val reference: String,
    val status: String?,
    val transactionId: String?,
    val createdAt: String
)

/** What the webhook received: its X-Api-Key header and its JSON body. */
class WebhookCall(val apiKey: String?, val body: Map<String, Any?>)
