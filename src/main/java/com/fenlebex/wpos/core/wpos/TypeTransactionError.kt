/*
 * Holds distinct integer error codes from 100 to 110. Several share names with TransactionTypeView
 * entries, but nothing shown maps one to the other.
 */
package com.fenlebex.wpos.core.wpos

object TypeTransactionError {
    val VALERA_BIN_SERVICE_EXCEPTION: Int = 100
    val VALERA_DECLINED_EXCEPTION: Int = 101
    val CALCULATOR_VIEW: Int = 102
    val REVERSE_SCREEN_FAIL: Int = 103
    val NO_INTERNET: Int = 104
    val CHANGE_PAYMENT_METHOD: Int = 105
    val UNKNOWN: Int = 106
    val ERR_SERVER_TIMEOUT: Int = 107
    val ERR_OPERATION_IN_PROGRESS: Int = 108
    val TRX_DECLINED: Int = 109
    val TIMEOUT_HOST_TO_HOST: Int = 110
}
