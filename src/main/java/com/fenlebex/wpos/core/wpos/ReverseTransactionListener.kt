/*
 * Connects the reversal POST callbacks to a suspended coroutine. Success resumes with the response
 * data, while failure and error resume with null.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Response

class ReverseTransactionListener(private val continuation: Continuation<TransactionResponse?>,
                                  private val work: ContactlessProcessWork
) : TransactionsService.TransactionsPostServiceListener {
    override fun onFailure(t: Throwable) {
        continuation.resume(null)
    }

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        continuation.resume(response.body()?.data)
        // The stored reversal is deleted after success and after a server error. It is kept after
        // onFailure, when no response arrived.
        work.deleteReverseTrx()
    }

    override fun onError(error: ErrorResponse) {
        continuation.resume(null)
        work.deleteReverseTrx()
    }
}
