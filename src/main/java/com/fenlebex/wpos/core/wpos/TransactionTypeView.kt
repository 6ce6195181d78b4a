/*
 * Enumerates the view kinds a transaction can lead to, mostly error screens, with UNKNOWN_VIEW as
 * the catch-all.
 */
package com.fenlebex.wpos.core.wpos

enum class TransactionTypeView {
    VALERA_BIN_SERVICE_EXCEPTION_VIEW,
    VALERA_DECLINED_EXCEPTION_VIEW,
    CALCULATOR_VIEW,
    TRANSACTION_FAIL,
    REVERSE_SCREEN_FAIL,
    NO_INTERNET,
    CHANGE_PAYMENT_METHOD,
    UNKNOWN_VIEW,
}
