/*
 * A financial transaction (authorization, reversal or cancellation) posted to the host. A swipe
 * sends fare and tip instead of the terminal's latitude and longitude.
 */
package com.fenlebex.repository.io.transaction

data class FinancialTransaction(
    val transactionDescription: String?,
    val transType: String,
    val transMode: String?,
    val card: Card?,
    val ksn: String?,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val paymentMethod: Int?,
    val requireSignature: Boolean,
    val promotion: String?,
    val terminalId: String?,
    val externalID: String?,
    val total: Total?,
    val controlNumber: String?,
    var reverseType: String? = null,
    val versionApp: String? = null,
    val platform: String? = null,
    val fare: Double? = null,
    val tip: Double? = null
)
