/*
 * Type of a financial transaction; the name is sent.
 */
package com.fenlebex.repository.io.transaction

enum class TransType {
    Auth,
    Reverse
}
