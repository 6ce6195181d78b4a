/*
 * Handles each answer to a transaction status request made after a magnetic stripe payment. It
 * either reports a result, asks again, or gives up. Every callback first increments
 * stripeWork.REVERSE_INTENT, so one shared counter limits retries across the success, failure and
 * error paths alike. Once the counter reaches MAX_INTENT, the attempt ends with a timeout outcome.
 * Final outcomes set isApprovedTransaction and pinpadError on the shared MagneticStripeWork,
 * refresh the payment screen when pinpadMode is on, and then hand a result state to the listener.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionEnablerFailureReason
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos.transaction.WposErrorCode
import com.fenlebex.wpos.util.WposUtils
import com.fenlebex.wpos6.model.TransactionResult

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import retrofit2.Response

/**
 * Keeps listener and financialTransaction so that each retry passes the same pair back to
 * stripeWork.requestTransactionStatus.
 */
internal class MagneticStripeRequestTransactionStatusListener(
    private val stripeWork: MagneticStripeWork,
    private val listener: MagneticStripeWork.MagneticStripeWorkListener,
    private val financialTransaction: FinancialTransaction

) : TransactionsService.TransactionsStatusServiceListener {

    override fun onSuccess(response: Response<Message<TransactionResponse>>) {

        // Counted before any branch, so a success whose status is not yet valid still uses up one
        // attempt.
        stripeWork.REVERSE_INTENT++

        val responseCode = response.body()?.data?.transaction?.responseCode
        val transStatusStr = response.body()?.data?.transaction?.transStatus ?: ""
        val transStatus = TransStatus.fromString(transStatusStr)

        // These codes count as a host timeout only when the status is also R; otherwise the
        // response falls through to the normal validity check. This path passes the processor on
        // to handleTimeoutToHost and does not call deleteReverseTrx.
        if ((responseCode == "92" || responseCode == "68" || responseCode == "91") && (transStatus == TransStatus.R)) {

            stripeWork.isApprovedTransaction = false
            stripeWork.pinpadError = TransactionEnablerFailureReason.TIMEOUT_TO_HOST.name
            // runBlocking holds the calling thread until handleTimeoutToHost completes.
            runBlocking {
                val transactionResponse = response.body()?.data
                val processor = transactionResponse?.processor
                stripeWork.handleTimeoutToHost(processor, listener)
            }

        } else {

            val isValidTransStatus = WposUtils.isValidTransStatus(response.body()?.data)
            if (isValidTransStatus) {
                // Called once the status is valid, whether or not the transaction was approved,
                // and before the listener is told.
                stripeWork.deleteReverseTrx()
                listener.magneticStripeResult(when (transStatus) {
                    // A, NC and C are the statuses treated as approved; any other valid status is
                    // reported as an error with a TIME_OUT reason.
                    TransStatus.A, TransStatus.NC, TransStatus.C -> {

                        stripeWork.isApprovedTransaction = true
                        stripeWork.pinpadError = null
                        // runBlocking makes the loading dialog and payment update finish before
                        // the result state is built and sent.
                        runBlocking {
                            if (stripeWork.storeConfig.pinpadMode) {
                                stripeWork.showLoadingDialogTpv()
                                stripeWork.updatePaymentTpv()
                            }
                        }

                        MagneticStripeWork.MagneticStripeResultState.TransactionResultState.SuccessTransactionStatus(response.body()?.data)
                    }

                    else -> {
                        stripeWork.pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
                        stripeWork.isApprovedTransaction = false
                        // The TIME_OUT reason is recorded both on stripeWork and in CardReadWork.
                        CardReadWork.transactionError = TransactionEnablerFailureReason.TIME_OUT.name
                        runBlocking {
                            if (stripeWork.storeConfig.pinpadMode) {
                                stripeWork.showLoadingDialogTpv()
                                stripeWork.updatePaymentTpv()
                            }
                        }

                        MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ErrorTransactionStatus()
                    }
                })

            } else {

                // Status not valid yet: ask again until MAX_INTENT is reached
                if (stripeWork.REVERSE_INTENT < stripeWork.MAX_INTENT) {
                    // For example, with MAX_INTENT of 3, the counter reaches 1 and 2 here and
                    // retries. The third answer without a valid status lands in the else branch.
                    stripeWork.requestTransactionStatus(listener, financialTransaction)

                } else {
                    stripeWork.pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
                    CardReadWork.transactionError = TransactionEnablerFailureReason.TIME_OUT.name
                    stripeWork.isApprovedTransaction = false
                    runBlocking {
                        if (stripeWork.storeConfig.pinpadMode) {
                            stripeWork.showLoadingDialogTpv()
                            stripeWork.updatePaymentTpv()
                        }
                    }

                    // Unlike the valid-status path, this result is posted on the main dispatcher
                    // rather than delivered on the calling thread.
                    CoroutineScope(Dispatchers.Main).launch {
                        listener.magneticStripeResult(
                            MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                                errorCode = WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                                trxResult = TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Only socket timeouts are retried. Host-lookup and connection failures report at once without
     * setting pinpadError. Any other exception ends the attempt with TIME_OUT.
     */
    override fun onFailure(t: Throwable) {

        stripeWork.REVERSE_INTENT++

        when (t) {

            is SocketTimeoutException -> {

                if (stripeWork.REVERSE_INTENT < stripeWork.MAX_INTENT) {
                    stripeWork.requestTransactionStatus(
                        listener,
                        financialTransaction
                    )

                } else {
                    stripeWork.pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
                    CardReadWork.transactionError = TransactionEnablerFailureReason.TIME_OUT.name
                    // handleFailureTimeout runs to completion before the notification is launched
                    // on the main dispatcher.
                    runBlocking {
                        stripeWork.handleFailureTimeout(stripeWork)

                    }

                    CoroutineScope(Dispatchers.Main).launch {
                        stripeWork.notifyFailureTimeout(listener)
                    }
                }
            }

            is UnknownHostException, is ConnectException -> {
                CoroutineScope(Dispatchers.Main).launch {
                    stripeWork.notifyFailureHost(listener)
                }
            }

            else -> {
                stripeWork.pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
                CardReadWork.transactionError = TransactionEnablerFailureReason.TIME_OUT.name
                runBlocking {
                    stripeWork.handleFailureOther(stripeWork)
                }
                CoroutineScope(Dispatchers.Main).launch {
                    stripeWork.notifyFailureOther(listener)
                }
            }
        }
    }

    /**
     * Any error response is retried the same way until the counter reaches MAX_INTENT, without
     * inspecting the error's contents.
     */
    override fun onError(error: ErrorResponse) {

        stripeWork.REVERSE_INTENT++

        if (stripeWork.REVERSE_INTENT < stripeWork.MAX_INTENT) {
            stripeWork.requestTransactionStatus(listener, financialTransaction)
        } else {
            stripeWork.pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
            stripeWork.isApprovedTransaction = false
            CardReadWork.transactionError = TransactionEnablerFailureReason.TIME_OUT.name
            runBlocking {
                stripeWork.handleErrorTimeout(stripeWork)
            }
            CoroutineScope(Dispatchers.Main).launch {
                stripeWork.notifyErrorTimeout(listener)
            }
        }
    }
}
