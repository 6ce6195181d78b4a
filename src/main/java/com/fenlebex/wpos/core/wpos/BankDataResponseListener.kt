/*
 * Connects the BIN bank-data service callbacks to a suspended coroutine. From the response it
 * decides whether the card is a vale card and whether the vale popup should show. Failures and
 * errors save an UNKNOWN log and resume with null.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.android.repository.logs.MovementType
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import retrofit2.Response

class BankDataResponseListener(
    private val work: ContactlessProcessWork,
    private val continuation: Continuation<BinesResponse?>,
    private val merchantSupportValeCard: Ref.BooleanRef,
    private val showValerasPopup: Ref.BooleanRef
) : TransactionsService.TransactionsBankDataServiceListener {
    override fun onFailure(t: Throwable) {
        work.saveLogs(MovementType.UNKNOWN)
        continuation.resume(null)
    }

    override fun onSuccess(response: Response<Message<BinesResponse>>) {
        // isValeraCard is only raised here, never cleared, so a true value already on work stays
        // true.
        if (response.body()?.data?.isVale == true) {
            work.isValeraCard = response.body()?.data?.isVale ?: false
        }
        // A missing body, data or field counts as no merchant support.
        merchantSupportValeCard.element = response.body()?.data?.merchantSupportValeCard ?: false
        // Example: vale with support shows the popup; vale without support sets
        // VALERA_BIN_SERVICE_EXCEPTION and closes the reader; a non-vale card shows no popup.
        if (work.isValeraCard) {
            if (merchantSupportValeCard.element) {
                showValerasPopup.element = true;
            } else {
                work.typeTransactionError =
                    TypeTransactionError.VALERA_BIN_SERVICE_EXCEPTION;
                work.closeCardReader();
                showValerasPopup.element = false
            }
        } else {
            showValerasPopup.element = false
        }
        // The data is resumed even in the rejected case, so the rejection reaches the caller only
        // through work.
        continuation.resume(response.body()?.data)
    }

    override fun onError(error: ErrorResponse) {
        work.saveLogs(MovementType.UNKNOWN)
        continuation.resume(null)
    }
}
