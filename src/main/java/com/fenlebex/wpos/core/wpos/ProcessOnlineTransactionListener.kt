/*
 * Receives the online authorization result for a chip transaction and records the outcome in the
 * shared ChipProcessWork before resuming the coroutine started by processOnline. A successful
 * reply sets the approval flag and error type from the transaction status and codes, notifies the
 * result listener, and then resumes with the data. API errors set only the error type and resume
 * with null. Transport failures go to ChipProcessWork.onFailureFinancialTransaction together with
 * the encrypted TLV and KSN this listener keeps for that purpose.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import retrofit2.Response
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ProcessOnlineTransactionListener(
    private val chipProcessWork: ChipProcessWork,
    private val encryptedTlv: String,
    private val ksnTransaction: String,
    private val continuation: Continuation<TransactionResponse?>
) : TransactionsService.TransactionsPostServiceListener {

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        val responseCode = response.body()?.data?.transaction?.responseCode
        val transStatus = response.body()?.data?.transaction?.transStatus
        if (transStatus != null) {
            val transStatusEnum = TransStatus.fromString(transStatus)
                // The timeout check runs before the status checks, so status R with response code
                // 91 is recorded as a host-to-host timeout rather than reaching the generic
                // decline branch.
                when {
                    // A rejected status with one of these codes means the host-to-host call timed out
                    ((responseCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == TransStatus.R.name) -> {
                        chipProcessWork.typeTransactionError = TypeTransactionError.TIMEOUT_HOST_TO_HOST
                        chipProcessWork.isApprovedTransaction = false
                    }

                    // Statuses A, NC and C all count as approved and clear any pinpad error left
                    // from earlier.
                    transStatusEnum == TransStatus.A || transStatusEnum == TransStatus.NC || transStatusEnum == TransStatus.C -> {
                        chipProcessWork.isApprovedTransaction = true
                        chipProcessWork.pinpadError = null
                    }
                    else -> {
                        chipProcessWork.isApprovedTransaction = false
                        chipProcessWork.typeTransactionError = TypeTransactionError.TRX_DECLINED
                    }
                }
        } else {
            // A reply that carries no transaction status is treated as a decline.
            chipProcessWork.isApprovedTransaction = false
            chipProcessWork.typeTransactionError = TypeTransactionError.TRX_DECLINED
        }
        // The listener is notified before the continuation resumes, so it sees the flags set
        // above.
        chipProcessWork.chipProcessResultStateListener.onChipProcessResult(
            ChipProcessWork.ChipProcessResultState.ProcessOnlineSuccess(
                response.body()?.data!!,
                chipProcessWork.authNIP
            )
        )
        continuation.resume(response.body()?.data)
    }

    override fun onError(error: ErrorResponse) {
        // Only a 400 naming that exact exception maps to the specific decline; every other status
        // or exception becomes UNKNOWN.
        if (error.statusCode == 400) {
            if (error.exception == "ValeCardNotSupportedByMccStoreBranchException")
                chipProcessWork.typeTransactionError = TypeTransactionError.VALERA_DECLINED_EXCEPTION
            else
                chipProcessWork.typeTransactionError = TypeTransactionError.UNKNOWN
        } else
            chipProcessWork.typeTransactionError = TypeTransactionError.UNKNOWN
        continuation.resume(null)
    }

    override fun onFailure(t: Throwable) {
        // The continuation is handed over, so completing it after a transport failure is left to
        // ChipProcessWork.
        chipProcessWork.onFailureFinancialTransaction(encryptedTlv, ksnTransaction, chipProcessWork.transactionControlNumber, continuation, t)
    }

}
