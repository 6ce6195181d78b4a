/*
 * Suspends the caller until the financial-transaction request reports back, then returns the
 * response, or null. ProcessOnlineListener owns the continuation and must
 * resume it exactly once, since suspendCoroutine throws if it is resumed twice.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.TransactionResponse
import kotlin.coroutines.suspendCoroutine

suspend fun ContactlessProcessWork.processOnlineRequest(
    encryptedTlv: String, ksnTransaction: String
): TransactionResponse? {
    return suspendCoroutine {
        doFinancialTransaction(
            tlv = encryptedTlv,
            ksnTransaction = ksnTransaction,
            controlNumber = transactionControlNumber,
            listenerPost = ProcessOnlineListener(
                work = this,
                encryptedTlv = encryptedTlv,
                ksnTransaction = ksnTransaction,
                continuation = it
            )
        )
    }

}
