/*
 * Who started the card transaction.
 */
package com.fenlebex.repository.io

enum class IntegratorType {
    EXTERNAL,
    FENLEBEX,
    KIOSK
}
