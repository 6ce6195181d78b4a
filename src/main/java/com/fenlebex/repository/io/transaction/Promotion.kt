/*
 * Installment plan (MSI) chosen for a transaction; transIdentifier is the code sent to the host.
 */
package com.fenlebex.repository.io.transaction

enum class Promotion(val transIdentifier: String) {
    A_NORMAL("00"),
    A_3MSI("03"),
    A_6MSI("06"),
    A_9MSI("09"),
    A_12MSI("12"),
    A_18MSI("18")
}
