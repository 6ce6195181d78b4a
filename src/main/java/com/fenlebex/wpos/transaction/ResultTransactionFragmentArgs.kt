/*
 * Defines the bundle keys for the result fragment's arguments. Each argument has its own key, so
 * each value is stored and read back separately.
 */
package com.fenlebex.wpos.transaction

// the fragment initialization parameters
const val ARG_ERROR_CODE = "param1"
const val ARG_TRX_RESULT = "param2"
const val ARG_TRX_TOTAL = "param3"
const val ARG_PINPAD_REFERENCE = "param4"
const val ARG_RESULT_MESSAGE = "param5"
const val ARG_HIDE_PAYMENT_INFO = "param6"
