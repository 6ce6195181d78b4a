/*
 * Issuing banks the card flows tell apart.
 */
package com.fenlebex.repository.io.transaction.bines

enum class IssueBank {
    BANAMEX
}
