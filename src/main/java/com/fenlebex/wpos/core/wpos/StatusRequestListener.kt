/*
 * Polls the transaction status after an online request, resubmitting the status query until the
 * host gives a final answer or the attempt limit runs out. Each callback increments REVERSE_INTENT
 * on ContactlessProcessWork and compares it with MAX_INTENT, so one counter spans every retry of
 * the chain. Retries pass the same continuation back to requestTransactionStatus, so the original
 * caller stays suspended throughout and is resumed by whichever callback ends the polling.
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

class StatusRequestListener(
    private val work: ContactlessProcessWork,
    private val tlv: String,
    private val ksnTransaction: String,
    private val controlNumber: String,
    private val continuation: Continuation<TransactionResponse?>
 ) : TransactionsService.TransactionsStatusServiceListener {

     override fun onFailure(t: Throwable) {
         // The counter is bumped before branching, so with MAX_INTENT 3 and the counter at 0, the
         // third consecutive timeout stops retrying.
         work.REVERSE_INTENT++
         if (t is SocketTimeoutException) {
             if (work.REVERSE_INTENT < work.MAX_INTENT) {
                 work.requestTransactionStatus(
                     tlv = tlv, ksnTransaction = ksnTransaction,
                     controlNumber = controlNumber,
                    continuation = continuation
                 )
             } else {
                 // Only repeated socket timeouts end as a server-timeout error.
                 work.typeTransactionError = TypeTransactionError.ERR_SERVER_TIMEOUT
                 work.isApprovedTransaction = false
                 continuation.resume(null)
             }
         } else if (t is UnknownHostException || t is ConnectException) {
                 work.showNoInternetScreen()
                 work.isApprovedTransaction = false
                 continuation.resume(null)
         } else {
             // Any other throwable ends polling at once.
             work.typeTransactionError = TypeTransactionError.ERR_OPERATION_IN_PROGRESS
             work.isApprovedTransaction = false
             continuation.resume(null)
         }
     }

     override fun onSuccess(response: Response<Message<TransactionResponse>>) {
         // Every response counts as an attempt, including ones that turn out to be final.
         work.REVERSE_INTENT++
         val responseCode = response.body()?.data?.transaction?.responseCode
         val transStatus = response.body()?.data?.transaction?.transStatus

         // A rejected transaction with one of these codes means the host-to-host call timed out
         if ((responseCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == TransStatus.R.name) {
             work.isApprovedTransaction = false
             work.typeTransactionError = TypeTransactionError.TIMEOUT_HOST_TO_HOST

             work.contactlessProcessResultStateListener.onContactlessProcessResult(
                 ContactlessProcessWork.ContactlessProcessResultState.ProcessOnlineSuccess(
                     checkNotNull(response.body()?.data),
                     work.authNIP
                 )
             )
             continuation.resume(response.body()?.data)
         } else {
             // A false result means the status is not final yet and drives the polling branch
             // below.
             val isValidTransStatus = WposUtils.isValidTransStatus(response.body()?.data)
             if (isValidTransStatus) {

                 // A valid response without a status resumes with the data but leaves the approval
                 // flags and the result listener untouched.
                 if (transStatus != null) {
                     val parsedTransStatus = TransStatus.fromString(transStatus)
                     // The result listener is told before the flags below change, so during this
                     // call it sees their earlier values.
                     work.contactlessProcessResultStateListener.onContactlessProcessResult(
                         ContactlessProcessWork.ContactlessProcessResultState.ProcessOnlineSuccess(
                             checkNotNull(response.body()?.data),
                             work.authNIP
                         )
                     )
                     when (parsedTransStatus) {
                         TransStatus.A, TransStatus.NC, TransStatus.C -> {
                             work.isApprovedTransaction = true
                             work.pinpadError = null
                         }
                         else -> {
                             work.isApprovedTransaction = false
                             work.typeTransactionError = TypeTransactionError.TRX_DECLINED
                         }
                     }
                 }
                 continuation.resume(response.body()?.data)

             } else {
                 // Status not final yet: poll again until the attempt limit is reached
                 if (work.REVERSE_INTENT < work.MAX_INTENT) {
                     work.requestTransactionStatus(
                         tlv = tlv, ksnTransaction = ksnTransaction,
                         controlNumber = controlNumber,
                         continuation = continuation
                     )
                 } else {
                     // Running out of polls on unfinished statuses is reported as an operation
                     // still in progress, not as a timeout.
                     work.typeTransactionError = TypeTransactionError.ERR_OPERATION_IN_PROGRESS
                     work.isApprovedTransaction = false
                     continuation.resume(null)
                 }
             }
         }
     }

     override fun onError(error: ErrorResponse) {
         // Any error response is retried the same way until the limit, without looking at its
         // status code.
         work.REVERSE_INTENT++
         if (work.REVERSE_INTENT < work.MAX_INTENT) {
             work.requestTransactionStatus(
                 tlv = tlv, ksnTransaction = ksnTransaction,
                 controlNumber = controlNumber,
                continuation = continuation
             )
         } else {
             work.typeTransactionError = TypeTransactionError.ERR_OPERATION_IN_PROGRESS
             work.isApprovedTransaction = false
             continuation.resume(null)
         }
     }
 }
