/*
 * Reads the stored transactions waiting to be reversed, oldest first.
 */
package com.fenlebex.android.repository.database.repository

import com.fenlebex.android.repository.database.dao.ReverseTransactionDao
import com.fenlebex.android.repository.database.entities.ReverseTransactionEntity
import javax.inject.Inject

class ReverseTransactionRepository @Inject constructor(
    private val reverseTransactionDao: ReverseTransactionDao
) {
    suspend fun getReverseTransaction(): List<ReverseTransactionEntity?> = reverseTransactionDao.getAll()
}
