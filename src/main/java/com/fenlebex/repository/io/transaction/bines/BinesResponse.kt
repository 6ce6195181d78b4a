/*
 * What the backend knows about a card BIN: its bank, product, vale status and MSI promotions.
 */
package com.fenlebex.repository.io.transaction.bines

data class BinesResponse(
    val isVale: Boolean?,
    val merchantSupportValeCard: Boolean?,
    val promotions: List<PromotionMsi>?,
    val issuingBank: String?,
    val productType: String?
)
