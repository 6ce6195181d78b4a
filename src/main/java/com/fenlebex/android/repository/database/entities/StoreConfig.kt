/*
 * The store's terminal settings (MSI installments, tips, pinpad); a single row, replaced on each save.
 */
package com.fenlebex.android.repository.database.entities

import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "store_config")
data class StoreConfig(
    val isMsiEnable: Boolean,
    val isTipEnable: Boolean,
    val isPinpadEnable: Boolean?,
    val terminalId: String?,
    val storeId: Long?,
    val storeBranchId: Long?,
    @Embedded val msiConfig: MsiConfig,
    @PrimaryKey val id: Int = 1,
)
