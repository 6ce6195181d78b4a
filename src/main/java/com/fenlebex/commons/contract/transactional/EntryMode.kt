/*
 * The ways a card may be read: chip, magnetic stripe, contactless.
 */
package com.fenlebex.commons.contract.transactional

enum class EntryMode { ICC, MAG, NFC }
