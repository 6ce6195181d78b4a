/*
 * Shared success code and buffer sizes for Dukpt's key calls.
 */
package com.fenlebex.wpos.core.wpos

const val SUCCESS_GET_KSN_CODE = 0
const val DEFAULT_ARRAY_SIZE_KSN_DATA = 64
const val DEFAULT_ARRAY_SIZE_KSN_DATA_LENGTH = 64
