/*
 * Saves store credentials and MSI installment settings to the local database, and reads the stored
 * store user back. The repositories come from a Hilt entry point. The class is a process-wide
 * singleton built from the application context.
 */
package com.fenlebex.wpos.core

import android.content.Context
import com.fenlebex.android.repository.database.entities.MsiConfig
import com.fenlebex.android.repository.database.entities.StoreConfig
import com.fenlebex.android.repository.database.entities.StoreUser
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class FenlebexDataStore private constructor(private val context: Context) {
    /**
     * The repositories are resolved from the application's Hilt SingletonComponent through the
     * entry point below, so this class needs no injection itself but requires Hilt to be set up.
     */
    private val dependencies = EntryPointAccessors
        .fromApplication(context, FenlebexDataDependencies::class.java)
    private val storeUserRepository = dependencies.storeUserRepository()
    private val storeConfigRepository = dependencies.storeConfigRepository()

    suspend fun saveCredentials(storeId: Long, storeBranchId: Long, apikey: String) {
        val storeUser = StoreUser(
            storeId = storeId,
            storeBranchId = storeBranchId,
            storeApiKey = apikey
        )
        storeUserRepository.insertStoreUser(storeUser)
    }

    // Tips are enabled only when no MSI installment option is enabled.
    suspend fun saveMsiConfig(msiConfig: MsiConfig?) {
        // True if any of the five installment terms is on; a null config gives false. For example,
        // only the 6-month flag set means MSI on and tips off.
        val isMsiEnable = msiConfig?.run {
            is3MonthsEnable || is6MonthsEnable || is9MonthsEnable || is12MonthsEnable || is18MonthsEnable
        } ?: false
        // The first two arguments are always opposites. A null config is replaced by an all-false
        // MsiConfig, so the stored row never holds a null installment config.
        val data = StoreConfig(
            isMsiEnable,
            !isMsiEnable,
            null,
            null,
            null,
            null,
            msiConfig ?: MsiConfig(
                is3MonthsEnable = false,
                is6MonthsEnable = false,
                is9MonthsEnable = false,
                is12MonthsEnable = false,
                is18MonthsEnable = false,
            )
        )
        storeConfigRepository.insertStoreConfig(data)
    }

    suspend fun getStoreUser(): StoreUser? = storeUserRepository.getStoreUser()

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface FenlebexDataDependencies {
        fun storeUserRepository(): StoreUserRepository
        fun storeConfigRepository(): StoreConfigRepository
    }

    companion object {
        @Volatile
        private var instance: FenlebexDataStore? = null

        fun getInstance(context: Context): FenlebexDataStore = instance ?: synchronized(this) {
            instance ?: FenlebexDataStore(context.applicationContext).also {
                instance = it
            }
        }
    }
}
