/*
 * Cardholder verification result sent with the card.
 */
package com.fenlebex.repository.io.transaction

enum class CVR {
    OFFLINE_PIN,
    SIGNATURE,
    WITHOUT_AUTHENTICATION
}
