package com.fenlebex.android.repository.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.fenlebex.android.repository.database.entities.StoreUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Room 2.6.1 cannot read the Kotlin 2.2 metadata of Continuation, so the Room methods are
// blocking and the suspend wrappers move them off the calling thread.
@Dao
abstract class StoreUserDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract fun insertBlocking(storeUser: StoreUser)

    @Query("SELECT * FROM store_user LIMIT 1")
    protected abstract fun getBlocking(): StoreUser?

    suspend fun insert(storeUser: StoreUser) = withContext(Dispatchers.IO) { insertBlocking(storeUser) }

    suspend fun get(): StoreUser? = withContext(Dispatchers.IO) { getBlocking() }
}
