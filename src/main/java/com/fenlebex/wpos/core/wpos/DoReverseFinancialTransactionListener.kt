/*
 * Turns a reverse-transaction callback into the value a suspended coroutine waits for: a
 * successful reply resumes it with the body's data, while an API error or any failure other than a
 * missing host resumes it with null.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class DoReverseFinancialTransactionListener(
    private val chipProcessWork: ChipProcessWork,
    private val continuation: Continuation<TransactionResponse?>
) : TransactionsService.TransactionsPostServiceListener {

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        // A reply without a body also yields null, so the caller cannot tell it apart from an
        // error.
        val result = response.body()?.data
        continuation.resume(result)
    }

    override fun onError(error: ErrorResponse) {
        continuation.resume(null)
    }

    override fun onFailure(t: Throwable) {
        // No connection: show the offline screen without resuming the continuation
        if (t is UnknownHostException)
            return chipProcessWork.showNoInternetScreen()
        continuation.resume(null)
    }
}
