/*
 * Looks up bank data for the first eight digits of a card number and suspends until the lookup
 * answers, writing the result and flags into the caller's holders. A null card number skips the
 * request and yields null.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

internal suspend fun ChipProcessWork.requestBinesData(
    pan: String?,
    response: Ref.ObjectRef<BinesResponse?>,
    merchantSupportValeCard: Ref.BooleanRef,
    showValerasPopup: Ref.BooleanRef,
    has3Msi: Ref.BooleanRef,
    has6Msi: Ref.BooleanRef,
    has9Msi: Ref.BooleanRef,
    has12Msi: Ref.BooleanRef,
    has18Msi: Ref.BooleanRef,
    has24Msi: Ref.BooleanRef,
) {
    // A non-null pan shorter than eight characters makes substring throw before any request; for
    // example, 1234567890123456 gives bin 12345678.
    val bin = pan?.substring(0, 8)
    // The log gets an empty bin when pan is null.
    transactionLogEntity.bin = bin ?: ""
    // The coroutine resumes exactly once: through the listener's callback when a bin exists, or at
    // once with null when it does not.
    response.element = suspendCoroutine { continuation ->
        bin?.let {
            // On success the listener writes the vale and MSI flags before resuming, so they are
            // set by the time this assignment completes.
            TransactionsServiceImpl.INSTANCE.getBankData(
                storeJWT = storeConfig.jwt,
                storeId = storeConfig.storeId,
                branchId = storeConfig.storeBranchId,
                bin = it,
                listener = BankDataListener(
                    this,
                    continuation,
                    merchantSupportValeCard,
                    showValerasPopup,
                    has3Msi,
                    has6Msi,
                    has9Msi,
                    has12Msi,
                    has18Msi,
                    has24Msi
                )
            )
        } ?: continuation.resume(null)
    }
}
