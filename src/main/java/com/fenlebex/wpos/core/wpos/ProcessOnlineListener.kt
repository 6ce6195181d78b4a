/*
 * Turns the callbacks of an online financial-transaction request into one resume of the suspended
 * caller, after recording the outcome on the shared ContactlessProcessWork. On success the status
 * and codes set isApprovedTransaction and typeTransactionError, the result listener is told, and
 * the continuation resumes with the response data. An error response sets only the error type and
 * resumes with null, while a failure is passed to the work object along with the continuation.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos.util.exception.ValeCardNotSupportedByMccStoreBranchException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import retrofit2.Response

class ProcessOnlineListener(
    private val work: ContactlessProcessWork,
    private val encryptedTlv: String,
    private val ksnTransaction: String,
    private val continuation: Continuation<TransactionResponse?>
) :
    TransactionsService.TransactionsPostServiceListener {

    /**
     * The continuation is handed on without being resumed here, so after a network failure, how
     * the caller resumes depends on onFailureFinancialTransaction.
     */
    override fun onFailure(t: Throwable) {
        work.onFailureFinancialTransaction(encryptedTlv,
            ksnTransaction,
            work.transactionControlNumber,continuation,t)
    }

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        val transStatus = response.body()?.data?.transaction?.transStatus
        val responseCode = response.body()?.data?.transaction?.responseCode
        // A missing status counts as a decline. A status that parses to A, NC or C approves and
        // clears pinpadError, and any other status declines, including a reject without the
        // timeout codes.
        if (transStatus != null) {
            val parsedTransStatus = TransStatus.fromString(transStatus)

            // A rejected transaction with one of these codes means the host-to-host call timed out
            if ((responseCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == TransStatus.R.name){
                work.isApprovedTransaction = false
                work.typeTransactionError = TypeTransactionError.TIMEOUT_HOST_TO_HOST
            } else if (parsedTransStatus == TransStatus.A || parsedTransStatus == TransStatus.NC || parsedTransStatus == TransStatus.C) {
                work.isApprovedTransaction = true
                work.pinpadError = null
            } else {
                work.isApprovedTransaction = false
                work.typeTransactionError = TypeTransactionError.TRX_DECLINED
            }
        } else {
            work.isApprovedTransaction = false
            work.typeTransactionError = TypeTransactionError.TRX_DECLINED
        }

        // checkNotNull throws IllegalStateException when the body or its data is null, and in that
        // case the continuation below is not resumed here.
        work.contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessWork.ContactlessProcessResultState.ProcessOnlineSuccess(
                checkNotNull(response.body()?.data),
                work.authNIP
            )
        )
        continuation.resume(response.body()?.data)

    }

    override fun onError(error: ErrorResponse) {
        // The server's exception text must equal that exception's toString, which is its class
        // name plus any message. isApprovedTransaction is left unchanged on this path.
        if (error.statusCode == 400 && error.exception == ValeCardNotSupportedByMccStoreBranchException().toString())
            work.typeTransactionError = TypeTransactionError.VALERA_DECLINED_EXCEPTION
        else
            work.typeTransactionError = TypeTransactionError.UNKNOWN
        continuation.resume(null)
    }

}
