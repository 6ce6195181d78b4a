/*
 * Groups the transaction timeout codes as compile-time integer constants.
 */
package com.fenlebex.wpos.transaction

object TransactionErrorCode {
    const val TIME_OUT = 92
    const val FENLEBEX_TIME_OUT = 68 //Time out generado por FenleBex
    const val COPAYMENT_TIME_OUT = 91
}
