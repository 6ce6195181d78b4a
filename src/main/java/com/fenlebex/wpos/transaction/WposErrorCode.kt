/*
 * Holds the point-of-sale error codes as companion constants, read without an instance. Most fall
 * between 10000 and 10016, with no code at 10006, 10007 or 10013.
 */
package com.fenlebex.wpos.transaction

public class WposErrorCode {
    companion object {
        const val ERR_NO_NETWORK = 10000;
        const val ERR_TRX_DECLINED = 10001;
        const val ERR_TRX_VALES_NOT_ALLOWED = 10002;
        const val ERR_NIP_TRIES_EXCEEDED = 10003;
        const val ERR_REVERSE_TRX = 10004;
        const val ERR_GENERAL = 10005;
        const val ERR_BLOCKED_CARD_BY_PIN_TRIES = 10008;
        const val ERR_CONTACTLESS_LIMIT_EXCEEDED = 1000;
        const val ERR_CHANGE_PAYMENT_METHOD = 10009;
        const val ERR_CANCELED_BY_USER = 10010;
        const val ERR_WAIT_TIMEOUT = 10011;
        const val ERR_USE_IC_INTERFACE = 10012;
        const val ERR_OPERATION_IN_PROGRESS = 10014;
        const val ERR_OPERATION_IN_PROGRESS_CONTACTLESS = 10015;
        const val ERR_TIME_OUT_HOST_TO_HOST = 10016

        /**
         * These repeat the values in TransactionErrorCode but are declared on their own, so
         * changing one set leaves the other unchanged.
         */
        const val TIME_OUT = 92
        const val FENLEBEX_TIME_OUT = 68 //Time out generado por FenleBex
        const val COPAYMENT_TIME_OUT = 91
    }
}
