/*
 * The card data of a financial transaction: EMV tags for chip and contactless, tracks and CVV for
 * a swipe.
 */
package com.fenlebex.repository.io.transaction

data class Card(
    val cvr: CVR,
    val entryMode: String,
    val emvTags: EMVTags? = null,
    val cvv2: String? = null,
    val track1: String? = null,
    val track2: String? = null
)
