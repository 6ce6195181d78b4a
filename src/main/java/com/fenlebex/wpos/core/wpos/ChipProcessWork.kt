/*
 * Runs one contact-chip card payment from card insertion to the final result screen.
 * processTransaction resets the per-transaction state and starts the EMV SDK's blocking contact
 * flow on an IO coroutine, passing this object as the SDK's ProcessInterface. The SDK then calls
 * back on its own thread to show and refresh the pin pad, display the PAN (which drives the BIN
 * lookup, the vales popup and the MSI promotion choice), choose an AID and go online. Each
 * callback that needs the UI or the network blocks that thread with runBlocking plus
 * suspendCoroutine, or with a CountDownLatch, until a listener answers. processOnline posts the
 * encrypted TLV, keeps a copy of the request for reversal and maps the host answer into an
 * OnlineResult. When the SDK returns, getChipInsertResult chooses between success, an error screen
 * and a reversal, writes logs and, in pinpad mode, reports the outcome to the TPV service and an
 * optional webhook.
 */
package com.fenlebex.wpos.core.wpos

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.util.Log
import android.view.View
import android.webkit.URLUtil
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fenlebex.android.repository.RepositoryUtils
import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.android.repository.database.entities.LogEntity
import com.fenlebex.android.repository.database.entities.ReverseTransactionEntity
import com.fenlebex.android.repository.database.entities.TransactionLogEntity
import com.fenlebex.android.repository.logs.LogType
import com.fenlebex.android.repository.logs.MovementType
import com.fenlebex.android.repository.logs.TypeApplication
import com.fenlebex.android.repository.logs.repository.LogsRepository
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.io.tpv.TpvStatus
import com.fenlebex.repository.io.tpv.UpdatePaymentRequest
import com.fenlebex.repository.io.tpv.UpdatePaymentResponse
import com.fenlebex.repository.io.transaction.CVR
import com.fenlebex.repository.io.transaction.Card
import com.fenlebex.repository.io.transaction.EMVTags
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.PaymentMethod
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.ReverseType
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransType
import com.fenlebex.repository.io.transaction.TransactionEnablerFailureReason
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.bines.IssueBank
import com.fenlebex.repository.io.webhook.WebhookRequest
import com.fenlebex.repository.servicies.tpv.TpvService
import com.fenlebex.repository.servicies.tpv.TpvServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.repository.servicies.webhook.WebhookService
import com.fenlebex.repository.servicies.webhook.WebhookServiceImpl
import com.fenlebex.repository.storage.ExternalStorageManager
import com.fenlebex.repository.storage.Storage
import com.fenlebex.wpos.R
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.msi_promotion.DisplayMsiPromotionListener
import com.fenlebex.wpos.msi_promotion.MsiPromotionResultState
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type.CardTypeBottomsheet
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type.CardTypeListener
import com.fenlebex.wpos.mvi.WPosResultState
import com.fenlebex.wpos.transaction.CardTransactionFragment
import com.fenlebex.wpos.transaction.WposErrorCode
import com.fenlebex.wpos.util.LogsUtilities
import com.fenlebex.wpos6.model.TransactionResult
import com.wiseasy.emvprocess.SDKInstance
import com.wiseasy.emvprocess.TransProcess
import com.wiseasy.emvprocess.TransResult
import com.wiseasy.emvprocess.bean.CVMItem
import com.wiseasy.emvprocess.bean.OnlineResult
import com.wiseasy.emvprocess.bean.PINSetting
import com.wiseasy.emvprocess.bean.PinPadConfig
import com.wiseasy.emvprocess.bean.TerminalSetting
import com.wiseasy.emvprocess.bean.TransAmount
import com.wiseasy.emvprocess.bean.TransInfoBean
import com.wiseasy.emvprocess.interfaces.ProcessInterface
import com.wiseasy.emvprocess.tlv.TlvUtil
import com.wiseasy.emvprocess.utils.ByteUtil
import java.math.BigDecimal
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.internal.toHexString
import retrofit2.Response
import wangpos.sdk4.libbasebinder.HEX
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * One instance holds mutable state for the transaction in progress: control number, reversal copy,
 * error type, approval flag and pin pad dialog. processTransaction resets most of this state, so
 * two transactions must not run on the same instance at the same time. All screen changes leave
 * through chipProcessResultStateListener.
 */
class ChipProcessWork(
    private val description: String?,
    val context: Context,
    internal val storeConfig: StoreConfig,
    internal val chipProcessResultStateListener: ChipProcessResultStateListener,
    private val externalId: String?,
    private val fenlebexDatabase: FenlebexDatabase,
    private val logsRepository: LogsRepository,
    private val viewModel: CardReadViewModel
) : CoroutineScope, ProcessInterface {

    private val LOG_TAG = ChipProcessWork::class.java.canonicalName
    /**
     * Base MSI threshold in the same units as total.amount. isAmountMsiCandidate multiplies it by
     * 1, 2, 3, 4 and 6 for the 3, 6, 9, 12 and 18 month terms.
     */
    private val MIN_AMOUNT_PROMOTION = 300
    /**
     * Copied into TransAmount.otherAmount by buildSDKCommonTransInfo. Nothing in this class
     * changes it from 0.
     */
    private var otherAmount: Long = 0


    /**
     * Set by displayPINPAD and replaced on every refreshPINPADLayout. getPINPADButton returns it,
     * so the SDK must call displayPINPAD before it asks for the buttons, or the lateinit read
     * throws.
     */
    internal lateinit var wposPinPadConfig: PinPadConfig
    /**
     * The dialog handed back by the DisplayPINPAD listener. updatePINPAD, refreshPINPADLayout and
     * dismissPINPAD all pass this same dialog back to the listener.
     */
    internal lateinit var wposPinPadDialog: Dialog
    /**
     * Becomes true only when pinPadResult reports 0. It selects CVR.OFFLINE_PIN over SIGNATURE in
     * the posted transaction and is sent with ProcessOnlineSuccess. processTransaction resets it.
     */
    internal var authNIP = false
    /**
     * Replaced by the user's pick in displayMsiPromotion and reset by processTransaction. Its
     * transIdentifier goes into the FinancialTransaction built afterwards.
     */
    private var promotion = Promotion.A_NORMAL

    /**
     * Last known coordinates sent with the transaction. They stay 0.0 until a location is found,
     * and they keep the previous value when a later lookup returns null.
     */
    private var longitude = 0.0
    private var latitude = 0.0

    /**
     * The host answer kept by processOnline. updatePaymentTpv reads the transactionId from it and
     * falls back to "" when it is null, for example when the online step failed. processTransaction
     * resets it.
     */
    private var transactionResponseGlobal: TransactionResponse? = null
    /**
     * Created lazily on the main thread by showLoadingDialogTpv and reused by later calls.
     * dismissLoadingDialog hides it again.
     */
    var loadingDialog: ProgressDialog? = null

    private val externalStorageManager : ExternalStorageManager? = Storage.getInstance()?.externalStorage

    /**
     * Set to the epoch millis followed by terminalId. It identifies this transaction in the log
     * entities, the posted transaction, the status query and the log file name.
     */
    internal var transactionControlNumber = ""

    private var transactionDate : Long = 0
    /**
     * Copy of the last posted FinancialTransaction. While it is non-null, showErrorScreen posts it
     * as a reversal. deleteReverseTransaction clears it on every path that must not reverse.
     */
    private var reverseTransaction: FinancialTransaction? = null

    /**
     * Failure reason name sent in the webhook request. It is null when the transaction ends
     * without an error branch.
     */
    internal var pinpadError : String? = null

    private lateinit var activity: Activity

    private lateinit var requestChipProcess: CardReadWork.CardReadResultState.RequestChipProcess

    /**
     * Counts refreshPINPADLayout calls over the lifetime of this instance; processTransaction does
     * not reset it. It feeds isFirstAttempt.
     */
    private var attempt = 0
    private var isFirstAttempt = false

    /**
     * Each read builds a new Job on Dispatchers.IO. The launch in processTransaction therefore
     * runs off the caller's thread, with no parent shared with other launches.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO

    internal var REVERSE_INTENT = 0
    internal var MAX_INTENT = 5

    /**
     * Written by the failure paths (network, status polling, vales popup). showErrorScreen
     * branches on it. processTransaction resets it to UNKNOWN.
     */
    internal var typeTransactionError = TypeTransactionError.UNKNOWN

    /**
     * While true, displayPan skips the MSI promotion request.
     */
    internal var isValeraCard = false

    /**
     * Set to true only by setEntityData, for statuses A, NC and C. It decides the final success or
     * error result and the TPV status PROCESSED or CANCEL_TERMINAL.
     */
    internal var isApprovedTransaction = false

    /**
     * Both entities are built in processTransaction and filled in by setEntityData and insertLog.
     * Because they are lateinit, saveLogs must not run before processTransaction.
     */
    internal lateinit var logEntity: LogEntity
    internal lateinit var transactionLogEntity: TransactionLogEntity

    /**
     * Entry point for one payment. It must run before any SDK callback, because requestChipProcess
     * and activity are lateinit and every callback reads them. It returns at once; the EMV flow
     * continues on the launched IO coroutine.
     */
    fun processTransaction(
        activity: Activity,
        requestChipProcess: CardReadWork.CardReadResultState.RequestChipProcess
    ) {

        // Pairs with LogsUtilities.finishLogs in getChipInsertResult and writeLogs in saveLogs,
        // which persist what was captured for this transaction.
        LogsUtilities.startCapturingLogs()

        val time = Date().time
        val calendar = Calendar.getInstance()
        // A time of 1000 and a terminalId of T01 give the control number 1000T01.
        val transactionControlNumber = "$time${storeConfig.terminalId}"
        this.transactionControlNumber = transactionControlNumber
        this.transactionDate = time

        // Error type and approval flag are reset here so the previous transaction's outcome cannot
        // steer showErrorScreen or the TPV status.
        typeTransactionError = TypeTransactionError.UNKNOWN

        isApprovedTransaction = false
        authNIP = false
        promotion = Promotion.A_NORMAL
        transactionResponseGlobal = null

        logEntity = LogEntity(
            transactionControlNumber, RepositoryUtils.getDeviceName(),
            RepositoryUtils.getVersionOS(),
            RepositoryUtils.getVersionApp(context),
            TypeApplication.FENLEBEX.toString(), LogType.APPLICATION.name,
            storeConfig.terminalId, storeConfig.storeId,
            storeConfig.storeBranchId,
            RepositoryUtils.getUserId(context), false, "", "", time
        )

        val currentSecond = RepositoryUtils.getCurrentSecond(calendar)
        val currentMinute = RepositoryUtils.getCurrentMinute(calendar)

        val hour24Hrs = RepositoryUtils.getCurrentHour24Hrs(calendar)
        val transDate = "${RepositoryUtils.getCurrentDate("yyyy-MM-dd")}T$hour24Hrs" +
                ":$currentMinute:$currentSecond"

        // Stores the amount as text and the control number in two fields. setEntityData and
        // insertLog fill in the remaining fields later.
        transactionLogEntity = TransactionLogEntity(
            transactionControlNumber,
            requestChipProcess.total.amount.toString()
            , Date().time, "", "", "", "", transactionControlNumber, ""
        )

        // Clears the shared error kept in CardReadWork so that a reason from an earlier
        // transaction is not reported for this one.
        CardReadWork.transactionError = ""

        pinpadError = null

        // Both fields are assigned before the launch, so the SDK callbacks that read them see the
        // values for this call.
        this.requestChipProcess = requestChipProcess
        this.activity = activity

        launch {
            getChipInsertResult()
        }
    }

    /**
     * Runs on the IO coroutine. doContactTransAsyncOnline returns only after the whole EMV flow,
     * including every ProcessInterface callback, has finished. A result of 0 clears the reversal
     * copy and ends with success or error depending on isApprovedTransaction. A non-zero result
     * with isApprovedTransaction true means the card declined the host's approval: it goes to
     * showErrorScreen as REVERSE_SCREEN_FAIL, which reverses the approval. Any other non-zero
     * result goes to showErrorScreen too.
     */
    private fun getChipInsertResult() {
        Log.d(LOG_TAG, "getChipInsertResult()")
        val transInfoBean = buildSDKCommonTransInfo(activity)
        val result = TransProcess.getInstance().doContactTransAsyncOnline(activity, transInfoBean, this)
        // The reader is closed whatever the SDK returned, before the result is examined.
        closeCardReader()
        Log.d(
            LOG_TAG,
            "processContact|result=$result(${result.toHexString()})"
        )

        LogsUtilities.finishLogs()

        if (result == 0) {
            // With a zero SDK result the reversal copy is dropped before the TPV update, so no
            // reversal is ever posted for this transaction.
            deleteReverseTransaction()

            // Both calls do nothing unless storeConfig.pinpadMode is set.
            showLoadingDialogTpv()
            updatePaymentTpv()

            if (isApprovedTransaction) {
                // Posted behind the host's answer (ProcessOnlineSuccess, posted on the main thread),
                // so the state stream doesn't drop it for this one.
                activity.runOnUiThread { chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.FinishSuccessProcess) }
            } else {
                chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.FinishErrorProcess)
            }
        } else {
            if (isApprovedTransaction) {
                // The host approved but the card declined (for example, issuer authentication
                // failed), so the approval is reversed.
                isApprovedTransaction = false
                typeTransactionError = TypeTransactionError.REVERSE_SCREEN_FAIL
                showErrorScreen(result.toHexString())
            } else {
                // The failure code reaches the error screen as hex; for example 255 is passed as
                // ff.
                showErrorScreen(result.toHexString())
            }
        }
    }

    /**
     * Maps typeTransactionError to a reverse type, a log movement type, pinpadError, the shared
     * CardReadWork error and a screen. Only TIMEOUT_HOST_TO_HOST and ERR_SERVER_TIMEOUT keep
     * reverseTransaction and show no screen here, and so does REVERSE_SCREEN_FAIL (a card decline
     * after the host's approval). For those three, the screen and the TPV update
     * come from the reversal callbacks below. Every other branch clears the copy, which also makes
     * its reverseType irrelevant.
     */
    private fun showErrorScreen(
        result: String
    ) {

        val reverseType: ReverseType?

        if (typeTransactionError == TypeTransactionError.TIMEOUT_HOST_TO_HOST) {
            // Host-to-host timeout: the log is saved as REVERSE and the screen waits for the
            // reversal answer, which uses code 10016.
            reverseType = ReverseType.TIMEOUT_TO_HOST
            saveLogs(MovementType.REVERSE)
            pinpadError = TransactionEnablerFailureReason.TIMEOUT_TO_HOST.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
        } else if (typeTransactionError == TypeTransactionError.REVERSE_SCREEN_FAIL) {
            // The card declined the host's approval: the approval is reversed as an application
            // error, and the reversal callbacks show the screen, which uses code 10014.
            reverseType = ReverseType.APPLICATION_ERROR
            saveLogs(MovementType.REVERSE)
            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
        } else if (typeTransactionError == TypeTransactionError.TRX_DECLINED) {
            // The host declined the payment, so no reversal is sent and the declined screen is
            // shown at once.
            deleteReverseTransaction()
            reverseType = null
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            showTrxDeclined()
        } else if (typeTransactionError == TypeTransactionError.ERR_OPERATION_IN_PROGRESS) {
            // Set by onFailureFinancialTransaction for exceptions other than timeouts and network
            // errors. The copy is dropped, so the TIMEOUT reverse type is never sent.
            deleteReverseTransaction()
            reverseType = ReverseType.TIMEOUT
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            showErrorTrxResultScreen(
                WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                TransactionResult.OPERATION_IN_PROGRESS.value
            )
        } else if (typeTransactionError == TypeTransactionError.ERR_SERVER_TIMEOUT) {
            // Server timeout: the log is saved as REVERSE and the reversal callbacks choose the
            // screen, which uses code 10014.
            reverseType = ReverseType.TIMEOUT
            saveLogs(MovementType.REVERSE)
            pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
        } else if (typeTransactionError == TypeTransactionError.CALCULATOR_VIEW) {
            // Reached when the user declined the vales popup in displayPan. The flow returns to
            // the calculator.
            deleteReverseTransaction()
            reverseType = null
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.UNKNOWN.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.UNKNOWN.name

            chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.ShowCalculator)
        } else if (typeTransactionError == TypeTransactionError.VALERA_BIN_SERVICE_EXCEPTION) {
            deleteReverseTransaction()
            reverseType = null
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            showValeraViewError()
        } else if (typeTransactionError == TypeTransactionError.VALERA_DECLINED_EXCEPTION) {

            deleteReverseTransaction()
            reverseType = null
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            showValeDeclinedViewError()
        } else {
            // Any other type ends here with FinishFailureProcess carrying the hex code. This
            // includes NO_INTERNET after showNoInternetScreen has already emitted its own screen.
            deleteReverseTransaction()
            reverseType = ReverseType.APPLICATION_ERROR
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.UNKNOWN.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.UNKNOWN.name
            showTransactionFail(result)
        }

        // When no reversal is pending, the TPV is told now. Otherwise the update waits for the
        // reversal callback, after pinpadError has its final value.
        if (reverseTransaction == null) {
            showLoadingDialogTpv()
            updatePaymentTpv()
        }

        // The chosen reverse type is written onto the stored copy before it is posted. A null type
        // leaves the copy's NONE value.
        reverseTransaction?.let {
            reverseType?.let { reverseType ->
                it.reverseType = reverseType.name
            }
            doReverseFinancialTransaction(it, object : TransactionsService.TransactionsPostServiceListener {
                // Network exceptions lead to the no-internet screen. Other failures show code
                // 10016 for TIMEOUT_TO_HOST and 10014 otherwise, both with OPERATION_IN_PROGRESS.
                override fun onFailure(t: Throwable) {
                    pinpadError = TransactionEnablerFailureReason.UNKNOWN.name
                    showLoadingDialogTpv()
                    updatePaymentTpv()
                    deleteReverseTransaction()
                    if (t is UnknownHostException || t is ConnectException) {
                        showNoInternetScreen()
                    } else {
                        if (reverseType == ReverseType.TIMEOUT_TO_HOST)
                            showErrorTrxResultScreen(
                                WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                                TransactionResult.OPERATION_IN_PROGRESS.value
                            )
                        else showErrorTrxResultScreen(
                            WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                            TransactionResult.OPERATION_IN_PROGRESS.value
                        )
                    }
                }

                // The reversal's own response is emitted as ProcessOnlineSuccess, followed by an
                // error screen: 10016 with OPERATION_IN_PROGRESS, or 10014 with
                // UNSUCCESSFUL_OPERATION.
                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    showLoadingDialogTpv()
                    updatePaymentTpv()
                    deleteReverseTransaction()
                    chipProcessResultStateListener.onChipProcessResult(
                        ChipProcessResultState.ProcessOnlineSuccess(
                            response.body()?.data!!,
                            authNIP
                        )
                    )
                    if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                        showErrorTrxResultScreen(
                            WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                            TransactionResult.OPERATION_IN_PROGRESS.value
                        )
                    } else {
                        showErrorTrxResultScreen(
                            WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                            TransactionResult.UNSUCCESSFUL_OPERATION.value
                        )
                    }
                }

                // A server-side error on the reversal still clears the copy and picks the same
                // 10016 or 10014 code as onFailure.
                override fun onError(error: ErrorResponse) {
                    showLoadingDialogTpv()
                    updatePaymentTpv()
                    deleteReverseTransaction()
                    if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                        showErrorTrxResultScreen(
                            WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                            TransactionResult.OPERATION_IN_PROGRESS.value
                        )
                    } else {
                        showErrorTrxResultScreen(
                            WposErrorCode.ERR_OPERATION_IN_PROGRESS,
                            TransactionResult.OPERATION_IN_PROGRESS.value
                        )
                    }
                }
            })
        }
    }

    /**
     * Only in pinpad mode. The dialog is shown on the main thread because callers run on the IO
     * coroutine or in network callbacks.
     */
    private fun showLoadingDialogTpv() {
        if(storeConfig.pinpadMode) {
            CoroutineScope(Dispatchers.Main).launch {
                if (loadingDialog == null)
                    loadingDialog = ProgressDialog(context)

                loadingDialog?.setCancelable(false)
                loadingDialog?.setMessage(context.getString(R.string.updatePayment))
                loadingDialog?.show()
            }
        }
    }

    /**
     * Does nothing when the dialog was never created or is not showing. Every end of
     * updatePaymentTpv and webhook calls it.
     */
    internal fun dismissLoadingDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            loadingDialog?.apply {
                if (isShowing) {
                    dismiss()
                }
            }
        }
    }

    /**
     * FinishFailureProcess carries the SDK's hex result code for the screen.
     */
    private fun showTransactionFail(resultHex: String) {
        chipProcessResultStateListener.onChipProcessResult(
            ChipProcessResultState.FinishFailureProcess(resultHex)
        )
    }

    private fun showValeraViewError() {
        chipProcessResultStateListener.onChipProcessResult(
            ChipProcessResultState.ValeraTransactionErrorScreenResult
        )
    }

    private fun showValeDeclinedViewError() {
        chipProcessResultStateListener.onChipProcessResult(
            ChipProcessResultState.ValeraTransactionDeclinedScreenResult
        )
    }

    /**
     * Converts the total to the SDK's minor units: (amount + tip) × 100, truncated by toLong. For
     * example 150.50 + 10.00 gives 16050, and 10.005 gives 1000. A null sum gives 0.
     * setTransAmount repeats this formula, so the two must change together.
     */
    private fun buildSDKCommonTransInfo(activity: Activity): TransInfoBean {
        val transInfoBean = TransInfoBean()
        val transAmount = TransAmount()
        val amount: Long
        Log.d(LOG_TAG, "buildSDKCommonTransInfo, amount=" + requestChipProcess.total.amount!!)

        amount =
            requestChipProcess.total.amount?.add(requestChipProcess.total.tip)
                ?.multiply(BigDecimal(100))?.toLong() ?: 0

        transAmount.amount = amount
        transAmount.otherAmount = otherAmount
        transInfoBean.transAmount = transAmount
        // These transaction number and type values are fixed literals passed unchanged on every
        // transaction.
        transInfoBean.setTransNumber(25478)
        transInfoBean.setTransType(2)
        // The terminal settings are constants apart from the merchant id, built from
        // storeBranchId, and the terminal id.
        val terminalSetting = TerminalSetting(activity)

        terminalSetting.setMerchantId_9F16(storeConfig.storeBranchId.toString())
        terminalSetting.setMerchantName("Fenlebex")
        terminalSetting.setTerminalId_9F1C(storeConfig.terminalId)
        terminalSetting.setTerminalType_9F35("22")
        terminalSetting.setTerminalCap_9F33("0xE0D8C8")
        terminalSetting.setExTerminalCap_9F40("F000F0A001")
        terminalSetting.setCountryCode_9F1A("484")
        terminalSetting.setTransCurrencyCode_5F2A("484")
        terminalSetting.setTTQ_9F66("77000000")
        terminalSetting.setDisplayOfflinePINRetryTime("1")
        transInfoBean.setTerminalSetting(terminalSetting)
        return transInfoBean
    }

    override fun onAmexOutCome(outcomeTlv: ByteArray?) {
        Log.d(LOG_TAG, "onAmexOutCome()")
    }

    override fun onUIDisplay(uiCode: Int) {

    }

    /**
     * Called by the SDK on its own thread when online authorisation is needed. It blocks until the
     * host, the status polling or a failure path answers. It returns an OnlineResult whose status
     * is 0 for approved and 3 otherwise, plus a DE39 response code and issuer data taken from
     * issuerAuthData.
     */
    override fun processOnline(): OnlineResult {
        Log.d(LOG_TAG, "processOnline()")
        val tlv = getTlv()
        Log.d(LOG_TAG, "ProcessInterface|processOnline")

        // The KSN is read before encryption and increased only after the online call returns. The
        // request therefore carries the KSN read here, and the next transaction starts from the
        // increased one.
        val ksnTransaction = Dukpt.instance.getKsn(activity)
        val encryptedTlv = Dukpt.instance.encrypt(activity, tlv, 0)

        val transactionResponse = runBlocking { processOnline(this@ChipProcessWork, encryptedTlv, ksnTransaction) }

        // Sets isApprovedTransaction before the SDK continues, so getChipInsertResult sees the
        // host decision.
        setEntityData(transactionResponse)

        transactionResponseGlobal = transactionResponse

        Dukpt.instance.increaseKsn(activity)

        val onlineResult = OnlineResult()

        onlineResult.setTransStatus(getTransStatus(transactionResponse))
        // A non-empty response code is passed through. An empty code in a response gives "05". A
        // null code, or no response at all, gives "Z3". For example, a network failure that
        // resumes with null gives "Z3".
        var DE39 = transactionResponse?.transaction?.responseCode
        if (DE39 != null && DE39.length > 0) {
            onlineResult.setDE39(DE39)
        } else {
            if (transactionResponse != null && DE39 != null) {
                DE39 = "05"
                onlineResult.setDE39(DE39)
            } else {
                DE39 = "Z3"
                onlineResult.setDE39(DE39)
            }
        }
        // issuerAuthData is a hex TLV string. unPack turns it into a map keyed by tag, and only
        // tags 91, 71, 72 and 8A are read from it; missing tags stay "".
        val issuerAuthenticationDataHex = transactionResponse?.transaction?.issuerAuthData
        if (issuerAuthenticationDataHex != null) {
            val issuerHex = issuerAuthenticationDataHex.uppercase(Locale.ROOT)
            val issuerMap = TlvUtil.unPack(HEX.hexToBytes(issuerHex))
            Log.d(LOG_TAG, issuerMap.toString())
            var issuerAuthenticationData = ""
            if (issuerMap["91"] != null) {
                issuerAuthenticationData =
                    issuerMap["91"] as String
            }
            var issuerScriptCommand71 = ""
            if (issuerMap["71"] != null) {
                issuerScriptCommand71 = issuerMap["71"] as String
            }
            var issuerScriptCommand72 = ""
            if (issuerMap["72"] != null) {
                issuerScriptCommand72 = issuerMap["72"] as String
            }
            var authorizationResponse = ""
            if (issuerMap["8A"] != null) {
                authorizationResponse = issuerMap["8A"] as String
            }
            val cardIssuingBank = transactionResponse?.transaction?.cardIssuingBank
            // All four issuer fields are sent to the card only when the lowercased issuer name
            // equals the literal on this line. For every other issuer, only the status and DE39
            // are set.
            val isAmex: Boolean = cardIssuingBank?.lowercase(Locale.getDefault()) == "amex"
            if (issuerAuthenticationData.isNotEmpty() && isAmex) {
                // Tag 91 is sent as the 91 value followed by the 8A value; for example 1122 and
                // 3344 give 11223344.
                onlineResult.setTag91Data(issuerAuthenticationData + authorizationResponse)
            }
            if (issuerScriptCommand71.isNotEmpty() && isAmex) {
                onlineResult.setTag71Data(issuerScriptCommand71)
            }
            if (issuerScriptCommand72.isNotEmpty() && isAmex) {
                onlineResult.setTag72Data(issuerScriptCommand72)
            }
            // add DE38 data, amex need.
            if (authorizationResponse.isNotEmpty() && isAmex) {
                onlineResult.setDE38(authorizationResponse)
            }
        }
        return onlineResult
    }

    // Posts the financial transaction and blocks until the host answers
    private fun chipProcessOnline(
        chip: ChipProcessWork,
        encryptedTlv: String,
        ksnTransaction: String
    ): TransactionResponse? {

        // Turns the listener callbacks into a return value on the SDK thread. onSuccess resumes
        // with the body data, which is null when there is no body. onError resumes with null.
        // onFailure hands the same continuation to onFailureFinancialTransaction, which may poll
        // the status first. Each path resumes the continuation exactly once.
        return runBlocking {
            suspendCoroutine { continuation ->
                chip.doFinancialTransaction(
                    encryptedTlv,
                    ksnTransaction,
                    chip.transactionControlNumber,
                    object : TransactionsService.TransactionsPostServiceListener {
                        override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                            continuation.resume(response.body()?.data)
                        }

                        override fun onFailure(t: Throwable) {
                            chip.onFailureFinancialTransaction(
                                encryptedTlv,
                                ksnTransaction,
                                chip.transactionControlNumber,
                                continuation,
                                t
                            )
                        }

                        override fun onError(error: ErrorResponse) {
                            continuation.resume(null)
                        }
                    }
                )
            }
        }
    }

    /**
     * Both entities are marked TRANSACTIONAL. Statuses A, NC and C set isApprovedTransaction. Any
     * other status stores the last four digits and overwrites transType with the raw status
     * string. A null response leaves the approval flag false.
     */
    private fun setEntityData(transactionResponse: TransactionResponse?) {
        transactionLogEntity.transType = LogType.TRANSACTIONAL.name

        logEntity.typeLog = LogType.TRANSACTIONAL.name

        transactionResponse?.let {

            val transStatus = it.transaction?.transStatus ?: ""

            val transStatusEnum = TransStatus.fromString(transStatus)

            when (transStatusEnum) {
                TransStatus.A, TransStatus.NC, TransStatus.C -> isApprovedTransaction = true

                else -> {
                    val lastFourDigits = it.transaction?.lastFourDigits ?: ""

                    transactionLogEntity.lastFourDigits = lastFourDigits

                    transactionLogEntity.transType = transStatus
                }
            }
        }
    }

    /**
     * A SocketTimeoutException shows the status-loading screen and asks for the transaction
     * status; RequestTransactionStatusListener repeats the query at most MAX_INTENT times.
     * UnknownHostException and ConnectException resume with null and show
     * no internet. Any other throwable marks ERR_OPERATION_IN_PROGRESS and resumes with null.
     */
    internal fun onFailureFinancialTransaction(tlv: String,
                                               ksnTransaction: String,
                                               controlNumber: String,
                                               continuation: Continuation<TransactionResponse?>,
                                               t: Throwable) {
        if (t is SocketTimeoutException)  {
            showLoadingTrxStatus()
            requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
        } else if (t is UnknownHostException || t is ConnectException) {
            continuation.resume(null)
            showNoInternetScreen()
        } else {
            typeTransactionError = TypeTransactionError.ERR_OPERATION_IN_PROGRESS
            continuation.resume(null)
        }
    }

    /**
     * Also used by the reversal failure path. The NO_INTERNET type it sets later makes
     * showErrorScreen take its default branch.
     */
    internal fun showNoInternetScreen() {
        typeTransactionError = TypeTransactionError.NO_INTERNET
        chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.NoInternetResult)
    }

    private fun showChangePaymentMethodScreen() {
        typeTransactionError = TypeTransactionError.CHANGE_PAYMENT_METHOD

        chipProcessResultStateListener.onChipProcessResult(
            ChipProcessResultState.ChangePaymentMethodResult
        )
    }

    /**
     * Waits 5000 ms on a separate IO coroutine, then looks up the transaction by its control
     * number. The continuation from processOnline is passed along unchanged, so the resume
     * that finally happens releases processOnline. For example, if the post times out and the
     * status query succeeds, the SDK receives the status response about 5 seconds later.
     */
    internal fun requestTransactionStatus(tlv: String,
                                          ksnTransaction: String,
                                          controlNumber: String,
                                          continuation: Continuation<TransactionResponse?>
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            delay(5000)
            TransactionsServiceImpl.INSTANCE.statusTransaction(
                storeConfig.jwt,
                storeConfig.storeId.toInt(),
                storeConfig.storeBranchId.toInt(),
                controlNumber,
                RequestTransactionStatusListener(this@ChipProcessWork, tlv, ksnTransaction, controlNumber, continuation)
            )
        }
    }

    /**
     * The error codes used in this class are 10014 and 10016, paired with a TransactionResult
     * value.
     */
    private fun showErrorTrxResultScreen(
        errorCode: Int,
        trxResult: Int = 1
    ) {
        chipProcessResultStateListener.onChipProcessResult(
            ChipProcessResultState.ShowErrorTrxResult(errorCode, trxResult)
        )
    }

    private fun showTrxDeclined() {
        chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.ShowTrxDeclined)
    }

    private fun showLoadingScreen() {
        chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.LoadingResult)
    }

    private fun transactionCanceled() {
        chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.TransactionCanceledResult)
    }

    private fun showLoadingTrxStatus() {
        chipProcessResultStateListener.onChipProcessResult(ChipProcessResultState.LoadingTrxStatusResult)
    }

    private fun showReverseScreenFail() {
        typeTransactionError = TypeTransactionError.REVERSE_SCREEN_FAIL
    }

    private fun buildFinancialTransaction(
        tlv: String,
        ksnTransaction: String,
        controlNumber: String,
        reverseType: String
    ): FinancialTransaction {
        val cvr = if (authNIP) CVR.OFFLINE_PIN else CVR.SIGNATURE
        val card = Card(cvr, EntryMode.CHIP.value, emvTags = EMVTags(tlv))
        val total = requestChipProcess.total

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val location: Location? = getLastLocation()
            if (location != null) {
                longitude = location.longitude
                latitude = location.latitude
            }
        }

        return FinancialTransaction(
            description,
            TransType.Auth.name,
            null,
            card,
            ksnTransaction,
            latitude,
            longitude,
            PaymentMethod.CARD.value,
            (cvr != CVR.OFFLINE_PIN),
            promotion.transIdentifier,
            storeConfig.terminalId,
            externalId,
            total,
            controlNumber,
            reverseType,
            CardTransactionFragment.VERSION_APP,
            CardTransactionFragment.PLATFORM
        )
    }

    /**
     * The single sink for every state this class emits, including MsiPromotionResultState. It is
     * called from the IO coroutine and the SDK callback thread, so implementations that touch
     * views must switch to the main thread themselves.
     */
    interface ChipProcessResultStateListener {
        fun onChipProcessResult(chipProcessResultState: WPosResultState)
    }

    /**
     * States that carry a listener, DisplayPINPAD and RefreshPINPADLayout, must be answered
     * through that listener. The SDK thread stays blocked in runBlocking until they are.
     */
    sealed class ChipProcessResultState : WPosResultState() {
        object NothingResult : ChipProcessResultState()
        /**
         * The receiver must call onDisplayingPINPAD with the shown dialog and its button config.
         * displayPINPAD stores both before releasing the SDK.
         */
        class DisplayPINPAD(val displayPinPadListener: ChipProcessResultListener.DisplayPinPadListener) : ChipProcessResultState()
        /**
         * The receiver must call onRefreshPinPad. The config it returns replaces wposPinPadConfig
         * and is what getPINPADButton hands to the SDK next.
         */
        data class RefreshPINPADLayout(
            val pinPadConfig: PinPadConfig, val text: String,
            val numberOrder: String, val remainingAttempt: Int, val isFirstAttempt: Boolean,
            val pinpadDialog: Dialog,
            val refreshPinPadLayoutListener: ChipProcessResultListener.RefreshPinPadLayoutListener
        ): ChipProcessResultState()
        data class UpdatePinPad(val pinPadDialog: Dialog, val text: String) : ChipProcessResultState()
        data class DismissPinPad(val pinPadDialog: Dialog) : ChipProcessResultState()
        /**
         * Emitted with the host's answer (and the status check's) and with a reversal's response.
         */
        data class ProcessOnlineSuccess(val
                                        transactionResponse: TransactionResponse,
                                        val authNIP: Boolean
        ) : ChipProcessResultState()
        object ShowCalculator : ChipProcessResultState()
        data class ProcessOnlineError(val transactionResponse: TransactionResponse, val authNIP: Boolean) : ChipProcessResultState()
        object ProcessOnlineFailure : ChipProcessResultState()
        object FinishSuccessProcess : ChipProcessResultState()
        object FinishErrorProcess : ChipProcessResultState()
        object FinishSuccessProcessReverseOnline : ChipProcessResultState()
        data class FinishFailureProcess(val resultHex: String) : ChipProcessResultState()
        object LoadingTrxStatusResult : ChipProcessResultState()
        object TryAgainTransactionScreenResult : ChipProcessResultState()
        object ValeraTransactionErrorScreenResult : ChipProcessResultState()
        object ValeraTransactionDeclinedScreenResult : ChipProcessResultState()
        object ReverseScreenFailResult : ChipProcessResultState()
        object LoadingResult : ChipProcessResultState()
        object TransactionCanceledResult : ChipProcessResultState()
        object NoInternetResult : ChipProcessResultState()
        object ChangePaymentMethodResult : ChipProcessResultState()
        data class SetBankImage(val imageDrawable: Int) : ChipProcessResultState()
        data class ShowErrorTrxResult(val errorCode: Int, val trxResult: Int = 1) : ChipProcessResultState()
        object ShowTrxDeclined : ChipProcessResultState()

    }

    interface ChipProcessResultListener {
        interface DisplayPinPadListener {
            fun onDisplayingPINPAD(pinPadDialog: Dialog, pinPadConfig: PinPadConfig)
        }

        interface RefreshPinPadLayoutListener {
            fun onRefreshPinPad(pinPadConfig: PinPadConfig)
        }
    }

    /**
     * The dialog and config received here are stored before the SDK resumes. updatePINPAD,
     * refreshPINPADLayout, getPINPADButton and dismissPINPAD all read them afterwards.
     */
    override fun displayPINPAD() {
        Log.d(LOG_TAG, "displayPINPAD()")
        // Blocks the EMV thread until the pin pad dialog has been shown
        runBlocking {
            suspendCoroutine<Unit> { continuation ->
                chipProcessResultStateListener.onChipProcessResult(
                    ChipProcessResultState.DisplayPINPAD(
                        object : ChipProcessResultListener.DisplayPinPadListener {
                            override fun onDisplayingPINPAD(pinPadDialog: Dialog, pinPadConfig: PinPadConfig) {
                                wposPinPadDialog = pinPadDialog
                                wposPinPadConfig = pinPadConfig
                                continuation.resume(Unit)
                            }
                        }
                    )
                )
            }
        }
    }

    /**
     * Shows one ● per entered digit: a count of 3 gives ●●●, and a count of 0 clears the text.
     * wposPinPadDialog must already be set by displayPINPAD.
     */
    override fun updatePINPAD(count: Int) {
        Log.d(LOG_TAG, "updatePINPAD()")
        val text = StringBuilder()
        for (i in 0 until count) {
            text.append("●")
        }

        chipProcessResultStateListener.onChipProcessResult(
            ChipProcessResultState.UpdatePinPad(
                wposPinPadDialog, text.toString()
            )
        )
    }

    /**
     * displayPanBines works with this instance and the PAN. When its result asks for the vales
     * popup and the user cancels, the error type becomes CALCULATOR_VIEW and the reader is closed.
     * The promotion step then runs whatever the popup answer was, held back only by isValeraCard.
     * runBlocking is needed because requestPromotion suspends while this callback runs on the SDK
     * thread.
     */
    override fun displayPan(pan: String?) {
        Log.d(LOG_TAG, "displayPan()")

        val bines = displayPanBines(pan, this)

        var showValeraDialog = bines.showValerasPopup

        if (showValeraDialog) {
            showValeraDialog = valesPopup()
            if (showValeraDialog.not()) {
                typeTransactionError = TypeTransactionError.CALCULATOR_VIEW
                closeCardReader()
            }
        }
        val bankIssuerVale = bines.response?.issuingBank
        val productType = bines.response?.productType

        runBlocking {
            if (!isValeraCard) {
                requestPromotion(bankIssuerVale, productType,
                    bines.has3Msi, bines.has6Msi, bines.has9Msi,
                    bines.has12Msi, bines.has18Msi, bines.has24Msi)
            }
        }
    }

    override fun interruptibleEMV(message: String?): Int {
        return 0
    }

    /**
     * Returns false without an MSI config. Otherwise, at least one enabled term must have its
     * threshold met. For example, 650 with only 3 months enabled passes (650 ≥ 300), while 900
     * with only 12 months enabled fails (900 < 1200).
     */
    private fun isAmountMsiCandidate(amount: Double) : Boolean {
        return if (storeConfig.msiConfig == null) {
            false
        } else {
            (storeConfig.msiConfig.is3MonthsEnable
                    && amount >= MIN_AMOUNT_PROMOTION)
                    || (storeConfig.msiConfig.is6MonthsEnable
                    && amount >= MIN_AMOUNT_PROMOTION * 2)
                    || (storeConfig.msiConfig.is9MonthsEnable
                    && amount >= MIN_AMOUNT_PROMOTION * 3)
                    || (storeConfig.msiConfig.is12MonthsEnable
                    && amount >= MIN_AMOUNT_PROMOTION * 4)
                    || (storeConfig.msiConfig.is18MonthsEnable
                    && amount >= MIN_AMOUNT_PROMOTION * 6)
        }
    }

    /**
     * Returns without showing anything when the issuer or product type is missing, when the
     * product type is not "C", or when the issuer is one of the two names excluded below.
     * Otherwise MSI must be enabled, the amount must qualify and the BIN must offer at least one
     * term. The amount here is total.amount without the tip, unlike the SDK amount. In pinpad mode
     * the selection screen is skipped.
     */
    private suspend fun requestPromotion(
        bankIssuerVale: String?, productType: String?,
        has3Msi: Boolean, has6Msi: Boolean, has9Msi: Boolean, has12Msi: Boolean,
        has18Msi: Boolean, has24Msi: Boolean
    ) {
        if (bankIssuerVale == null || productType == null) return

        if (productType != "C"
            || bankIssuerVale == IssueBank.BANAMEX.name
            || bankIssuerVale == "CITIBANAMEX"
        ) return

        val isMsiPromotionActive = storeConfig.isMsiEnable
        val amount = requestChipProcess.total.amount?.toDouble() ?: 0.0
        val isAmountMsiCandidate = isAmountMsiCandidate(amount)

        if (isMsiPromotionActive && isAmountMsiCandidate) {
            if (has3Msi || has6Msi || has9Msi || has12Msi || has18Msi || has24Msi) {
                if (storeConfig.pinpadMode) return
                displayMsiPromotion(has3Msi, has6Msi, has9Msi, has12Msi, has18Msi, has24Msi)
            }
        }
    }

    // Suspends until the user picks a promotion
    private suspend fun displayMsiPromotion(has3Msi: Boolean, has6Msi: Boolean, has9Msi: Boolean,
                                            has12Msi: Boolean, has18Msi: Boolean, has24Msi: Boolean) {
        // The chosen promotion is stored before resuming, so the transaction posted later in
        // processOnline carries its transIdentifier.
        suspendCoroutine<Unit> { cont ->
            chipProcessResultStateListener.onChipProcessResult(
                MsiPromotionResultState.DisplayMsiPromotion(object : DisplayMsiPromotionListener {
                    override fun onPromotionSelected(promotionSelected: Promotion) {
                        promotion = promotionSelected
                        cont.resume(Unit)
                    }
                }, has3Msi, has6Msi, has9Msi,
                    has12Msi, has18Msi, has24Msi)
            )
        }
    }

    /**
     * Only logs the outcome, except that 0 sets authNIP. The code is compared after toByte, so 242
     * also maps to -14 and is logged as ERROR.
     */
    override fun pinPadResult(pinInputResult: Int, isPinUpload: Int, pinLen: Int, pin: ByteArray?) {
        Log.d(LOG_TAG, "pinPadResult()")
        var msg: String =""
        when (pinInputResult.toByte().toInt()) {
            -14 -> {
                msg = "ERROR"
            }
            -10 -> {
                msg = "ERROR"
            }
            -4 -> {
                msg = "CANCEL"
            }
            -5 -> {
                msg = "TIMEOUT"
            }
            0 -> {
                authNIP = true
                msg = "SUCCESS"
            }
            -11 -> {
                msg = "BYPASS"
            }
            1 -> {
                msg = "1 PIN_CMD_PREPARE"
            }
            17 -> {
                msg = "4 PIN_PREPARE_APassword"
            }
            18 -> {
                msg = "5 PIN_PREPARE_BPAssword"
            }
            33 -> {
                msg = "6 PIN_PREPARE_APAsswordNew"
            }
            34 -> {
                msg = "7 PIN_PREPARE_BPAsswordNew"
            }
            2 -> {
                msg = "12 PIN_QUIT_PINBLOCKUPLOAD"
            }
        }
        Log.d(LOG_TAG, "ProcessInterface|msg=$msg")
    }

    override fun displayOfflinePinVerifyResult() {
        Log.d(LOG_TAG, "displayOfflinePinVerifyResult()")
    }

    /**
     * isFirstAttempt is true only for the first refresh on this instance, because attempt is
     * never reset. The current config and dialog are sent with the fixed prompt text, the SDK's
     * digit order and the remaining attempts.
     */
    override fun refreshPINPADLayout(pinType: Int, pinLength: Int, remainingAttempt: Int, numberOrder: String) {
        Log.d(LOG_TAG, "refreshPINPADLayout()")

        attempt++

        isFirstAttempt = attempt <= 1

        // Blocks until the pin pad layout has been refreshed and keeps the returned config
        runBlocking {
            wposPinPadConfig = suspendCoroutine { continuation ->
                chipProcessResultStateListener.onChipProcessResult(
                    ChipProcessResultState.RefreshPINPADLayout(
                        wposPinPadConfig, "Ingrese su NIP", numberOrder, remainingAttempt,
                        isFirstAttempt, wposPinPadDialog,
                        object : ChipProcessResultListener.RefreshPinPadLayoutListener {
                            override fun onRefreshPinPad(pinPadConfig: PinPadConfig) {
                                continuation.resume(pinPadConfig)
                            }
                        }
                    )
                )
            }
        }
    }

    fun fizzBuzz(n : Int) {
        var i =1
        while (i <= n)
        {
            if (i % 3 == 0 && i % 5!= 0){
                println("Fizz")
                i++
                continue
            }

            if (i % 5 == 0 && i % 3 != 0){
                println("Buzz")
                i++
                continue
            }

            if (i % 3 == 0 && i % 5 == 0){
                println("FizzBuzz")
                i++
                continue
            }

            println(i)
            i++
        }
    }

    override fun processAdvice(advice: ByteArray?) {
        Log.d(LOG_TAG, "processAdvice()")
    }

    /**
     * Tells the SDK how to collect the PIN: bypass allowed, length 4 to 6, timeout 30, DUKPT off
     * and a fixed key layout.
     */
    override fun ConfigTransTPK(): PINSetting {
        Log.d(LOG_TAG, "ConfigTransTPK()")
        val pinSetting = PINSetting()
        pinSetting.setPackageName("com.fenlebex.wpos.core")
        pinSetting.setBypass(true)
        pinSetting.setMinPINLength(4)
        pinSetting.setMaxPINLength(6)
        pinSetting.setTimeOut(30)
        pinSetting.setDUKPT(false)
        pinSetting.setPan("1234567890123456")
        pinSetting.setFixLayout(true)
        return pinSetting
    }


    /**
     * The config kept by displayPINPAD or the latest refreshPINPADLayout. Calling it before
     * displayPINPAD throws because the field is lateinit.
     */
    override fun getPINPADButton(): PinPadConfig {
        Log.d(LOG_TAG, "getPINPADButton()")
        return wposPinPadConfig
    }

    /**
     * Sends the stored dialog back to the listener to close; it needs displayPINPAD to have run.
     */
    override fun dismissPINPAD() {
        Log.d(LOG_TAG, "dismissPINPAD()")
        chipProcessResultStateListener.onChipProcessResult(
            ChipProcessResultState.DismissPinPad(wposPinPadDialog))
    }

    /**
     * Always returns a list holding a single default CVMItem.
     */
    override fun customCVM(): ArrayList<CVMItem> = arrayListOf<CVMItem>().apply {
        Log.d(LOG_TAG, "customCVM()")
        val cvmiItem = CVMItem()
        add(cvmiItem)
        return@apply
    }

    override fun offLinePinOnFailure(pinResult: Int, latch: CountDownLatch?): Int {
        return 0
    }

    /**
     * Uses the same minor-unit formula as buildSDKCommonTransInfo but leaves otherAmount unset.
     * For example, 99.99 with a tip of 0 gives 9999.
     */
    override fun setTransAmount(): TransAmount {
        Log.d(LOG_TAG, "setTransAmount()")
        val transAmount = TransAmount()
        val amount =
            requestChipProcess.total.amount?.add(
            requestChipProcess.total.tip)?.multiply(BigDecimal(100))?.toLong() ?: 0
        transAmount.setAmount(amount)
        return transAmount
    }

    /**
     * Blocks the SDK thread until the user picks an entry in the card-type bottom sheet. The
     * chosen index is returned to the SDK.
     */
    override fun processMutilAID(appNames: Array<out String>?): Int {
        Log.d(LOG_TAG, "processMutilAID()")

        return cardTypeMsiBottomsheet(appNames)
    }

    /**
     * Called after the SDK returns and when the user declines the vales popup. The arguments are
     * fixed literals.
     */
    internal fun closeCardReader() {
        Log.d(LOG_TAG, "closeCardReader()")
        SDKInstance.mBankCard.openCloseCardReader(0x07, 0x02)
    }

    /**
     * Builds the hex TLV string sent to the server. First, a fixed list of tags is read from the
     * EMV core into a 256-byte buffer. Then every tag from the SDK's tag list is appended.
     */
    private fun getTlv(): String {

        val tagList = TransResult.getTagList()

        /**
         * key:9f03 length:06 value:000000000000
         */
        val tagsMap = TlvUtil.unPack(HEX.hexToBytes(tagList))

        val TAG_ELEMENT_LIST = intArrayOf(
            0x9F16, 0x4F, 0x9F06, 0x9F12,
            0x9F4E, 0x8E, 0x9F07, 0x9F0D,
            0x9F0E, 0x9F0F, 0x9F39, 0x9F40,
            0x9F09, 0x9F41, 0x9F53, 0x9F5B,
            0x5F28, 0x50, 0x9F08, 0x9F15,
            0x9F1C, 0x84
        )

        //set TLV
        val tlvBuilder = StringBuilder()
        // The buffer is reused for every tag without clearing it, and holds the longest one-byte
        // length. substring keeps only the first tmplen bytes, so leftover bytes from a longer
        // earlier tag are not sent.
        val tmpret = ByteArray(256)
        val tmplen = IntArray(1)

        // ElementList
        for (tag in TAG_ELEMENT_LIST) {
            // A tag the kernel does not have is sent with length 0, not the previous tag's.
            tmplen[0] = 0
            SDKInstance.mEmvCore.getTLV(tag, tmpret, tmplen)
            val bH: String = ByteUtil.bytes2HexString(tmpret)
            val tHB = bH.substring(0, tmplen[0] * 2)
            // The tag and the length are printed in lowercase hex. A 2-byte 9F1C value gives
            // 9f1c02 followed by 4 hex digits, and a 10-byte value writes its length as 0a.
            tlvBuilder.append(String.format("%x%02x%s", tag, tmplen[0], tHB))
        }

        // Map keys are appended as they come, and the length is printed in hex from the value's
        // character count divided by 2. For example, 9f03 with 000000000000 gives
        // 9f0306000000000000. Tag 9f1e is always sent with length 8 and the fixed value below, and
        // an empty value gets length 0.
        for (entry in tagsMap.entries) {
            val value = entry.value
            //specific to server
            val lengthSpecific = if (value.isEmpty()) 0
                else if (entry.key.lowercase() == "9f1e") 8
                else (value.length / 2)
            val valueSpecific = if (value.isNullOrBlank()) ""
                else if (entry.key.lowercase() == "9f1e") "3833323031303030"
                else value
            tlvBuilder.append(String.format("%s%02x%s", entry.key, lengthSpecific, valueSpecific))
        }
        return tlvBuilder.toString()

    }

    /**
     * Status codes for OnlineResult: 0 for A, NC or C, and 3 for any other status or a null
     * response. The set of approving statuses matches the one in setEntityData.
     */
    private fun getTransStatus(transactionResponse: TransactionResponse?): Int {
        val transStatus = transactionResponse?.transaction?.transStatus ?: ""

        val transStatusEnum = TransStatus.fromString(transStatus)

        return if (transactionResponse != null) {
            when(transStatusEnum) {
                TransStatus.A,  TransStatus.NC, TransStatus.C -> 0
                else -> 3
            }
        } else {
            3
        }
    }

    /**
     * Builds the authorisation from the current authNIP, the chip entry mode, the encrypted TLV,
     * the location, the selected promotion and reverse type NONE. The signature flag is true
     * unless an offline PIN was verified. The caller's listener receives the post result.
     */
    internal fun doFinancialTransaction(
        tlv: String,
        ksnTransaction: String,
        controlNumber: String,
        listenerPost: TransactionsService.TransactionsPostServiceListener
    ) {
        val cvr = if (authNIP) CVR.OFFLINE_PIN else CVR.SIGNATURE
        val card = Card(cvr, EntryMode.CHIP.value, emvTags = EMVTags(tlv))
        val total = requestChipProcess.total

        // getLastLocation also requires coarse location permission, so with only fine permission
        // granted the coordinates stay unchanged.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            val location = getLastLocation()
            if (location != null) {
                longitude = location.longitude
                latitude = location.latitude
            }
        }

        val financialTransaction = FinancialTransaction(
            description,
            TransType.Auth.name,
            null,
            card,
            ksnTransaction,
            latitude,
            longitude,
            PaymentMethod.CARD.value,
            (cvr != CVR.OFFLINE_PIN),
            promotion.transIdentifier,
            storeConfig.terminalId,
            externalId,
            total,
            controlNumber,
            ReverseType.NONE.name,
            CardTransactionFragment.VERSION_APP,
            CardTransactionFragment.PLATFORM
        )

        // The copy is stored before posting, so whatever happens to the request, a reversal
        // candidate exists until some path calls deleteReverseTransaction.
        reverseTransaction = financialTransaction.copy()

        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            storeConfig.jwt,
            storeConfig.storeId.toInt(),
            storeConfig.storeBranchId.toInt(),
            storeConfig.terminalId,
            financialTransaction,
            listenerPost
        )
    }

    /**
     * Returns null unless both fine and coarse permissions are granted. Among the enabled
     * providers' last known fixes, it keeps the one with the smallest accuracy radius; for
     * example, a fix with accuracy 12 wins over one with 40. It returns null when no provider has
     * a fix.
     */
    private fun getLastLocation(): Location? {
        val mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = mLocationManager.getProviders(true)
        var bestLocation: Location? = null
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return null
        }
        for (provider in providers) {
            val l = mLocationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }
        return bestLocation
    }

    private suspend fun doReverseFinancialTransaction(reverseType: ReverseType?) {
        val reverseTransactionRepository = viewModel.reverseTransactionRepository
        val reverseList = reverseTransactionRepository.getReverseTransaction()
        if (reverseList.isEmpty()) return
        val reverseEntity: ReverseTransactionEntity = reverseList[0] ?: return

        reverseType?.let {
            reverseEntity.reverseType = it.name
        }

        val reverseTrxToFinancialTransaction = reverseEntity.reverseTrxToFinancialTrx()
        suspendCoroutine<TransactionResponse?> { continuation ->
            doReverseFinancialTransaction(
                reverseTrxToFinancialTransaction,
                object : TransactionsService.TransactionsPostServiceListener {
                    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                        continuation.resume(response.body()?.data)
                    }

                    override fun onFailure(t: Throwable) {
                        continuation.resume(null)
                    }

                    override fun onError(error: ErrorResponse) {
                        continuation.resume(null)
                    }
                }
            )
        }
    }

    /**
     * Posts a copy typed as Reverse, so the stored reverseTransaction keeps its original type.
     * Every other field, including the control number and reverseType, is sent unchanged.
     */
    private fun doReverseFinancialTransaction(
        reverseFinancialTransaction: FinancialTransaction,
        listenerPost: TransactionsService.TransactionsPostServiceListener
    ) {
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            storeConfig.jwt,
            storeConfig.storeId.toInt(),
            storeConfig.storeBranchId.toInt(),
            storeConfig.terminalId,
            reverseFinancialTransaction.copy(transType = TransType.Reverse.name),
            listenerPost
        )
    }

    /**
     * Runs on the SDK thread. The sheet is shown on the UI thread, and this thread waits on the
     * latch until a card type is picked. The sheet gets amount plus tip, with nulls treated as 0.
     * The selected index is returned, or 0 if the wait is interrupted. Calling it from the main
     * thread would block the thread that has to deliver the selection. The activity must be a
     * FragmentActivity.
     */
    private fun cardTypeMsiBottomsheet(
        appNames: Array<out String>?
    ): Int {
        val creditCardSelected = kotlin.jvm.internal.Ref.BooleanRef()
        val countDownLatch = CountDownLatch(1)
        val selectItem = AtomicInteger(0)

        activity.runOnUiThread {
            val total =
                (requestChipProcess.total.amount ?: BigDecimal(0)).add(
                requestChipProcess.total.tip ?: BigDecimal(0)
            )

            val cardTypeBottomsheet = CardTypeBottomsheet.newInstance(appNames?.let { arrayOf(*it) }, total.toDouble())
            cardTypeBottomsheet.show((activity as FragmentActivity).supportFragmentManager, CardTypeBottomsheet.TAG)

            cardTypeBottomsheet.setCardTypeListener(CardTypeMsiSelectionListener(creditCardSelected, selectItem, cardTypeBottomsheet, countDownLatch))
        }

        try {
            countDownLatch.await()
        } catch (ex: InterruptedException) {
            ex.printStackTrace()
        }

        return selectItem.get()
    }

    /**
     * Runs on the SDK thread and waits on the latch until one of the two buttons is pressed or the
     * popup is cancelled. It returns true only for the confirm button. continueTransaction is
     * written on the UI thread; countDown before await makes that write visible here.
     */
    private fun valesPopup(): Boolean {
        var continueTransaction = false
        val countDownLatch = CountDownLatch(1)

        activity.runOnUiThread() {
            val layoutInflater = activity.layoutInflater
            val dialogXml: View = layoutInflater.inflate(R.layout.popup_valeras, null)

            val myDialog = Dialog(activity)
            myDialog.setContentView(dialogXml)
            myDialog.setCancelable(true)
            // Back or a touch outside declines, like the cancel button.
            myDialog.setOnCancelListener { countDownLatch.countDown() }
            val window = myDialog.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            myDialog.show()

            val btnConfirmValeras: AppCompatButton = dialogXml.findViewById(R.id.btnConfirmPurchase)
            val btnCancelValeras: AppCompatButton = dialogXml.findViewById(R.id.btnCancel)

            btnConfirmValeras.setOnClickListener {
                myDialog.dismiss()
                continueTransaction = true
                countDownLatch.countDown()
            }

            btnCancelValeras.setOnClickListener {
                myDialog.dismiss()
                continueTransaction = false
                countDownLatch.countDown()
            }
        }

        try {
            countDownLatch.await()
        } catch (ex: InterruptedException) {
            ex.printStackTrace()
        }
        return continueTransaction
    }

    /**
     * Writes the captured logs to a file named terminalId-controlNumber-dd-MM-yyyy.log, for
     * example T01-1000T01-<day>.log, then stores both log rows. In this class it is only called
     * from showErrorScreen.
     */
    internal fun saveLogs(movementType: MovementType) {
        val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate = dateFormat.format(Date())
        val transactionLogFileName = "${storeConfig.terminalId}-" +
                "$transactionControlNumber-$currentDate.log"
        LogsUtilities.writeLogs(transactionLogFileName, context, logsRepository)
        logEntity.logName = transactionLogFileName
        insertLog(movementType)
    }

    /**
     * Blocks the calling thread until both rows are inserted, the transaction log first. The
     * movement type is written onto the entity just before.
     */
    private fun insertLog(movementType: MovementType) {
        transactionLogEntity.movementType = movementType.name
        val logsDao = fenlebexDatabase.logDao()
        val transactionLogDao = fenlebexDatabase.transactionLogDao()
        runBlocking {
            transactionLogDao.insert(transactionLogEntity)
            logsDao.insert(logEntity)
        }
    }

    /**
     * Only in pinpad mode. It reports PROCESSED when the transaction was approved and
     * CANCEL_TERMINAL otherwise, using externalId as the payment reference (empty when null) and
     * the host transactionId. Every outcome either dismisses the loading dialog or hands off to
     * webhook, which dismisses it.
     */
    private fun updatePaymentTpv() {
        if(storeConfig.pinpadMode) {
            val reference = externalId ?: ""
            val transactionId = transactionResponseGlobal?.transaction?.transactionId ?: ""

            val status = if (isApprovedTransaction) {
                TpvStatus.PROCESSED.name
            } else {
                TpvStatus.CANCEL_TERMINAL.name
            }

            TpvServiceImpl
                .INSTANCE
                .updatePayment(
                    storeConfig.jwt,
                    storeConfig.storeId,
                    storeConfig.storeBranchId,
                    reference,
                    UpdatePaymentRequest(
                        status,
                        transactionId
                    ),
                    object : TpvService.UpdatePaymentListener {
                        override fun onFailure(t: Throwable) {
                            dismissLoadingDialog()
                        }

                        override fun onSuccess(response: Response<Message<UpdatePaymentResponse>>) {
                            val webhook = response.body()?.data?.webhook
                            val terminalId = response.body()?.data?.terminalId ?: ""
                            val paymentReference = response.body()?.data?.reference ?: ""
                            val createdAt = response.body()?.data?.createdAt

                            // A non-empty, valid webhook URL is called next. Otherwise the flow
                            // ends here by dismissing the dialog.
                            if (!webhook.isNullOrEmpty() && URLUtil.isValidUrl(webhook)) {
                                webhook(webhook, terminalId, paymentReference, transactionId, createdAt)
                            } else {
                                dismissLoadingDialog()
                            }
                        }

                        override fun onError(error: ErrorResponse) {
                            dismissLoadingDialog()
                        }
                    }
                )
        }
    }

    /**
     * Sends the store, branch, terminal, reference, transaction id and creation time, with "" in
     * place of nulls, plus pinpadError as it is. Success, failure and error all close the loading
     * dialog the same way.
     */
    private fun webhook(webhook: String, terminalId: String, reference: String,
                        transactionId: String?, createdAt: String?) {
        val request = WebhookRequest(
            storeConfig.storeId,
            storeConfig.storeBranchId,
            terminalId,
            reference,
            transactionId ?: "",
            createdAt ?: "",
            pinpadError
        )

        WebhookServiceImpl.INSTANCE.webhook(webhook, request, object : WebhookService.WebhookListener {
            override fun onFailure(t: Throwable) {
                dismissLoadingDialog()
            }

            override fun onSuccess(response: Response<MessageEmpty>) {
                dismissLoadingDialog()
            }

            override fun onError(error: ErrorResponse) {
                dismissLoadingDialog()
            }
        })
    }

    /**
     * Once cleared, showErrorScreen sends no reversal and updates the TPV directly.
     */
    private fun deleteReverseTransaction() {
        reverseTransaction = null
    }

    private fun saveReverseTransaction(reverseTransaction: FinancialTransaction) {
        this.reverseTransaction = reverseTransaction
    }
}
