/*
 * The terminal's settings as the cancellation and signature screens read them. They are the
 * stored store config row (its MSI flag), the only place those settings are saved.
 */
package com.fenlebex.android.repository.database.repository

import com.fenlebex.android.repository.database.dao.StoreConfigDao
import com.fenlebex.android.repository.database.entities.StoreConfig
import javax.inject.Inject

class TerminalConfigRepository @Inject constructor(private val storeConfigDao: StoreConfigDao) {
    suspend fun getTerminalConfig(): StoreConfig? = storeConfigDao.get()
}
