/*
 * Reads and replaces the one stored store user.
 */
package com.fenlebex.android.repository.database.repository

import com.fenlebex.android.repository.database.dao.StoreUserDao
import com.fenlebex.android.repository.database.entities.StoreUser
import javax.inject.Inject

class StoreUserRepository @Inject constructor(private val storeUserDao: StoreUserDao) {
    /**
     * Null until a store user is first saved.
     */
    suspend fun getStoreUser(): StoreUser? = storeUserDao.get()

    /**
     * With the default id 1 and REPLACE, saving overwrites the one stored user, tokens included.
     */
    suspend fun insertStoreUser(storeUser: StoreUser) = storeUserDao.insert(storeUser)
}
