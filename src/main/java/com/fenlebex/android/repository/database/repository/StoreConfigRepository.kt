/*
 * Reads and replaces the one stored store config, and its MSI settings.
 */
package com.fenlebex.android.repository.database.repository

import com.fenlebex.android.repository.database.dao.StoreConfigDao
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig
import javax.inject.Inject

class StoreConfigRepository @Inject constructor(private val storeConfigDao: StoreConfigDao) {
    suspend fun getStoreConfig(): StoreConfig? = storeConfigDao.get()

    /**
     * Null when no config row has been saved yet; otherwise the embedded MSI flags of that single
     * row.
     */
    suspend fun getMsiConfig(): MsiConfig? = getStoreConfig()?.msiConfig

    /**
     * With the default id 1 and REPLACE, each insert overwrites the previous config.
     */
    suspend fun insertStoreConfig(storeConfig: StoreConfig) = storeConfigDao.insert(storeConfig)
}
