/*
 * The app's one Room database: log rows, store user and config, pending reversals.
 */
package com.fenlebex.android.repository.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.fenlebex.android.repository.database.dao.LogDao
import com.fenlebex.android.repository.database.dao.ReverseTransactionDao
import com.fenlebex.android.repository.database.dao.StoreConfigDao
import com.fenlebex.android.repository.database.dao.StoreUserDao
import com.fenlebex.android.repository.database.dao.TransactionLogDao
import com.fenlebex.android.repository.database.entities.LogEntity
import com.fenlebex.android.repository.database.entities.ReverseTransactionEntity
import com.fenlebex.android.repository.database.entities.StoreConfig
import com.fenlebex.android.repository.database.entities.StoreUser
import com.fenlebex.android.repository.database.entities.TransactionLogEntity

/**
 * Version 1 and the builder registers no migrations, so changing any entity needs a version bump
 * and a migration or Room refuses to open the file; exportSchema false writes no schema JSON.
 */
@Database(
    entities = [LogEntity::class, TransactionLogEntity::class, StoreUser::class, StoreConfig::class,
        ReverseTransactionEntity::class],
    version = 1,
    exportSchema = false
)
abstract class FenlebexDatabase : RoomDatabase() {
    abstract fun logDao(): LogDao
    abstract fun transactionLogDao(): TransactionLogDao
    abstract fun storeUserDao(): StoreUserDao
    abstract fun storeConfigDao(): StoreConfigDao
    abstract fun reverseTransactionDao(): ReverseTransactionDao

    companion object {
        /**
         * Renaming the file opens a new empty database and leaves the old rows behind.
         */
        private const val DATABASE_NAME = "fenlebex.db"

        /**
         * Volatile lets a thread reading outside the lock see an instance another thread built.
         */
        @Volatile
        private var INSTANCE: FenlebexDatabase? = null

        /**
         * The fast path skips the lock once the instance exists. The second check inside
         * synchronized stops two racing first callers from each building a database.
         * applicationContext keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): FenlebexDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(
                context.applicationContext, FenlebexDatabase::class.java, DATABASE_NAME
            ).build().also { INSTANCE = it }
        }
    }
}
