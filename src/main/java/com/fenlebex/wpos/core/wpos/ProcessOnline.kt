/*
 * Suspends until the financial transaction call answers, sending the encrypted TLV and KSN with
 * the ChipProcessWork's control number, and returns the reply data, or null on an API error.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.TransactionResponse
import kotlin.coroutines.suspendCoroutine

internal suspend fun processOnline(
    chipProcessWork: ChipProcessWork,
    encryptedTlv: String,
    ksnTransaction: String,
): TransactionResponse? = suspendCoroutine { continuation ->
    chipProcessWork.doFinancialTransaction(
        encryptedTlv, ksnTransaction, chipProcessWork.transactionControlNumber,
        ProcessOnlineTransactionListener(
            chipProcessWork,
            encryptedTlv,
            ksnTransaction,
            continuation
        )
    )
}
