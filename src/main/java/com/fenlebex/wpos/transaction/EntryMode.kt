/*
 * Maps each card entry mode to a fixed integer code.
 */
package com.fenlebex.wpos.transaction

enum class EntryMode(var value: Int = 256) {
    ICC(256),
    MAG(1024),
    NFC(17),
    PICC(512)
}
