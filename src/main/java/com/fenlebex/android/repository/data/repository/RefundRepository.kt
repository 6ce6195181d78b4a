/*
 * Asks the backend for the transactions that can still be refunded, one page at a time.
 */
package com.fenlebex.android.repository.data.repository

import com.fenlebex.android.repository.domain.StoreData
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.pagination.PageRequest
import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Response
import javax.inject.Inject
import kotlin.coroutines.resume

/**
 * The ids in StoreData are text and must parse as Long; a non-numeric storeId or storeBranchId
 * throws NumberFormatException out of the call before any request is made.
 */
class RefundRepository @Inject constructor() {

    private val transactionsService: TransactionsService = TransactionsServiceImpl.INSTANCE

    /** The page, or the failure: an error status, a transport failure or an answer without data. */
    suspend fun getRemoteRefundableTransactions(
        storeData: StoreData,
        transactionRefund: TransactionRefund,
        pageRequest: PageRequest
    ): Result<PageResponse<Transaction>> = suspendCancellableCoroutine { continuation ->
        transactionsService.getRefundableTransactions(
            storeData.jwt,
            storeData.storeId.toLong(),
            storeData.storeBranchId.toLong(),
            transactionRefund,
            pageRequest,
            object : TransactionsService.TransactionsRefundableServiceListener {
                // A 2xx answer lands here; a missing body and a null data field both become a
                // failure rather than an empty page, so a success always carries a page.
                override fun onSuccess(response: Response<Message<PageResponse<Transaction>>>) {
                    val page = response.body()?.data
                    continuation.resume(
                        if (page != null) Result.success(page)
                        else Result.failure(IllegalStateException("Empty refundable transactions answer"))
                    )
                }

                // A non-2xx status: the failure's message joins the status code and the backend
                // message, for example "404 Not found".
                override fun onError(error: ErrorResponse) {
                    continuation.resume(
                        Result.failure(IllegalStateException("${error.statusCode} ${error.message}"))
                    )
                }

                // A transport failure passes its own exception through unchanged, so the caller
                // can tell it from the two IllegalStateException cases.
                override fun onFailure(t: Throwable) {
                    continuation.resume(Result.failure(t))
                }
            }
        )
    }
}
