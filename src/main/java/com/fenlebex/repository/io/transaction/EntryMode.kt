/*
 * How the card was read; value is the POS entry mode code sent to the host.
 */
package com.fenlebex.repository.io.transaction

enum class EntryMode(val value: String) {
    CHIP("05"),
    CONTACTLESS("07"),
    MSR("90");

    companion object {
        fun fromTagValue(tagValue: String): EntryMode? = values().find { it.value == tagValue }
    }
}
