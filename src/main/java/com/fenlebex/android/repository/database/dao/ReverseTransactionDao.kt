package com.fenlebex.android.repository.database.dao

import androidx.room.Dao
import androidx.room.Query
import com.fenlebex.android.repository.database.entities.ReverseTransactionEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Room 2.6.1 cannot read the Kotlin 2.2 metadata of Continuation, so the Room methods are
// blocking and the suspend wrappers move them off the calling thread.
@Dao
abstract class ReverseTransactionDao {
    @Query("SELECT * FROM reverse_transaction ORDER BY rowid")
    protected abstract fun getAllBlocking(): List<ReverseTransactionEntity>

    suspend fun getAll(): List<ReverseTransactionEntity> = withContext(Dispatchers.IO) { getAllBlocking() }
}
