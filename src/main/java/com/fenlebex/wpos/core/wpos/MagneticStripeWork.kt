/*
 * Runs a card payment from a magnetic stripe read through to the transaction service. It asks the
 * UI for the CVV, posts an authorization, and reports each outcome to a MagneticStripeWorkListener
 * as a MagneticStripeResultState. A copy of the request is kept in reverseTransaction so the
 * payment can be reversed. That copy is cleared once the host gives a usable answer, and a
 * reversal is sent when the answer is missing or marked for reversal. The fields
 * isApprovedTransaction, pinpadError and transactionResponseGlobal are shared by all callbacks. In
 * pinpad mode, updatePaymentTpv reads them to tell the TPV service the final status, and may then
 * call a webhook.
 */
package com.fenlebex.wpos.core.wpos

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.webkit.URLUtil

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.io.tpv.TpvStatus
import com.fenlebex.repository.io.tpv.UpdatePaymentRequest
import com.fenlebex.repository.io.tpv.UpdatePaymentResponse
import com.fenlebex.repository.io.transaction.CVR
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.PaymentMethod
import com.fenlebex.repository.io.transaction.ReverseType
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransType
import com.fenlebex.repository.io.transaction.TransactionEnablerFailureReason
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.webhook.WebhookRequest
import com.fenlebex.repository.servicies.tpv.TpvService
import com.fenlebex.repository.servicies.tpv.TpvServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.repository.servicies.webhook.WebhookService
import com.fenlebex.repository.servicies.webhook.WebhookServiceImpl
import com.fenlebex.wpos.R
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.mvi.WPosResultState
import com.fenlebex.wpos.transaction.CardTransactionFragment

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import retrofit2.Response

/**
 * Instances hold per-payment state that is reset or overwritten by each doFinancialTransaction
 * call, so one instance handles one payment flow at a time.
 */
class MagneticStripeWork(
    val context: Context,
    private val externalId: String?,
    internal val storeConfig: StoreConfig,
    private val viewModel: CardReadViewModel,
) : CoroutineScope {

    /**
     * Each read builds a new Job combined with the IO dispatcher, so launch runs the flow on an IO
     * thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO

    /**
     * Assigned in processMagneticStripe; reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Upper bound for retries of the status query after a post times out.
     */
    internal val MAX_INTENT = 5
    /**
     * Counts status query retries for the lifetime of this instance; nothing shown resets it to
     * zero.
     */
    internal var REVERSE_INTENT = 0
    /**
     * Built from the current time in milliseconds followed by terminalId. It is sent with the
     * authorization and is also the key used to look up its status after a timeout.
     */
    private var reverseControlId = ""
    /**
     * Non-null only while a reversal may still be needed; deleteReverseTrx sets it to null and
     * doReverseFinancialTrx then posts nothing.
     */
    private var reverseTransaction: FinancialTransaction? = null

    /**
     * Latest transaction data from the host, read by updatePaymentTpv for the transactionId.
     */
    private var transactionResponseGlobal: TransactionResponse? = null
    /**
     * Chooses the status sent to the TPV service: PROCESSED when true, CANCEL_TERMINAL when false.
     */
    internal var isApprovedTransaction = false
    /**
     * Failure reason name passed to the webhook; it is null after approval.
     */
    internal var pinpadError: String? = null

    /**
     * Created lazily on the main thread and then reused for every TPV update.
     */
    var loadingDialog: ProgressDialog? = null

    /**
     * Procesa una transacción de lectura MSR
     */
    fun processMagneticStripe(
        reference: String?,
        activity: Activity,
        magneticStripeReadResult: CardReadWork.CardReadResultState.MagneticStripeReadResultState,
        listener: MagneticStripeWorkListener
    ) {
        // Must run before launch so that the activity is set before any background step.
        this.activity = activity
        launch {
            // Only a successful read starts a transaction; any other read state ends here without
            // calling the listener.
            if (magneticStripeReadResult is CardReadWork.CardReadResultState.MagneticStripeReadResultState.Success) {
                // pinpadMode is passed as isTpvMode, so the post callbacks decide from this value
                // whether to update the TPV payment.
                doFinancialTransaction(reference, magneticStripeReadResult, listener, storeConfig.pinpadMode)
            }
        }
    }

    internal fun doFinancialTransaction(
        reference: String?,
        magneticStripeReadResult: CardReadWork.CardReadResultState.MagneticStripeReadResultState.Success,
        listener: MagneticStripeWorkListener,
        isTpvMode: Boolean
    ) {
        // Reset first so a previous payment's approval cannot leak into this payment's TPV status.
        isApprovedTransaction = false
        var cvv2: String? = null
        // Espera a que el usuario capture el CVV en pantalla
        runBlocking {
            // suspendCoroutine hands a continuation to the UI through OnRequestCCV. runBlocking
            // keeps this IO thread waiting until onCcvEnterListener resumes it, and resuming a
            // second time throws IllegalStateException.
            cvv2 = suspendCoroutine { continuation ->
                requestCCV(listener, object : CvvEnterListener {
                    override fun onCcvEnterListener(ccv: String?) {
                        continuation.resume(ccv)
                    }
                })
            }
        }
        // A cancelled CVV (null) posts nothing; the screen's cancel ends the payment.
        if (cvv2 == null) return
        // The encrypted tracks are forwarded as read, and the CVV from the UI is attached with
        // entry mode MSR and SIGNATURE as CVR.
        val card = Card(
            cvr = CVR.SIGNATURE,
            entryMode = EntryMode.MSR.value,
            cvv2 = cvv2,
            track1 = magneticStripeReadResult.encryptedTrack1,
            track2 = magneticStripeReadResult.encryptedTrack2
        )

        val total = magneticStripeReadResult.total

        //Vargando control id
        reverseControlId = "${Date().time}" + storeConfig.terminalId

        // An authorization with fare and tip fixed at 0.0 and reverseType NONE; total comes from
        // the read result.
        val financialTransaction =
            FinancialTransaction(
                reference,
                TransType.Auth.name,
                null,
                card = card,
                ksn = magneticStripeReadResult.ksnTransaction,
                fare = 0.0,
                tip = 0.0,
                paymentMethod = PaymentMethod.CARD.value,
                requireSignature = true,
                promotion = magneticStripeReadResult.promotion.transIdentifier,
                terminalId = storeConfig.terminalId,
                externalID = externalId,
                total = total,
                controlNumber = reverseControlId,
                reverseType = ReverseType.NONE.name,
                versionApp = CardTransactionFragment.VERSION_APP,
                platform = CardTransactionFragment.PLATFORM
            )
        // The copy keeps every original field so doReverseFinancialTrx can resend the same data as
        // a reversal.
        reverseTransaction = financialTransaction.copy()
        // storeId and storeBranchId are converted with toInt(), which throws NumberFormatException
        // if either is not numeric.
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            storeConfig.jwt,
            storeConfig.storeId.toInt(),
            storeConfig.storeBranchId.toInt(),
            storeConfig.terminalId,
            financialTransaction,
            object : TransactionsService.TransactionsPostServiceListener {
                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    // Stored before any branch so updatePaymentTpv can read the transactionId
                    // whatever the outcome.
                    transactionResponseGlobal = response.body()?.data
                    val transStatusString =
                        response.body()?.data?.transaction?.transStatus.orEmpty()
                    // A missing status becomes an empty string before parsing by
                    // TransStatus.fromString.
                    val transStatus = TransStatus.fromString(transStatusString)
                    val responseCode = response.body()?.data?.transaction?.responseCode
                    // Status R combined with responseCode 92, 68 or 91 is handled as no valid
                    // answer. The stored copy is kept and a reversal with APPLICATION_ERROR is
                    // sent; that reversal also updates the TPV in pinpad mode.
                    val hostTimedOut = (responseCode == "92" || responseCode == "68" || responseCode == "91") && transStatus == TransStatus.R
                    if (hostTimedOut) {
                        isApprovedTransaction = false
                        pinpadError = TransactionEnablerFailureReason.TIMEOUT_TO_HOST.name
                        runBlocking {
                            doReverseFinancialTrx(listener, ReverseType.APPLICATION_ERROR)
                        }
                    } else {
                        //Eliminando reverse trx porque la trx obtuvo respuesta del host
                        deleteReverseTrx()
                        // Only A, C and NC count as approved. Any other status, including one that
                        // fromString cannot match, is reported as rejected.
                        if (transStatus != TransStatus.A && transStatus != TransStatus.C && transStatus != TransStatus.NC) {
                            isApprovedTransaction = false
                            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
                            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
                            // Reported as a finished error carrying the host data, so the UI can
                            // show the rejected transaction.
                            listener.magneticStripeResult(
                                MagneticStripeResultState.TransactionResultState.FinishErrorProcessResult(
                                    response.body()?.data
                                )
                            )
                        } else {
                            isApprovedTransaction = true
                            pinpadError = null
                            listener.magneticStripeResult(
                                MagneticStripeResultState.TransactionResultState.Success(
                                    response.body()!!.data,
                                    false
                                )
                            )
                        }
                    }
                    // Runs after the listener call for the other branches; the reversal branch
                    // already updated the TPV inside doReverseFinancialTrx.
                    runBlocking {
                        if (isTpvMode && !hostTimedOut) {
                            showLoadingDialogTpv()
                            updatePaymentTpv()
                        }
                    }
                }

                override fun onError(error: ErrorResponse) {
                    // Only a 400 whose exception name matches exactly gets the dedicated
                    // ValeDeclinedException state; every other error becomes Failure with the
                    // ErrorResponse.
                    if (error.statusCode == 400 && error.exception == "ValeCardNotSupportedByMccStoreBranchException") {
                        pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
                        isApprovedTransaction = false
                        CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
                        listener.magneticStripeResult(MagneticStripeResultState.TransactionResultState.ValeDeclinedException)
                    } else {
                        pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
                        isApprovedTransaction = false
                        CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
                        listener.magneticStripeResult(
                            MagneticStripeResultState.TransactionResultState.Failure(
                                error
                            )
                        )
                    }
                    // The TPV update runs before the reversal copy is cleared. A service error
                    // means the host gave an answer, so no reversal follows.
                    runBlocking {
                        if (isTpvMode) {
                            showLoadingDialogTpv()
                            updatePaymentTpv()
                        }
                    }
                    //Eliminando reverse trx por que la trx no se proceso correctamente
                    deleteReverseTrx()
                }

                override fun onFailure(t: Throwable) {
                    // Transport failures get their own handling because the host may or may not
                    // have processed the authorization.
                    onFailureFinancialTransaction(listener, financialTransaction, t)
                }
            })
    }

    private fun onFailureFinancialTransaction(
        listener: MagneticStripeWorkListener,
        financialTransaction: FinancialTransaction,
        e: Throwable
    ) {
        // A timeout leaves the outcome unknown. The UI shows a reversal loading screen while the
        // status is fetched by reverseControlId.
        if (e is SocketTimeoutException) {
            // The listener call is posted to the main thread here, unlike the service callbacks,
            // which call the listener directly.
            CoroutineScope(Dispatchers.Main).launch {
                listener.magneticStripeResult(MagneticStripeResultState.TransactionResultState.ReverseScreenLoadingResult)
            }
            requestTransactionStatus(listener, financialTransaction)
        } else if (e is UnknownHostException || e is ConnectException) {
            CoroutineScope(Dispatchers.Main).launch {
                listener.magneticStripeResult(MagneticStripeResultState.TransactionResultState.NoInternetResult)
            }
        } else {
            // Any other throwable is recorded as UNKNOWN and leads to a reversal, which also
            // updates the TPV in pinpad mode.
            pinpadError = TransactionEnablerFailureReason.UNKNOWN.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.UNKNOWN.name
            runBlocking {
                doReverseFinancialTrx(listener, ReverseType.APPLICATION_ERROR)
            }
        }
    }

    internal fun requestTransactionStatus(
        listener: MagneticStripeWorkListener,
        financialTransaction: FinancialTransaction
    ) {
        // Every query, and every retry, runs in a new IO scope after a 5 second delay; the
        // answers are judged by MagneticStripeRequestTransactionStatusListener.
        CoroutineScope(Dispatchers.IO).launch {
            delay(5000)
            TransactionsServiceImpl.INSTANCE.statusTransaction(
                storeConfig.jwt,
                storeConfig.storeId.toInt(),
                storeConfig.storeBranchId.toInt(),
                reverseControlId,
                MagneticStripeRequestTransactionStatusListener(this@MagneticStripeWork, listener, financialTransaction)
            )
        }

    }

    /**
     * The UI receives the CvvEnterListener inside the state and must call it to release the
     * blocked transaction thread.
     */
    internal fun requestCCV(listener: MagneticStripeWorkListener, ccvListener: CvvEnterListener) {
        listener.magneticStripeResult(MagneticStripeResultState.TransactionResultState.OnRequestCCV(ccvListener))
    }

    /**
     * Does nothing unless pinpadMode is on. Missing externalId or transactionId are sent as empty
     * strings.
     */
    internal fun updatePaymentTpv() {
        if (storeConfig.pinpadMode) {
            // Shadows the constructor field with a non-null value for the request.
            val externalId = externalId ?: ""
            val transactionId = transactionResponseGlobal?.transaction?.transactionId ?: ""
            // Decided only by isApprovedTransaction, so this must be set before the call.
            val status = if (isApprovedTransaction) TpvStatus.PROCESSED else TpvStatus.CANCEL_TERMINAL
            TpvServiceImpl.INSTANCE.updatePayment(
                storeConfig.jwt,
                storeConfig.storeId,
                storeConfig.storeBranchId,
                externalId,
                UpdatePaymentRequest(status.name, transactionId),
                object : TpvService.UpdatePaymentListener {
                    override fun onSuccess(response: Response<Message<UpdatePaymentResponse>>) {
                        val webhook = response.body()?.data?.webhook
                        val terminalId = response.body()?.data?.terminalId ?: ""
                        val reference = response.body()?.data?.reference ?: ""
                        val createdDate = response.body()?.data?.createdAt

                        // The webhook is called only for a non-empty, valid URL. Otherwise the
                        // dialog opened by showLoadingDialogTpv is closed here.
                        if (!webhook.isNullOrEmpty() && URLUtil.isValidUrl(webhook)) {
                            webhook(webhook, terminalId, reference, transactionId, createdDate)
                        } else {
                            dismissLoadingDialog()
                        }
                    }

                    // Errors and failures also close the dialog, so it never stays open after the
                    // update call ends.
                    override fun onError(error: ErrorResponse) {
                        dismissLoadingDialog()
                    }

                    override fun onFailure(t: Throwable) {
                        dismissLoadingDialog()
                    }
                })
        }
    }

    private fun webhook(
        webhook: String,
        terminalId: String,
        reference: String,
        transactionId: String?,
        createdDate: String?
    ) {
        // pinpadError is read when the request is built, so it reflects the outcome recorded
        // before the TPV update.
        val request = WebhookRequest(
            storeId = storeConfig.storeId,
            storeBranchId = storeConfig.storeBranchId,
            terminalId = terminalId,
            reference = reference,
            transactionId = transactionId ?: "",
            createdAt = createdDate ?: "",
            transactionEnablerFailureReason = pinpadError
        )
        // Every webhook outcome closes the dialog; the result is not reported to the listener.
        WebhookServiceImpl.INSTANCE.webhook(webhook, request, object : WebhookService.WebhookListener {
            override fun onSuccess(response: Response<MessageEmpty>) {
                dismissLoadingDialog()
            }

            override fun onError(error: ErrorResponse) {
                dismissLoadingDialog()
            }

            override fun onFailure(t: Throwable) {
                dismissLoadingDialog()
            }
        })
    }

    internal fun showLoadingDialogTpv() {
        // Runs on the main thread because ProgressDialog needs the UI thread. Creating it only
        // when null makes repeated calls reuse one dialog.
        CoroutineScope(Dispatchers.Main).launch {
            if (loadingDialog == null) {
                loadingDialog = ProgressDialog(context)
            }
            loadingDialog?.setCancelable(false)
            // The message is reapplied on every call so a reused dialog shows the update text.
            loadingDialog?.setMessage(context.getString(R.string.updatePayment))
            loadingDialog?.show()
        }
    }

    internal fun dismissLoadingDialog() {
        // Posted to the main thread and skipped when the dialog was never made or is already
        // hidden.
        CoroutineScope(Dispatchers.Main).launch {
            loadingDialog?.let {
                if (it.isShowing) it.dismiss()
            }
        }
    }

    /**
     * crea nuevo objeto de FinancialTransaction de reverso
     */
    internal fun doReverseFinancialTrx(
        listener: MagneticStripeWorkListener,
        reverseType: ReverseType
    ) {

        //Actualizando estatus de pago en Trx TPV
        runBlocking {
            // The TPV is updated before the reversal is posted. It reads isApprovedTransaction and
            // pinpadError as they stand at this point.
            if (storeConfig.pinpadMode) {
                showLoadingDialogTpv()
                updatePaymentTpv()
            }
        }

        runBlocking {
            // A null copy, after deleteReverseTrx, skips the post, so a transaction the host has
            // already answered is never reversed.
            reverseTransaction?.apply {
                // Sets the type on the stored copy itself, and the posted copy below inherits it
                // along with transType Reverse.
                this.reverseType = reverseType.name
                TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
                    storeConfig.jwt,
                    storeConfig.storeId.toInt(),
                    storeConfig.storeBranchId.toInt(),
                    storeConfig.terminalId,
                    this.copy(transType = TransType.Reverse.name),
                    // The reversal's answer ends the flow on a 10015/10016 screen (ReverseTrxPostListener).
                    ReverseTrxPostListener(this@MagneticStripeWork, reverseType, listener)
                )
            }
        }
    }

    /**
     * Once cleared, the reversal path posts nothing until the next doFinancialTransaction stores a
     * new copy.
     */
    internal fun deleteReverseTrx() {
        reverseTransaction = null
    }

    // Steps of MagneticStripeRequestTransactionStatusListener; the bodies are in the task files.
    internal suspend fun handleTimeoutToHost(processor: String?, listener: MagneticStripeWorkListener) =
        ReverseTimeoutTask(this, listener).run()
    internal suspend fun handleFailureTimeout(work: MagneticStripeWork) = PinpadUpdateTask(work).run()
    internal suspend fun handleFailureOther(work: MagneticStripeWork) = PinpadUpdateTask(work).run()
    internal suspend fun handleErrorTimeout(work: MagneticStripeWork) = PinpadUpdateTask(work).run()
    internal suspend fun notifyFailureTimeout(listener: MagneticStripeWorkListener) =
        ShowInProgressTask(listener).run()
    internal suspend fun notifyFailureOther(listener: MagneticStripeWorkListener) =
        ShowInProgressTask(listener).run()
    internal suspend fun notifyErrorTimeout(listener: MagneticStripeWorkListener) =
        ShowInProgressTask(listener).run()
    internal suspend fun notifyFailureHost(listener: MagneticStripeWorkListener) = OnFailureNoInternetTask(listener).run()

    /**
     * Callbacks may arrive on IO or service threads; only the timeout and no-connection states are
     * posted to the main thread here.
     */
    interface MagneticStripeWorkListener {
        /**
         * Resultado de una lectura MSR
         * @param magneticStripeResultState estado de la lectura MSR
         */
        fun magneticStripeResult(magneticStripeResultState: MagneticStripeResultState)
    }

    /**
     * Passed to the UI through OnRequestCCV; its single call resumes the waiting transaction, with
     * null when the user cancels.
     */
    interface CvvEnterListener {
        /**
         * Callback after getter CCV from UI
         */
        fun onCcvEnterListener(ccv: String?)
    }

    /**
     * States sent to the listener for each outcome: CVV request, approval, approval from a status
     * query, rejection, service failure, reversal screens and no connection.
     */
    sealed class MagneticStripeResultState : WPosResultState() {
        sealed class TransactionResultState : MagneticStripeResultState() {
            //Card_CVV Client Screen
            data class OnRequestCCV(val ccvListener: CvvEnterListener) : TransactionResultState()

            // Transaccion exitosa
            data class Success(
                val transactionResponse: TransactionResponse?,
                val authNIP: Boolean = false
            ) : TransactionResultState()

            // Transaccion exitosa obtenida al consultar el estatus de la trx
            data class SuccessTransactionStatus(
                val transactionResponse: TransactionResponse?,
                val authNIP: Boolean = false
            ) : TransactionResultState()

            /**
             * Sent when a status query after a timeout returns a status other than A, C or NC.
             */
            data class ErrorTransactionStatus(val authNIP: Boolean = false) :
                TransactionResultState()

            // Error devuelto por el servicio de transacciones
            data class Failure(val t: Any) : TransactionResultState()
            data class Error(val transactionResponse: TransactionResponse?) :
                TransactionResultState()

            /**
             * Sent for a rejected status from the direct post; it carries the host data when there
             * is any.
             */
            data class FinishErrorProcessResult(val transactionResponse: TransactionResponse?) :
                TransactionResultState()

            object TryAgainTransactionScreenResult : TransactionResultState()
            /**
             * Not sent: reversal answers go to ShowErrorTrxResult (ReverseTrxPostListener).
             */
            object ReverseScreenAlertResult : TransactionResultState()
            /**
             * Sent on a timeout, before the first status query starts.
             */
            object ReverseScreenLoadingResult : TransactionResultState()

            // Tarjeta de vale no soportada por el MCC de la sucursal
            object ValeDeclinedException : TransactionResultState()

            data class ShowErrorTrxResult(val errorCode: Int, val trxResult: Int = 1) :
                TransactionResultState()

            /**
             * Sent when the host cannot be resolved or connected to; no reversal follows.
             */
            object NoInternetResult : TransactionResultState()
        }
    }

}
