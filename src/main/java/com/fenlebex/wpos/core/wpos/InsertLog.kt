/*
 * Saves the ChipProcessWork's transaction log entity and then its log entity, each through its own
 * DAO, suspending on each insert in turn.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.android.repository.database.dao.LogDao
import com.fenlebex.android.repository.database.dao.TransactionLogDao

internal suspend fun insertLog(
    transactionLogDao: TransactionLogDao,
    chipProcessWork: ChipProcessWork,
    logDao: LogDao
) {
    transactionLogDao.insert(chipProcessWork.transactionLogEntity)
    logDao.insert(chipProcessWork.logEntity)
}

/*
 * Writes the work's transaction log entry first and then its general log entry, one DAO insert
 * after the other.
 */
internal suspend fun insertLog(
    transactionLogDao: TransactionLogDao,
    work: ContactlessProcessWork,
    logDao: LogDao
) {
    transactionLogDao.insert(work.transactionLogEntity)
    logDao.insert(work.logEntity)
}
