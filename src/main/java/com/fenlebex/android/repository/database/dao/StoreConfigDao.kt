package com.fenlebex.android.repository.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenlebex.android.repository.database.entities.StoreConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Room 2.6.1 cannot read the Kotlin 2.2 metadata of Continuation, so the Room methods are
// blocking and the suspend wrappers move them off the calling thread.
@Dao
abstract class StoreConfigDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertBlocking(storeConfig: StoreConfig)

    @Query("SELECT * FROM store_config LIMIT 1")
    protected abstract fun getBlocking(): StoreConfig?

    suspend fun insert(storeConfig: StoreConfig) = withContext(Dispatchers.IO) { insertBlocking(storeConfig) }

    suspend fun get(): StoreConfig? = withContext(Dispatchers.IO) { getBlocking() }
}
