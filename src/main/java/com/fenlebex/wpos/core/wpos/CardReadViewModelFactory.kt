/*
 * A function object that builds a CardReadViewModel from thirteen inputs, forwarding each argument
 * unchanged in constructor order. Because it is typed as a plain function, it can be passed
 * wherever such a builder is expected.
 */
package com.fenlebex.wpos.core.wpos

import android.app.Activity
import android.app.Application
import com.fenlebex.android.repository.data.repository.RefundRepository
import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.android.repository.database.repository.ReverseTransactionRepository
import com.fenlebex.android.repository.logs.repository.LogsRepository
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.wpos.io.StoreConfig
import java.math.BigDecimal

internal object CardReadViewModelFactory : ((Application, Activity, StoreConfig, BigDecimal, BigDecimal, String?, String?, FenlebexDatabase, LogsRepository, ReverseTransactionRepository, Int?, RefundRepository, TerminalTransactionType) -> CardReadViewModel) {
    /**
     * Arguments are forwarded by position, so their order must match the constructor. amount and
     * tipAmount are both BigDecimal, and reference and description are both String?, so swapping
     * either pair would still compile.
     */
    override fun invoke(
        app: Application,
        activity: Activity,
        storeConfig: StoreConfig,
        amount: BigDecimal,
        tipAmount: BigDecimal,
        reference: String?,
        description: String?,
        database: FenlebexDatabase,
        logsRepository: LogsRepository,
        reverseTransactionRepository: ReverseTransactionRepository,
        voucherId: Int?,
        refundRepository: RefundRepository,
        transactionType: TerminalTransactionType,
    ): CardReadViewModel = CardReadViewModel(
        app,
        activity,
        storeConfig,
        amount,
        tipAmount,
        reference,
        description,
        database,
        logsRepository,
        reverseTransactionRepository,
        voucherId,
        refundRepository,
        transactionType,
    )

}
