/*
 * Bundles a terminal's store ids, tokens and MSI settings; pinpad mode defaults to false when
 * omitted.
 */
package com.fenlebex.wpos.io

import com.fenlebex.android.repository.database.entities.MsiConfig

data class StoreConfig(
    val storeId: Long,
    val storeBranchId: Long,
    val terminalId: String,
    val jwt: String,
    val isMsiEnable: Boolean,
    val refreshToken: String,
    val msiConfig: MsiConfig?,
    val pinpadMode: Boolean = false,
)
