/*
 * Integer result codes for the voucher, signature and TPV mode outcomes.
 */
package com.fenlebex.wpos.core.wpos

const val RESULT_OK_VOUCHER = 1001
const val RESULT_OK_SIGNATURE = 1002
const val RESULT_TPV_MODE = 1003
