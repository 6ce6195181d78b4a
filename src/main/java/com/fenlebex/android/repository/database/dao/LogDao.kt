package com.fenlebex.android.repository.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import com.fenlebex.android.repository.database.entities.LogEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Room 2.6.1 cannot read the Kotlin 2.2 metadata of Continuation, so the Room methods are
// blocking and the suspend wrappers move them off the calling thread.
@Dao
abstract class LogDao {
    // REPLACE: one transaction may be logged again under the same control number.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertBlocking(entity: LogEntity)

    suspend fun insert(entity: LogEntity) = withContext(Dispatchers.IO) { insertBlocking(entity) }
}
