/*
 * Activity result codes of the TPV (pinpad) mode.
 */
package com.fenlebex.repository.io.tpv

object TpvResultCode {
    const val ERROR_TRANSACTION = 1004
    const val TPV_MODE_RESULT_CODE = 1003
}
