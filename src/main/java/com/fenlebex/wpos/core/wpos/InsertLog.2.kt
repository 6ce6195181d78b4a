/*
 * Writes the work's transaction log entry first and then its general log entry, one DAO insert
 * after the other.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.android.repository.database.dao.LogDao
import com.fenlebex.android.repository.database.dao.TransactionLogDao

internal suspend fun insertLog(
    transactionLogDao: TransactionLogDao,
    work: ContactlessProcessWork,
    logDao: LogDao
) {
    transactionLogDao.insert(work.transactionLogEntity)
    logDao.insert(work.logEntity)
}
