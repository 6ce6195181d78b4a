/*
 * Payment method code of a financial transaction.
 */
package com.fenlebex.repository.io.transaction

enum class PaymentMethod(val value: Int) {
    CARD(1)
}
