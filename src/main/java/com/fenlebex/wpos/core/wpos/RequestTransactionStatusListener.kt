/*
 * Turns the result of a transaction status query for a chip payment into the value that resumes a
 * suspended caller, and records approval and error state on the shared ChipProcessWork. Every
 * callback first increments REVERSE_INTENT. While that counter stays below MAX_INTENT, timeouts,
 * unusable status bodies and error responses call requestTransactionStatus again with the same
 * arguments and continuation, so the attempt that ends the chain resumes the original caller. A
 * usable status resumes with the response data. Exhausted retries and unclassified failures set
 * typeTransactionError and resume with null.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos.util.WposUtils

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

import retrofit2.Response

class RequestTransactionStatusListener(
    private val chipProcessWork: ChipProcessWork,
    private val tlv: String,
    private val ksnTransaction: String,
    private val controlNumber: String,
    private val continuation: Continuation<TransactionResponse?>
) : TransactionsService.TransactionsStatusServiceListener {
    override fun onFailure(t: Throwable) {
        // The counter rises before the failure is classified, so every failure uses up one
        // attempt. For example, with the counter at 2 and MAX_INTENT at 3, this timeout raises it
        // to 3 and takes the else branch instead of retrying.
        chipProcessWork.REVERSE_INTENT += 1
        when (t) {
            is SocketTimeoutException -> {
                if (chipProcessWork.REVERSE_INTENT < chipProcessWork.MAX_INTENT) {
                    // The same continuation is handed on, so the later attempt's listener resumes
                    // the caller that is still suspended.
                    chipProcessWork.requestTransactionStatus(
                        tlv,
                        ksnTransaction,
                        controlNumber,
                        continuation
                    )
                } else {
                    chipProcessWork.typeTransactionError = TypeTransactionError.ERR_SERVER_TIMEOUT
                    chipProcessWork.isApprovedTransaction = false
                    continuation.resume(null)
                }
            }
            is UnknownHostException, is ConnectException -> {
                // An unreachable host or a refused connection shows the no-internet screen and
                // resumes with null, without retrying.
                chipProcessWork.isApprovedTransaction = false
                chipProcessWork.showNoInternetScreen()
                continuation.resume(null)
            }
            else -> {
                // Any other throwable is reported as an operation in progress, not as a timeout.
                chipProcessWork.typeTransactionError =
                    TypeTransactionError.ERR_OPERATION_IN_PROGRESS
                chipProcessWork.isApprovedTransaction = false
                continuation.resume(null)
            }
        }
    }

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        chipProcessWork.REVERSE_INTENT += 1
        // Safe calls make a missing body, data or transaction yield null, so none of the codes
        // below can match.
        val responseCode = response.body()?.data?.transaction?.responseCode
        val transStatus = response.body()?.data?.transaction?.transStatus
        // Status R with one of these codes is reported as a host-to-host timeout
        if ((responseCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == TransStatus.R.name) {
            // This branch is marked not approved, yet it is still reported to the listener as
            // ProcessOnlineSuccess and resumed with the data, not null. The !! holds because a
            // matching code could only have been read from non-null data.
            chipProcessWork.isApprovedTransaction = false
            chipProcessWork.chipProcessResultStateListener.onChipProcessResult(
                ChipProcessWork.ChipProcessResultState.ProcessOnlineSuccess(response.body()?.data!!, chipProcessWork.authNIP)
            )
            chipProcessWork.typeTransactionError = TypeTransactionError.TIMEOUT_HOST_TO_HOST
            continuation.resume(response.body()?.data)
        } else {
            // This check decides whether to resume with the data or to query the status again.
            val isValidTransStatus = WposUtils.isValidTransStatus(response.body()?.data)
            if (isValidTransStatus) {
                // A valid body with a null transStatus skips the listener and the approval flags,
                // but still resumes with the data.
                if (transStatus != null) {
                    val transStatusValue =
                        TransStatus.fromString(response.body()?.data?.transaction?.transStatus ?: "")
                    chipProcessWork.chipProcessResultStateListener.onChipProcessResult(
                        ChipProcessWork.ChipProcessResultState.ProcessOnlineSuccess(
                            response.body()?.data!!,
                            chipProcessWork.authNIP
                        )
                    )
                    when (transStatusValue) {
                        // A, NC and C count as approved and clear any earlier pinpadError; every
                        // other status is marked declined.
                        TransStatus.A, TransStatus.NC, TransStatus.C -> {
                            chipProcessWork.isApprovedTransaction = true
                            chipProcessWork.pinpadError = null
                        }
                        else -> {
                            chipProcessWork.isApprovedTransaction = false
                            chipProcessWork.typeTransactionError =
                                TypeTransactionError.TRX_DECLINED
                        }
                    }
                }
                continuation.resume(response.body()?.data)
            } else {
                // An unusable status is queried again with the same arguments until the attempt
                // limit is reached.
                if (chipProcessWork.REVERSE_INTENT < chipProcessWork.MAX_INTENT) {
                    chipProcessWork.requestTransactionStatus(
                        tlv,
                        ksnTransaction,
                        controlNumber,
                        continuation
                    )
                } else {
                    chipProcessWork.typeTransactionError =
                        TypeTransactionError.ERR_OPERATION_IN_PROGRESS
                    chipProcessWork.isApprovedTransaction = false
                    continuation.resume(null)
                }
            }
        }
    }

    override fun onError(error: ErrorResponse) {
        chipProcessWork.REVERSE_INTENT += 1
        // Error responses are always retried while attempts remain, whatever their content.
        if (chipProcessWork.REVERSE_INTENT < chipProcessWork.MAX_INTENT) {
            chipProcessWork.requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
        } else {
            chipProcessWork.typeTransactionError = TypeTransactionError.ERR_OPERATION_IN_PROGRESS
            chipProcessWork.isApprovedTransaction = false
            continuation.resume(null)
        }
    }
}
