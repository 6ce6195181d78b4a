/*
 * Suspends the caller until the financial-transaction request reports back, then stores the
 * response, or null, in the given holder. ProcessOnlineListener owns the continuation and must
 * resume it exactly once, since suspendCoroutine throws if it is resumed twice.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.TransactionResponse
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

suspend fun ContactlessProcessWork.processOnlineCoroutine(
    encryptedTlv: String, ksnTransaction: String,
    transactionResponse: Ref.ObjectRef<TransactionResponse?>
) {
    transactionResponse.element = suspendCoroutine {
        doFinancialTransaction(
            encryptedTlv = encryptedTlv,
            ksn = ksnTransaction,
            transactionControlNumber = transactionControlNumber,
            listener = ProcessOnlineListener(
                work = this,
                encryptedTlv = encryptedTlv,
                ksnTransaction = ksnTransaction,
                continuation = it
            )
        )
    }

}
