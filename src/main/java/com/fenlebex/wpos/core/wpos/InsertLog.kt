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
