/*
 * Looks up the bank data for a card's BIN, storing it in the shared ref and suspending until the
 * service listener resumes. The vale support and popup results come back through the two boolean
 * refs.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref

internal suspend fun displayPanLookup(
    pan: String?,
    response: Ref.ObjectRef<BinesResponse?>,
    work: ContactlessProcessWork,
    merchantSupportValeCard: Ref.BooleanRef,
    showValerasPopup: Ref.BooleanRef
) {
    // A null PAN makes no call and leaves response unchanged.
    pan ?: return
    // Only PANs longer than 8 characters are looked up. For example, "123456789012" gives the bin
    // "12345678", while a PAN of 8 or fewer characters is skipped.
    if(pan.length > 8){
        // Consulta los datos bancarios con los primeros 8 dígitos (BIN) del PAN
        val bin = pan.substring(0, 8)
        response.element = suspendCoroutine<BinesResponse?> { continuation ->
            bin?.let {
                TransactionsServiceImpl.INSTANCE.getBankData(
                    work.storeConfig.jwt,
                    work.storeConfig.storeId,
                    work.storeConfig.storeBranchId,
                    it,
                    BankDataResponseListener(work, continuation, merchantSupportValeCard,showValerasPopup)
                )
            } ?: continuation.resume(null)
        }
    }

}
