/*
 * The card's EMV data as an encrypted hex TLV string.
 */
package com.fenlebex.repository.io.transaction

data class EMVTags(val tlv: String)
