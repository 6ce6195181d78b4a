/*
 * One transaction's outcome as logged: amount, card facts, status and movement.
 */
package com.fenlebex.android.repository.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "transaction_log")
data class TransactionLogEntity(
    @PrimaryKey val id: String,
    val amount: String,
    val date: Long,
    var bin: String,
    var lastFourDigits: String,
    var transType: String,
    var movementType: String,
    val transactionControlNumber: String,
    var authCode: String,
)
