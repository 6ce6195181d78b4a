/*
 * Payment status reported to the TPV; its name is sent.
 */
package com.fenlebex.repository.io.tpv

enum class TpvStatus {
    PROCESSED,
    CANCEL_TERMINAL
}
