/*
 * One transaction's log row: who and where it ran, and the name of the log file written for it.
 */
package com.fenlebex.android.repository.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "log")
data class LogEntity(
    @PrimaryKey val controlNumber: String,
    val deviceName: String,
    val versionOS: String,
    val versionApp: String,
    val typeApplication: String,
    var typeLog: String,
    val terminalId: String,
    val storeId: Long,
    val storeBranchId: Long,
    val userId: String,
    val uploaded: Boolean,
    var logName: String,
    val logPath: String,
    val date: Long,
)
