/*
 * Transaction status as the host reports it; the name is the wire value.
 */
package com.fenlebex.repository.io.transaction

enum class TransStatus {
    A,
    NC,
    C,
    D,
    R,
    F;

    companion object {
        fun fromString(value: String): TransStatus? = values().find { it.name == value }
    }
}
