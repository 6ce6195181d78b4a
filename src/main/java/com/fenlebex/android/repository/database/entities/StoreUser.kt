/*
 * The one store whose credentials this terminal uses; a single row, replaced on each save.
 */
package com.fenlebex.android.repository.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "store_user")
data class StoreUser(
    val storeId: Long,
    val storeBranchId: Long,
    val storeApiKey: String,
    val jwt: String? = null,
    val refreshToken: String? = null,
    @PrimaryKey val id: Int = 1,
)
