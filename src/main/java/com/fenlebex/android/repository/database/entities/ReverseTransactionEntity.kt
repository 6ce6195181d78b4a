/*
 * A financial transaction waiting to be reversed, kept as its JSON; reverseType, once set, is
 * sent with it.
 */
package com.fenlebex.android.repository.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.fenlebex.repository.io.transaction.FinancialTransaction

@Entity(tableName = "reverse_transaction")
data class ReverseTransactionEntity(
    @PrimaryKey val controlNumber: String,
    val financialTransaction: String,
    var reverseType: String?,
) {
    fun reverseTrxToFinancialTrx(): FinancialTransaction {
        val transaction = jacksonObjectMapper().readValue(financialTransaction, FinancialTransaction::class.java)
        return transaction.copy(reverseType = reverseType ?: transaction.reverseType)
    }
}
