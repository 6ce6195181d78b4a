/*
 * Drives one contactless card payment on the terminal's EMV kernel and reports each step to a
 * listener as a ContactlessProcessResultState. processContactlessTransaction resets the
 * per-transaction state and starts the kernel on an IO coroutine. The kernel then calls the
 * ProcessInterface methods on that same worker thread, and those methods block with runBlocking,
 * suspendCoroutine or CountDownLatch until the UI or a server call answers. processOnline builds
 * the tag list, encrypts it, posts the authorization and records the outcome in
 * isApprovedTransaction, transactionResponseGlobal and typeTransactionError. When the kernel
 * returns, getContactlessInsertResult reads that shared state to pick success or showErrorScreen,
 * which may reverse the copy kept in reverseTransaction; in pinpad mode the result is also pushed
 * to the TPV service and an optional webhook.
 */
package com.fenlebex.wpos.core.wpos

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.location.LocationManager
import android.os.RemoteException
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.webkit.URLUtil
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.fenlebex.android.repository.RepositoryUtils
import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.android.repository.database.entities.LogEntity
import com.fenlebex.android.repository.database.entities.TransactionLogEntity
import com.fenlebex.android.repository.logs.LogType
import com.fenlebex.android.repository.logs.MovementType
import com.fenlebex.android.repository.logs.TypeApplication
import com.fenlebex.android.repository.logs.repository.LogsRepository
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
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
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.io.webhook.WebhookRequest
import com.fenlebex.repository.servicies.tpv.TpvService
import com.fenlebex.repository.servicies.tpv.TpvServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.repository.servicies.webhook.WebhookServiceImpl
import com.fenlebex.repository.storage.ExternalStorageManager
import com.fenlebex.repository.storage.Storage
import com.fenlebex.wpos.R
import com.fenlebex.wpos.core.led.LedDevice
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.msi_promotion.MsiPromotionBottomSheetFragment
import com.fenlebex.wpos.msi_promotion.msi_sdk_promotion.CardTypeBottomsheet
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
import com.wiseasy.emvprocess.utils.EMVUtil
import java.math.BigDecimal
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.internal.toHexString
import retrofit2.Response
import wangpos.sdk4.libbasebinder.HEX

/**
 * One instance handles one transaction at a time. processContactlessTransaction must run before
 * any kernel callback, because it assigns the lateinit requestContactlessProcess, activity,
 * logEntity and transactionLogEntity that those callbacks read.
 */
class ContactlessProcessWork(
    private val description: String?,
    val context: Context,
    internal val storeConfig: StoreConfig,
    internal val contactlessProcessResultStateListener: ContactlessProcessResultStateListener,
    private val externalId: String?,
    private val fenlebexDatabase: FenlebexDatabase,
    private val logsRepository: LogsRepository,
    private val viewModel: CardReadViewModel
) : CoroutineScope, ProcessInterface {

    /**
     * Each read builds a new Job on the IO dispatcher, so work started with launch runs off the
     * main thread. The kernel call inside that coroutine blocks its IO thread for the whole
     * transaction.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO

    private val LOG_TAG = ContactlessProcessWork::class.java.canonicalName

    /**
     * Threshold for offering the installment promotion sheet. It is compared with the amount
     * without tip, in currency units rather than cents.
     */
    private val MIN_AMOUNT_PROMOTION: Int = 300

    /**
     * Passed to the kernel as the secondary amount by both buildSDKCommonTransInfo and
     * setTransAmount; nothing here changes it from zero.
     */
    private var otherAmount = 0L
    /**
     * Both lateinit PIN pad fields must be assigned before getPINPADButton, refreshPINPADLayout,
     * updatePINPAD or dismissPINPAD run; otherwise Kotlin throws
     * UninitializedPropertyAccessException.
     */
    lateinit var wposPinPadConfig: PinPadConfig
    lateinit var wposPinPadDialog: Dialog
    /**
     * Sent with ProcessOnlineSuccess after a reversal succeeds. pinPadResult sets it to true when
     * the PIN result is the success code, and processTransaction resets it.
     */
    var authNIP: Boolean = false

    /**
     * Its transIdentifier goes into every financial transaction built here. It starts as A_NORMAL.
     */
    internal var promotion: Promotion = Promotion.A_NORMAL

    /**
     * Last known coordinates, starting at 0.0. They keep their previous values whenever location
     * permission is missing or no provider has a fix.
     */
    private var longitude: Double = 0.0
    private var latitude: Double = 0.0

    companion object {
        /**
         * Shared by all instances. It is set by onAmexOutCome or by the bin lookup in displayPan,
         * and reset to false when a transaction starts.
         */
        var isAmexCard: Boolean = false
    }

    /**
     * Holds the text that EMVUtil.getDf8116 returns for the first byte of outcome tag DF8116.
     */
    private var df8116Value: String? = null
    private lateinit var activity: Activity
    private lateinit var requestContactlessProcess: CardReadWork.CardReadResultState.RequestContactlessProcess
    /**
     * Counts refreshPINPADLayout calls in the current transaction; processTransaction resets it.
     * isFirstAttempt is true only while the count is at most one.
     */
    private var attempt = 0
    private var isFirstAttempt = false

    internal var REVERSE_INTENT = 0
    internal var MAX_INTENT = 5

    private val TRANSACTION_NOT_FOUND_EXCEPTION = "TransactionNotFoundException"

    /**
     * Set by sendEntityData when the response status is A, NC or C. It is reset at the start of
     * each transaction, and read after the kernel returns to choose between success and error
     * handling.
     */
    var isApprovedTransaction: Boolean = false

    /**
     * Response of the last authorization, kept so updatePaymentTpv can report its transactionId.
     */
    private var transactionResponseGlobal: TransactionResponse? = null

    var loadingDialog: ProgressDialog? = null

    var logs: String = ""

    /**
     * Read once at construction; writeLogs depends on it being non-null.
     */
    private val externalStorageManager: ExternalStorageManager? =
        Storage.getInstance()?.externalStorage

    /**
     * Built from the current epoch milliseconds followed by the terminal id; for example, a
     * millisecond value of 123 and terminal T01 give 123T01. It also serves as the log id, the
     * transaction log id and part of the log file name.
     */
    var transactionControlNumber: String = ""
    private var transactionDate: Long = 0L
    lateinit var logEntity: LogEntity
    lateinit var transactionLogEntity: TransactionLogEntity
    private var maximumNumberOfAttemptsRequested: Boolean = false
    var isValeraCard: Boolean = false
    /**
     * Copy of the authorization posted by doFinancialTransaction. While it is non-null,
     * showErrorScreen posts a reversal of it; deleteReverseTrx clears it in every path that must
     * not reverse.
     */
    private var reverseTransaction: FinancialTransaction? = null
    /**
     * Classifies why a transaction failed. It is reset to UNKNOWN per transaction, lets
     * processOnline skip the host request, and lets showErrorScreen pick the screen and reversal
     * type.
     */
    var typeTransactionError = TypeTransactionError.UNKNOWN
    /**
     * Failure reason name sent in the webhook request. It stays null unless showErrorScreen or a
     * reversal failure sets it.
     */
    var pinpadError: String? = null

    /**
     * Entry point for one tap. It creates the control number and log entities, clears the error
     * state left by a previous transaction, and stores the request and activity for the kernel
     * callbacks. It then starts getContactlessInsertResult on an IO coroutine, so the blocking
     * kernel call stays off the caller's thread.
     */
    fun processContactlessTransaction(
        activity: Activity,
        requestChipProcess: CardReadWork.CardReadResultState.RequestContactlessProcess
    ) {
        val cal = Calendar.getInstance()

        // Log capture starts here and ends with finishLogs once the kernel returns; saveLogs
        // writes what was captured.
        LogsUtilities.startCapturingLogs()

        val date = Date()
        val uuidLog = date.time.toString() + storeConfig.terminalId
        transactionControlNumber = uuidLog
        transactionDate = date.time
        // These resets must happen before launch, because the kernel callbacks and the final
        // result handling read them.
        typeTransactionError = TypeTransactionError.UNKNOWN
        isAmexCard = false
        attempt = 0
        authNIP = false

        isApprovedTransaction = false
        pinpadError = null
        // The log row starts with an empty log name; saveLogs fills logName once the file is
        // written.
        logEntity = LogEntity(
            uuidLog,
            RepositoryUtils.getDeviceName(),
            RepositoryUtils.getVersionOS(),
            RepositoryUtils.getVersionApp(context),
            TypeApplication.FENLEBEX.toString(),
            LogType.APPLICATION.name,
            storeConfig.terminalId,
            storeConfig.storeId,
            storeConfig.storeBranchId,
            RepositoryUtils.getUserId(context),
            false,
            "",
            "",
            date.time
        )

        val seg = RepositoryUtils.getCurrentSecond(cal)
        val min = RepositoryUtils.getCurrentMinute(cal)
        val h = RepositoryUtils.getCurrentHour24Hrs(cal)
        val currentDate: String =
            RepositoryUtils.getCurrentDate("yyyy-MM-dd") + "T" + h + ":" + min + ":" + seg
        // The amount is stored as the plain text of the request amount, without tip. movementType,
        // lastFourDigits and transType are filled later by insertLog and sendEntityData.
        transactionLogEntity = TransactionLogEntity(
            uuidLog,
            requestChipProcess.total.amount.toString(),
            Date().time,
            "",
            "",
            "",
            "",
            uuidLog,
            ""
        )

        // Clears the shared error text in CardReadWork, so a previous failure is not reported for
        // this transaction.
        CardReadWork.transactionError = ""
        this.requestContactlessProcess = requestChipProcess
        this.activity = activity
        launch {
            getContactlessInsertResult()
        }
    }

    /**
     * Runs on the IO coroutine. contactTransLess blocks until the kernel finishes and, meanwhile,
     * calls the ProcessInterface callbacks on this thread. Afterwards the reader is closed, and
     * the result code plus isApprovedTransaction decide the outcome. A host approval wins even
     * with a non-zero code; a non-zero code without approval goes to showErrorScreen with the code
     * as hex text.
     */
    private fun getContactlessInsertResult() {
        Log.d(LOG_TAG, "getContactlessInsertResult()")
        val transInfoBean = buildSDKCommonTransInfo(activity)
        val result =
            TransProcess.getInstance().contactTransLess(activity, transInfoBean, this)
        // Closed only after contactTransLess returns, because the kernel uses the reader
        // throughout.
        closeCardReader()
        Log.d(
            LOG_TAG,
            "processContact|result=$result(${result.toHexString()})"
        )

        LogsUtilities.finishLogs()

        // Zero means the kernel completed. The pending reversal copy is dropped, and the screen
        // still depends on whether the host approved.
        if (result == 0) {
            deleteReverseTrx()
            // The dialog is shown before updatePaymentTpv so it covers the network call; both do
            // nothing outside pinpad mode.
            showLoadingDialogTpv()
            updatePaymentTpv()

            if (isApprovedTransaction) {
                contactlessProcessResultStateListener.onContactlessProcessResult(
                    ContactlessProcessResultState.FinishSuccessProcess
                )
            } else {
                contactlessProcessResultStateListener.onContactlessProcessResult(
                    ContactlessProcessResultState.FinishErrorProcess
                )
            }
        } else {
            // A non-zero kernel code after host approval is still treated as a success.
            if (isApprovedTransaction) {
                deleteReverseTrx()
                showLoadingDialogTpv()
                updatePaymentTpv()
                contactlessProcessResultStateListener.onContactlessProcessResult(
                    ContactlessProcessResultState.FinishSuccessProcess
                )
            } else {
                // Only reached when the host did not approve. The hex code is what
                // FinishFailureProcess shows in the default branch.
                showErrorScreen(result.toHexString())
            }
        }
    }

    /**
     * Maps typeTransactionError to a log movement, a pinpadError, the CardReadWork error text, a
     * screen and a ReverseType. Only the TIMEOUT_HOST_TO_HOST and ERR_SERVER_TIMEOUT branches keep
     * reverseTransaction; every other branch calls deleteReverseTrx first, so their reverseType is
     * never sent. Example: ERR_SERVER_TIMEOUT with a stored authorization logs REVERSE, sets
     * pinpadError to TIME_OUT and posts a reversal typed TIMEOUT, and the screen then comes from
     * the reversal callback.
     */
    private fun showErrorScreen(result: String) {
        var reverseType: ReverseType? = null
        // No screen is shown directly in this branch. The reversal callbacks below show 10016 with
        // OPERATION_IN_PROGRESS.
        if (typeTransactionError == TypeTransactionError.TIMEOUT_HOST_TO_HOST) {
            reverseType = ReverseType.TIMEOUT_TO_HOST
            saveLogs(MovementType.REVERSE)
            pinpadError = TransactionEnablerFailureReason.TIMEOUT_TO_HOST.name
            CardReadWork.transactionError = (
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            )
        } else if (typeTransactionError == TypeTransactionError.TRX_DECLINED) {
            deleteReverseTrx()
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            CardReadWork.transactionError = (
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            )
            showTrxDeclined()
        } else if (typeTransactionError == TypeTransactionError.ERR_OPERATION_IN_PROGRESS) {
            deleteReverseTrx()
            reverseType = ReverseType.TIMEOUT
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
            CardReadWork.transactionError = (
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            )
            showErrorTrxResultScreen(
                WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value
            )
        } else if (typeTransactionError == TypeTransactionError.ERR_SERVER_TIMEOUT) {
            reverseType = ReverseType.TIMEOUT
            saveLogs(MovementType.REVERSE)
            pinpadError = TransactionEnablerFailureReason.TIME_OUT.name
            CardReadWork.transactionError = (
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            )
        } else if (typeTransactionError == TypeTransactionError.CALCULATOR_VIEW) {
            deleteReverseTrx()
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.UNKNOWN.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.UNKNOWN.name
            contactlessProcessResultStateListener.onContactlessProcessResult(ContactlessProcessResultState.ShowCalculator)
        } else if (typeTransactionError == TypeTransactionError.VALERA_BIN_SERVICE_EXCEPTION) {
            deleteReverseTrx()
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            CardReadWork.transactionError = (
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            )
            showValeraViewError()
        } else if (typeTransactionError == TypeTransactionError.VALERA_DECLINED_EXCEPTION) {
            deleteReverseTrx()
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            CardReadWork.transactionError = (
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name
            )
            showValeDeclinedViewError()
        } else {
            deleteReverseTrx()
            reverseType = ReverseType.APPLICATION_ERROR
            saveLogs(MovementType.FAILED)
            pinpadError = TransactionEnablerFailureReason.UNKNOWN.name
            CardReadWork.transactionError = TransactionEnablerFailureReason.UNKNOWN.name
            showTransactionFail(result)
        }

        // Without a pending reversal, the TPV update happens now. Otherwise each reversal callback
        // does it after the reversal request ends.
        if (reverseTransaction == null) {
            showLoadingDialogTpv()
            updatePaymentTpv()
        }

        // The stored copy gets the chosen reverse type before posting, so the request carries the
        // reason for the reversal.
        reverseTransaction?.let {
            reverseType?.let { type -> it.reverseType = type.name }
            doReverseFinancialTransaction(
                it,
                object : TransactionsService.TransactionsPostServiceListener {
                    // Every callback clears the reversal copy and updates the TPV, so the reversal
                    // is attempted once per failure.
                    override fun onFailure(t: Throwable) {
                        pinpadError = TransactionEnablerFailureReason.UNKNOWN.name
                        showLoadingDialogTpv()
                        updatePaymentTpv()
                        deleteReverseTrx()
                        // Network-unreachable failures show the no-internet screen. Other failures
                        // show 10016 or 10015, depending on whether the reversal was for a host
                        // timeout.
                        when (t) {
                            is UnknownHostException, is ConnectException -> {
                                showNoInternetScreen()
                            }
                            else -> {
                                if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                                    showErrorTrxResultScreen(
                                        WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                                        TransactionResult.OPERATION_IN_PROGRESS.value
                                    )
                                } else {
                                    showErrorTrxResultScreen(
                                        WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                                        TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value
                                    )
                                }
                            }
                        }
                    }

                    // A successful reversal is reported with the reversal response and authNIP. An
                    // error screen follows: 10016 with OPERATION_IN_PROGRESS for host timeouts,
                    // otherwise 10015 with UNSUCCESSFUL_OPERATION.
                    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                        showLoadingDialogTpv()
                        updatePaymentTpv()
                        deleteReverseTrx()
                        contactlessProcessResultStateListener.onContactlessProcessResult(
                            ContactlessProcessResultState.ProcessOnlineSuccess(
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
                                WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                                TransactionResult.UNSUCCESSFUL_OPERATION.value
                            )
                        }
                    }

                    // A server-side error answer follows the same screen choice as a transport
                    // failure, without the no-internet case.
                    override fun onError(error: ErrorResponse) {
                        showLoadingDialogTpv()
                        updatePaymentTpv()
                        deleteReverseTrx()
                        if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                            showErrorTrxResultScreen(
                                WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                                TransactionResult.OPERATION_IN_PROGRESS.value
                            )
                        } else {
                            showErrorTrxResultScreen(
                                WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                                TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value
                            )
                        }
                    }
                })
        }
    }

    /**
     * Passes the hex kernel code and the isAmexCard flag to the UI.
     */
    private fun showTransactionFail(resultHex: String) {
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.FinishFailureProcess(
                resultHex,
                isAmexCard
            )
        )
    }

    private fun showValeDeclinedViewError() {
        contactlessProcessResultStateListener.onContactlessProcessResult(ContactlessProcessResultState.ValeraTransactionDeclinedScreenResult)
    }

    /**
     * trxResult defaults to 1 when callers give only an error code.
     */
    private fun showErrorTrxResultScreen(
        errorCode: Int,
        trxResult: Int = 1
    ) {
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.ShowErrorTrxResult(errorCode, trxResult)
        )
    }

    private fun showTrxDeclined() {
        contactlessProcessResultStateListener.onContactlessProcessResult(ContactlessProcessResultState.ShowTrxDeclined)
    }

    private fun showLoadingTrxStatus() {
        contactlessProcessResultStateListener.onContactlessProcessResult(ContactlessProcessResultState.LoadingTrxStatusResult)
    }

    /**
     * Cerrar el lector de tarjetas.
     */
    @Throws(RemoteException::class)
    internal fun closeCardReader() {
        Log.d(LOG_TAG, "closeCardReader()")
        SDKInstance.mBankCard.openCloseCardReader(7, 2)
    }

    /**
     * Construir TransInfoBean
     */
    private fun buildSDKCommonTransInfo(activity: Activity): TransInfoBean {
        val transInfoBean = TransInfoBean()
        val transAmount = TransAmount()

        Log.d(
            LOG_TAG, "buildSDKCommonTransInfo, amount=" +
                    requestContactlessProcess.total.amount!!
        )

        var amountL = requestContactlessProcess.total.amount
            ?.add(requestContactlessProcess.total.tip)
            ?.multiply(BigDecimal(100))?.toLong() ?: 0L
        transAmount.amount = amountL

        transAmount.otherAmount = otherAmount

        transInfoBean.transAmount = transAmount
        transInfoBean.transNumber = 25478

        transInfoBean.transType = 2

        // The store branch id and terminal id come from storeConfig; the remaining tag values are
        // the same for every transaction.
        val terminalSetting = TerminalSetting(activity)
        terminalSetting.merchantId_9F16 = storeConfig.storeBranchId.toString()
        terminalSetting.merchantName = "Fenlebex"
        terminalSetting.terminalId_9F1C = storeConfig.terminalId
        terminalSetting.terminalType_9F35 = "22"
        terminalSetting.terminalCap_9F33 = "0xE0D8C8"
        terminalSetting.exTerminalCap_9F40 = "F000F0A001"
        terminalSetting.countryCode_9F1A = "484"
        terminalSetting.transCurrencyCode_5F2A = "484"
        terminalSetting.ttQ_9F66 = "77000000"

        terminalSetting.displayOfflinePINRetryTime = "1"
        transInfoBean.terminalSetting = terminalSetting
        return transInfoBean
    }

    /**
     * Returns the layout captured when the PIN pad was displayed or last refreshed.
     */
    override fun getPINPADButton(): PinPadConfig {
        Log.d(LOG_TAG, "getPINPADButton()")
        return wposPinPadConfig
    }

    /**
     * Blocks the kernel thread with runBlocking until DisplayPinPadListenerImpl resumes the
     * continuation, so the kernel does not continue before the UI has shown the PIN pad. If the
     * continuation is never resumed, the thread keeps waiting.
     */
    override fun displayPINPAD() {
        Log.d(LOG_TAG, "displayPINPAD()")
        runBlocking {
            suspendCoroutine<Unit> { continuation ->
                contactlessProcessResultStateListener.onContactlessProcessResult(
                    ContactlessProcessResultState.DisplayPINPAD(
                        DisplayPinPadResultListener(this@ContactlessProcessWork, continuation)
                    )
                )
            }
        }
    }

    /**
     * Each call increments the attempt counter and blocks until the UI returns a new PinPadConfig
     * through PinPadRefreshListener. The returned value replaces wposPinPadConfig, which
     * getPINPADButton then hands to the kernel. numberOrder!! throws if the kernel passes null.
     */
    override fun refreshPINPADLayout(
        pinType: Int,
        pinLength: Int,
        remainingAttempt: Int,
        numberOrder: String?
    ) {
        Log.d(LOG_TAG, "refreshPINPADLayout()")
        attempt++
        isFirstAttempt = attempt <= 1

        wposPinPadConfig = runBlocking {
            suspendCoroutine<PinPadConfig> { continuation ->
                contactlessProcessResultStateListener.onContactlessProcessResult(
                    ContactlessProcessResultState.RefreshPINPADLayout(
                        wposPinPadConfig,
                        "Ingrese su NIP",
                        numberOrder!!,
                        remainingAttempt,
                        isFirstAttempt,
                        wposPinPadDialog,
                        PinPadRefreshListener(continuation)
                    )
                )
            }
        }
    }

    /**
     * Draws one dot per entered digit; for example, count 3 gives "●●●". Only the count is passed
     * here, not the digits.
     */
    override fun updatePINPAD(count: Int) {
        Log.d(LOG_TAG, "updatePINPAD()")
        val txnBuilder = StringBuilder()
        for (i in 0 until count) txnBuilder.append("●")
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.UpdatePinPad(
                wposPinPadDialog,
                txnBuilder.toString()
            )
        )
    }

    /**
     * Only logs a label for the kernel's PIN result; the one exception is that the success code
     * sets authNIP to true. The int is narrowed to a byte, so only its low eight bits are
     * compared and a result of -4 matches the CANCEL case.
     */
    override fun pinPadResult(
        pinInputResult: Int,
        isPinUpload: Int,
        pinLen: Int,
        pinPadData: ByteArray?
    ) {
        Log.d(LOG_TAG, "pinPadResult()")
        var msg = ""
        val resultCode = pinInputResult.toByte()
        if (resultCode == 0x00.toByte()) {
            authNIP = true
            msg = "SUCCESS"
        } else if (resultCode == (-0x04).toByte()) {
            msg = "CANCEL"
        } else if (resultCode == (-0x0B).toByte()) {
            msg = "BYPASS"
        } else if (resultCode == (-0x0A).toByte()) {
            msg = "ERROR"
        } else if (resultCode == (-0x05).toByte()) {
            msg = "TIMEOUT"
        } else if (resultCode == (-0x0E).toByte()) {
            msg = "ERROR"
        } else if (resultCode == 0x01.toByte()) {
            msg = "1 PIN_CMD_PREPARE"
        } else if (resultCode == 0x11.toByte()) {
            msg = "4 PIN_PREPARE_APassword"
        } else if (resultCode == 0x12.toByte()) {
            msg = "5 PIN_PREPARE_BPAssword"
        } else if (resultCode == 0x21.toByte()) {
            msg = "6 PIN_PREPARE_APAsswordNew"
        } else if (resultCode == 0x22.toByte()) {
            msg = "7 PIN_PREPARE_BPAsswordNew"
        } else if (resultCode == 0x02.toByte()) {
            msg = "12 PIN_QUIT_PINBLOCKUPLOAD"
        }
        Log.d(LOG_TAG, "ProcessInterface|msg=$msg")
    }

    override fun dismissPINPAD() {
        Log.d(LOG_TAG, "dismissPINPAD()")
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.DismissPinPad(wposPinPadDialog)
        )
    }

    /**
     * Returns a list with a single default CVMItem.
     */
    override fun customCVM(): ArrayList<CVMItem> {
        Log.d(LOG_TAG, "customCVM()")
        val cvmItem = CVMItem()
        val cvmItemList = ArrayList<CVMItem>()
        cvmItemList.add(cvmItem)
        return cvmItemList
    }

    /**
     * Returns 0 regardless of the PIN result.
     */
    override fun offLinePinOnFailure(pinResult: Int, latch: CountDownLatch?): Int {
        Log.d(LOG_TAG, "offLinePinOnFailure()")
        return 0
    }

    /**
     * Sounds the buzzer, then returns the PIN entry rules: bypass allowed, 4 to 6 digits, a
     * timeout of 30 and DUKPT off for the PIN.
     */
    override fun ConfigTransTPK(): PINSetting {
        Log.d(LOG_TAG, "ConfigTransTPK()")
        LedDevice.instance().buzzer()
        val settingBean = PINSetting()
        settingBean.packageName = "com.fenlebex.wpos.core"
        settingBean.isBypass = true
        settingBean.minPINLength = 4
        settingBean.maxPINLength = 6
        settingBean.timeOut = 30
        settingBean.isDUKPT = false
        settingBean.pan = "1234567890123456"
        return settingBean
    }

    /**
     * Uses the same cents formula as buildSDKCommonTransInfo, so both amounts given to the kernel
     * match; for example, amount 99.99 with tip 0 gives 9999.
     */
    override fun setTransAmount(): TransAmount {
        Log.d(LOG_TAG, "setTransAmount()")
        val transAmount = TransAmount()

        var amountL = requestContactlessProcess.total.amount
            ?.add(requestContactlessProcess.total.tip)
            ?.multiply(BigDecimal(100))?.toLong() ?: 0L

        transAmount.amount = amountL

        transAmount.otherAmount = otherAmount

        return transAmount
    }

    /**
     * Procesar EMV Online.
     */
    override fun processOnline(): OnlineResult {
        Log.d(LOG_TAG, "processOnline()")
        val onlineResult = OnlineResult()

        if (typeTransactionError != TypeTransactionError.CALCULATOR_VIEW &&
            typeTransactionError != TypeTransactionError.VALERA_BIN_SERVICE_EXCEPTION
        ) {
            /**
             * Petición financial transaction
             */
            val tlv = getTLV()
            // The tag list carries card data, so only its length is logged
            Log.d(LOG_TAG, "ProcessInterface|processOnline, tagList length=${tlv.length}")

            //Tono de pago de AMEX
            if (isAmexCard) {
                LedDevice.instance().buzzer()
            }
            // The KSN is read before encryption and advanced only after the response, so the
            // request carries the KSN that matches its encryption.
            val ksnTransaction = Dukpt.instance.getKsn(activity)
            val encryptedTlv = Dukpt.instance.encrypt(activity, tlv, 0)

            val transactionResponse = runBlocking {
                processOnlineRequest(encryptedTlv, ksnTransaction)
            }

            // This must run while the kernel call is still in progress, because
            // getContactlessInsertResult checks isApprovedTransaction right after the kernel
            // returns.
            sendEntityData(transactionResponse)
            transactionResponseGlobal = transactionResponse
            Dukpt.instance.increaseKsn(activity)
            onlineResult.transStatus = getTransStatus(transactionResponse)
            val responseCode = transactionResponse?.transaction?.responseCode ?: "01"
            onlineResult.setDE39(responseCode)
        }
        return onlineResult
    }

    /**
     * A null response leaves everything unchanged. An approved status only sets the flag; any
     * other status copies the card's last four digits and the status into the transaction log
     * entity.
     */
    private fun sendEntityData(transactionResponse: TransactionResponse?) {
        val transStatusStr = transactionResponse?.transaction?.transStatus ?: ""
        val transStatus = TransStatus.fromString(transStatusStr)
        transactionResponse?.run {
            when (transStatus) {
                TransStatus.A, TransStatus.NC, TransStatus.C -> {
                    isApprovedTransaction = true
                }
                else -> {
                    transactionLogEntity.lastFourDigits =
                        this.transaction?.lastFourDigits ?: ""
                    transactionLogEntity.transType = this.transaction?.transStatus ?: ""
                }
            }
        }
    }

    /**
     * Called from the authorization listener on failure. A socket timeout does not resume the
     * continuation here; it shows the status loader and hands the continuation to
     * requestTransactionStatus, which queries the host by control number. Unreachable hosts resume
     * with null and show the no-internet screen, and any other error sets
     * ERR_OPERATION_IN_PROGRESS and resumes with null. Each path must resume the continuation
     * exactly once, since a second resume throws IllegalStateException.
     */
    internal fun onFailureFinancialTransaction(
        tlv: String,
        ksnTransaction: String,
        controlNumber: String,
        continuation: Continuation<TransactionResponse?>,
        t: Throwable
    ) {
        when (t) {
            is SocketTimeoutException -> {

                showLoadingTrxStatus()
                requestTransactionStatus(tlv, ksnTransaction, controlNumber, continuation)
            }
            is UnknownHostException, is ConnectException -> {
                continuation.resume(null)
                showNoInternetScreen()
            }
            else -> {
                typeTransactionError = TypeTransactionError.ERR_OPERATION_IN_PROGRESS
                continuation.resume(null)
            }
        }
    }

    /**
     * Sets NO_INTERNET, which showErrorScreen handles in its default branch.
     */
    internal fun showNoInternetScreen() {
        typeTransactionError = TypeTransactionError.NO_INTERNET
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.NoInternetResult
        )
    }

    /**
     * Sets CHANGE_PAYMENT_METHOD before asking the UI for the change-payment screen.
     */
    private fun showChangePaymentMethodScreen() {
        typeTransactionError = TypeTransactionError.CHANGE_PAYMENT_METHOD
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.ChangePaymentMethodResult
        )
    }

    /**
     * Starts a separate IO scope, waits 5000 ms, then asks for the status of the transaction with
     * this control number. TransactionsStatusListenerImpl receives the tlv, the KSN and the
     * continuation it has to resume, and the kernel thread stays blocked on that continuation
     * meanwhile.
     */
    internal fun requestTransactionStatus(
        tlv: String,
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
                StatusRequestListener(
                    this@ContactlessProcessWork,
                    tlv,
                    ksnTransaction,
                    controlNumber,
                    continuation
                )
            )
        }
    }

    /**
     * Posts on the main dispatcher, unlike most screen calls here, which run on the kernel thread.
     */
    private fun showLoadingScreen() {
        CoroutineScope(Dispatchers.Main).launch {
            contactlessProcessResultStateListener.onContactlessProcessResult(
                ContactlessProcessResultState.LoadingResult
            )
        }
    }

    private fun showValeraViewError() {
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.ValeraTransactionErrorScreenResult
        )
    }

    private fun showValeraDeclinedViewError() {
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.ValeraTransactionDeclinedScreenResult
        )
    }

    private fun showReverseLoadingScreen() {
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.ReverseScreenLoadingResult
        )
    }

    private fun showReverseScreenFail() {
        contactlessProcessResultStateListener.onContactlessProcessResult(
            ContactlessProcessResultState.ReverseScreenFailResult
        )
    }

    /**
     * Builds the same contactless Auth request as doFinancialTransaction, but with a reverseType
     * chosen by the caller. Location is refreshed only when fine location permission is granted.
     */
    private fun buildFinancialTransaction(
        tlv: String,
        ksnTransaction: String,
        controlNumber: String,
        reverseType: String
    ): FinancialTransaction {

        val total = requestContactlessProcess.total
        val card = Card(
            CVR.WITHOUT_AUTHENTICATION,
            EntryMode.CONTACTLESS.value,
            emvTags = EMVTags(tlv)
        )

        /**
         * Location
         */
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            val location = getLastLocation()
            location?.let {
                longitude = it.longitude
                latitude = it.latitude
            }
        }

        // Requests built here never ask for a signature.
        val pendingSignature = false


        /**
         * Objeto base para realizar una transacción financiera.
         */
        return FinancialTransaction(
            transactionDescription = description,
            transType = TransType.Auth.name,
            transMode = null,
            card = card,
            ksn = ksnTransaction,
            latitude = latitude,
            longitude = longitude,
            paymentMethod = PaymentMethod.CARD.value,
            requireSignature = pendingSignature,
            promotion = promotion.transIdentifier,
            terminalId = storeConfig.terminalId,
            externalID = externalId,
            total = total,
            controlNumber = controlNumber,
            reverseType = reverseType,
            versionApp = CardTransactionFragment.VERSION_APP,
            platform = CardTransactionFragment.PLATFORM
        )
    }

    override fun processAdvice(advice: ByteArray?) {
        Log.d(LOG_TAG, "processAdvice()")
    }

    override fun displayOfflinePinVerifyResult() {
        Log.d(LOG_TAG, "displayOfflinePinVerifyResult()")
    }

    /**
     * Shows the card type sheet and blocks until the user picks one; the int it returns goes back
     * to the kernel as the selection.
     */
    override fun processMutilAID(aids: Array<String?>?): Int {
        Log.d(LOG_TAG, "processMutilAID()")
        return cardTypeMsiBottomsheet(aids)
    }

    /**
     * Called by the kernel with the card number. It looks up the bin with runBlocking, may block
     * on valesPopup, updates isAmexCard from the issuing bank text, and then runs
     * displayPanFinish. Declining the popup sets CALCULATOR_VIEW, which makes processOnline skip
     * the host and makes showErrorScreen show the calculator.
     */
    override fun displayPan(pan: String?) {
        // Only the last digits of the card number are logged
        Log.e(LOG_TAG, "displayPan: ${pan?.takeLast(4)}")

        /**
         * Consultar bin.
         */
        val response = Ref.ObjectRef<BinesResponse?>()
        val merchantSupportValeCard = Ref.BooleanRef()
        val showValerasPopup = Ref.BooleanRef()
        runBlocking {
            displayPanLookup(pan, response, this@ContactlessProcessWork, merchantSupportValeCard, showValerasPopup)
        }

        if (showValerasPopup.element) {
            val continueValerasAdq = valesPopup()
            if (!continueValerasAdq) {
                typeTransactionError = TypeTransactionError.CALCULATOR_VIEW
                closeCardReader()
            }
        }

        // isAmexCard is overwritten only when the lookup returned a response, so a failed lookup
        // keeps any value set by onAmexOutCome.
        if (response.element != null) {
            isAmexCard = response.element?.issuingBank?.contains("AMEX") ?: false
        }

        runBlocking {
            displayPanYield()
        }
    }

    /**
     * Shows the popup on the UI thread and blocks the calling kernel thread on a latch until a
     * button is pressed or the popup is cancelled; confirm returns true, cancel and back false. If
     * the wait is interrupted, the result stays false.
     */
    private fun valesPopup(): Boolean {
        val continueTransaction = Ref.BooleanRef()
        val countDownLatch = CountDownLatch(1)
        val result = AtomicInteger(0)
        activity.runOnUiThread {
            val inflater: LayoutInflater = activity.getLayoutInflater()
            val dialogView = inflater.inflate(R.layout.popup_valeras, null)
            val builder = Dialog(activity)
            builder.run {
                setContentView(dialogView)
                setCancelable(true)
                // Back or a touch outside declines, like the cancel button.
                setOnCancelListener { countDownLatch.countDown() }
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                show()
            }
            val btnConfirmValeras = dialogView.findViewById<AppCompatButton>(R.id.btnConfirmPurchase)
            val btnCancelValeras = dialogView.findViewById<AppCompatButton>(R.id.btnCancel)
            btnConfirmValeras.setOnClickListener {
                builder.dismiss()
                continueTransaction.element = true
                countDownLatch.countDown()
            }
            btnCancelValeras.setOnClickListener {
                builder.dismiss()
                continueTransaction.element = false
                countDownLatch.countDown()
            }
        }

        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        return continueTransaction.element
    }

    /**
     * Blocks the kernel thread in two stages. First it waits until CardTypeListenerImpl counts
     * down the card type latch, filling creditCardSelected and result. Then, for a credit card
     * with installments enabled and an amount of at least MIN_AMOUNT_PROMOTION, it waits until
     * MsiPromotionListenerImpl counts down the promotion latch. The threshold uses the amount
     * without tip, so amount 250 with tip 60 shows no sheet even though the total is 310.
     */
    private fun cardTypeMsiBottomsheet(array: Array<String?>?): Int {
        val creditCardSelected = Ref.BooleanRef()
        val countDownLatch = CountDownLatch(1)
        val result = AtomicInteger(0)

        // Fragments must be shown on the UI thread. The listener is attached right after show,
        // inside the same posted block.
        activity.runOnUiThread {
            val cardTypeBottomsheet = CardTypeBottomsheet.newInstance(
                array,
                1.1
            )
            cardTypeBottomsheet.show(
                (activity as FragmentActivity).supportFragmentManager,
                CardTypeBottomsheet.TAG
            )
            cardTypeBottomsheet.setCardTypeListener(CardTypeSelectedListener(
                creditCardSelected,
                result,
                cardTypeBottomsheet,
                countDownLatch
            ))
        }

        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        if (creditCardSelected.element) {
            val isMsiPromotionActive = storeConfig.isMsiEnable
            val totalAmount: Double = this.requestContactlessProcess.total.amount?.toDouble() ?: 0.0

            if (isMsiPromotionActive && totalAmount >= MIN_AMOUNT_PROMOTION) {
                val countDownLatchMSI = CountDownLatch(1)
                activity.runOnUiThread {
                    // A null amount or tip counts as zero here, unlike the cents formula given to
                    // the kernel.
                    val totalAmountBS =
                        BigDecimal(0)
                            .add(requestContactlessProcess.total.amount ?: BigDecimal(0))
                            .add(requestContactlessProcess.total.tip ?: BigDecimal(0))

                    val msiPromotionBottomSheetFragment =
                        MsiPromotionBottomSheetFragment.newInstance(totalAmountBS)
                    msiPromotionBottomSheetFragment.show(
                        (activity as FragmentActivity).supportFragmentManager,
                        msiPromotionBottomSheetFragment.javaClass.canonicalName
                    )
                    msiPromotionBottomSheetFragment.setMsiPromotionListener(
                        MsiPromotionSelectedListener(
                            this,
                            msiPromotionBottomSheetFragment,
                            countDownLatchMSI
                        ))
                }

                try {
                    countDownLatchMSI.await()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        // Returns whatever the card type listener stored in result, or 0 if it stored nothing.
        return result.get()
    }

    override fun interruptibleEMV(emvData: String?): Int {
        return 0
    }

    /**
     * Marks the card with isAmexCard and decodes the first byte of outcome tag DF8116 into
     * df8116Value. Any parsing error is caught and printed, leaving df8116Value unchanged.
     */
    override fun onAmexOutCome(bytes: ByteArray?) {
        Log.d(LOG_TAG, "onAmexOutCome()")
        isAmexCard = true
        try {
            val tlvOutcome = TlvUtil.unPack(bytes)
            val df8116 = tlvOutcome["DF8116"] as String?
            val df8129 = tlvOutcome["DF8129"] as String?
            if (!TextUtils.isEmpty(df8116)) {
                df8116Value = EMVUtil.getDf8116(ByteUtil.hexString2Bytes(df8116)[0])
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onUIDisplay(uiCode: Int) {
        Log.d(LOG_TAG, "onUIDisplay(): $uiCode")
    }

    /**
     * Merges the kernel tags (except 9F1E) over the complementary tags and encodes them as TLV.
     */
    private fun getTLV(): String {
        val kernelTlvList = TransResult.getTagList()
        val tlvComplementaryMap = getComplementaryTLV()
        // The kernel list arrives as hex text and is unpacked into tag-to-value pairs, both in
        // hex.
        val tlvMap = TlvUtil.unPack(HEX.hexToBytes(kernelTlvList))
        val tlvMapOnline = tlvComplementaryMap.toMutableMap()
        val tlv = StringBuilder()
        for (item in tlvMap) {
            // Every kernel tag except 9F1E replaces the complementary value, and a replaced key
            // keeps its position in the copied map.
            if (item.key != "9F1E") {
                tlvMapOnline[item.key] = item.value
            }
        }

        for (t in tlvMapOnline) {
            // The length is the byte count, half the hex length, written as two hex digits. For
            // example, key 9F39 with value 07 becomes 9F390107, and an empty value gets length 00.
            val length =
                if (t.value.isNotEmpty()) t.value.length / 2 else t.value.length
            val field = String.format("%s%02x%s", t.key, length, t.value)
            tlv.append(field)
        }

        return tlv.toString()
    }

    /**
     * Reads each listed tag from the EMV core into a shared 50-byte buffer. Some tags get fixed
     * fallbacks when empty, and 9F1E is always replaced. Keys are written as uppercase hex, so
     * 0x9F03 becomes 9F03 and 0x57 becomes 57.
     */
    private fun getComplementaryTLV(): Map<String, String> {
        val complementaryTLV = HashMap<String, String>()
        val tmPret = ByteArray(50)
        val tmPlen = IntArray(1)
        val customTlvList = intArrayOf(
            0x57,
            0x84,
            0x4F,
            0x9F09,
            0x9F34,
            0x9F41,
            0x9F53,
            0x5F20,
            0x9F6E,
            0x9F03,
            0x9F1E,
            0x9F39
        )

        for (tag in customTlvList) {
            // A tag the kernel does not have keeps length 0, not the previous tag's.
            tmPlen[0] = 0
            SDKInstance.mEmvCore.getTLV(tag, tmPret, tmPlen)
            var value = ByteUtil.bytes2HexString(tmPret)
            // tmPlen[0] is a byte count, so it is doubled for the hex substring; for example,
            // length 3 keeps six hex characters. Leftover bytes from an earlier tag in the reused
            // buffer are cut off this way.
            var valueTag = value.substring(0, tmPlen[0] * 2)

            // Empty values get zero-filled defaults: six bytes for 9F03 and three for 9F34.
            if (tag == 0x9F03) {
                if (valueTag.isEmpty()) {
                    valueTag = "000000000000"
                }
            } else if (tag == 0x9F1E) {
                valueTag = "3833323031303030"
            } else if (tag == 0x9F34) {
                if (valueTag.isEmpty()) {
                    valueTag = "000000"
                }
            } else if (tag == 0x9F39) {
                if (valueTag.isEmpty()) {
                    valueTag = "07"
                }
            }

            val tagKey = String.format("%x", tag).uppercase(Locale.getDefault())
            complementaryTLV[tagKey] = valueTag
        }

        return complementaryTLV
    }

    /**
     * Reverses the first transaction stored by reverseTransactionRepository, applying reverseType
     * when one is given, and suspends until ReverseTransactionListenerImpl resumes. An empty list
     * or a null first entry returns without a request.
     */
    private suspend fun doReverseFinancialTransaction(
        reverseType: ReverseType?
    ) {
        var transactionReverseResponse: Any? = null
        val reverseList = viewModel.reverseTransactionRepository.getReverseTransaction()
        if (reverseList.isEmpty()) return

        (reverseList[0] ?: return).apply {
            if (reverseType != null) {
                this.reverseType = reverseType.name
            }

            transactionReverseResponse = suspendCoroutine<TransactionResponse?> {
                doReverseFinancialTransaction(
                    this.reverseTrxToFinancialTrx(),
                    ReverseTransactionListener(it, this@ContactlessProcessWork)
                )
            }
        }
    }

    /**
     * Posts a copy whose transType is Reverse, so the object passed in keeps its original type.
     */
    private fun doReverseFinancialTransaction(
        reverseFinancialTransaction: FinancialTransaction,
        listenerPost: TransactionsService.TransactionsPostServiceListener
    ) {
        TransactionsServiceImpl
            .INSTANCE.postFinancialTransaction(
                storeConfig.jwt,
                storeConfig.storeId.toInt(),
                storeConfig.storeBranchId.toInt(),
                storeConfig.terminalId,
                reverseFinancialTransaction.copy(transType = TransType.Reverse.name),
                listenerPost
            )
    }

    /**
     * Builds the contactless Auth request with reverseType NONE and posts it. A copy is stored in
     * reverseTransaction before the post, so it is already available if the request times out and
     * showErrorScreen has to reverse it.
     */
    internal fun doFinancialTransaction(
        tlv: String,
        ksnTransaction: String,
        controlNumber: String,
        listenerPost: TransactionsService.TransactionsPostServiceListener
    ) {
        val total = requestContactlessProcess.total

        val card = Card(
            CVR.WITHOUT_AUTHENTICATION,
            EntryMode.CONTACTLESS.value,
            emvTags = EMVTags(tlv)
        )

        /**
         * Location
         */
        if (ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            val location = getLastLocation()
            location?.let {
                longitude = it.longitude
                latitude = it.latitude
            }
        }

        val pendingSignature = false


        /**
         * Objeto base para realizar una transacción financiera.
         */
        val financialTransaction = FinancialTransaction(
            transactionDescription = description,
            transType = TransType.Auth.name,
            transMode = null,
            card = card,
            ksn = ksnTransaction,
            latitude = latitude,
            longitude = longitude,
            paymentMethod = PaymentMethod.CARD.value,
            requireSignature = pendingSignature,
            promotion = promotion.transIdentifier,
            terminalId = storeConfig.terminalId,
            externalID = externalId,
            total = total,
            controlNumber = controlNumber,
            reverseType = ReverseType.NONE.name,
            versionApp = CardTransactionFragment.VERSION_APP,
            platform = CardTransactionFragment.PLATFORM
        )

        reverseTransaction = financialTransaction.copy()
        TransactionsServiceImpl
            .INSTANCE.postFinancialTransaction(
                storeConfig.jwt,
                storeConfig.storeId.toInt(),
                storeConfig.storeBranchId.toInt(),
                storeConfig.terminalId,
                financialTransaction,
                listenerPost
            )
    }

    /**
     * Maps the approved statuses A, NC and C to 0, and anything else, including a null response,
     * to 3 for the kernel.
     */
    private fun getTransStatus(transactionResponse: TransactionResponse?): Int {
        val transStatusStr = transactionResponse?.transaction?.transStatus ?: ""
        val transStatus = TransStatus.fromString(transStatusStr)
        val status = transactionResponse?.run {
            when (transStatus) {
                TransStatus.A, TransStatus.NC, TransStatus.C -> 0
                else -> 3
            }
        } ?: 3

        return status
    }

    /**
     * Returns null unless both fine and coarse location permissions are granted. Among enabled
     * providers with a last known fix, it keeps the one with the smallest accuracy radius; for
     * example, fixes with accuracy 12 and 40 yield the one with 12.
     */
    @SuppressLint("MissingPermission")
    private fun getLastLocation(): Location? {
        val mLocationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = mLocationManager.getProviders(true)
        var bestLocation: Location? = null
        if (ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            return bestLocation
        }
        var i = 0
        val size = providers.size
        while (i < size) {
            val l = mLocationManager.getLastKnownLocation(providers[i])
            if (l == null) {
                i++
                continue
            }
            // Any fix beats no fix; after that, a lower accuracy value means a tighter position.
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
            i++
        }
        return bestLocation
    }

    /**
     * Update payment.
     */
    private fun updatePaymentTpv() {
        if (storeConfig.pinpadMode) {
            val partyId = externalId ?: ""
            val transactionId = transactionResponseGlobal?.transaction?.transactionId ?: ""
            val transStatus =
                if (isApprovedTransaction) TpvStatus.PROCESSED.name else TpvStatus.CANCEL_TERMINAL.name

            TpvServiceImpl.INSTANCE.updatePayment(
                storeConfig.jwt,
                storeConfig.storeId,
                storeConfig.storeBranchId,
                partyId,
                UpdatePaymentRequest(transStatus, transactionId),
                object : TpvService.UpdatePaymentListener {
                    override fun onFailure(t: Throwable) {
                        dismissLoadingDialog()
                    }

                    override fun onSuccess(response: Response<Message<UpdatePaymentResponse>>) {
                        val webhook = response.body()?.data?.webhook
                        val terminalId = response.body()?.data?.terminalId ?: ""
                        val reference = response.body()?.data?.reference ?: ""
                        val createdAt = response.body()?.data?.createdAt
                        if (!webhook.isNullOrEmpty()) {
                            if (URLUtil.isValidUrl(webhook)) {
                                webhook(webhook, terminalId, reference, transactionId, createdAt)
                            } else {
                                dismissLoadingDialog()
                            }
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
     * Post webhook.
     */
    private fun webhook(
        webhook: String,
        terminalId: String,
        reference: String,
        transactionId: String?,
        createdAt: String?
    ) {
        // pinpadError is null on approved paths, because it is reset at the start and set only on
        // failure paths.
        val request = WebhookRequest(
            storeConfig.storeId,
            storeConfig.storeBranchId,
            terminalId,
            reference,
            transactionId ?: "",
            createdAt ?: "",
            pinpadError
        )
        WebhookServiceImpl.INSTANCE
            .webhook(webhook, request, WebhookResultListener(this))
    }

    /**
     * Dialogs must be touched on the main thread, so this posts there. A single ProgressDialog is
     * reused and made non-cancelable, so it stays up until dismissLoadingDialog.
     */
    private fun showLoadingDialogTpv() {
        if (storeConfig.pinpadMode) {
            CoroutineScope(Dispatchers.Main).launch {
                if (loadingDialog == null) {
                    loadingDialog = ProgressDialog(context)
                }

                loadingDialog?.setCancelable(false)
                loadingDialog?.setMessage(context.getString(R.string.updatePayment))
                loadingDialog?.show()
            }
        }
    }

    /**
     * Dismisses only if the dialog is showing, so a second call does nothing.
     */
    internal fun dismissLoadingDialog() {
        CoroutineScope(Dispatchers.Main).launch {
            loadingDialog?.run {
                if (isShowing) {
                    dismiss()
                }
            }
        }
    }

    /**
     * Writes the captured logs to a file named terminalId-controlNumber-dd-MM-yyyy.log, using the
     * default locale. It then records that name in logEntity and stores both log rows with the
     * movement type.
     */
    internal fun saveLogs(movementType: MovementType) {
        val dateFormat: DateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
        val currentDate: String = dateFormat.format(Date())
        val transactionLogFileName: String =
            storeConfig.terminalId +
                    "-" + transactionControlNumber +
                    "-" + currentDate + ".log"

        LogsUtilities.writeLogs(transactionLogFileName, context, logsRepository)

        logEntity.logName = transactionLogFileName

        insertLog(movementType)
    }

    /**
     * Sets the movement type first, then blocks with runBlocking until insertLogEntries returns.
     */
    private fun insertLog(movementType: MovementType) {
        transactionLogEntity.movementType = movementType.name

        val logDao = fenlebexDatabase.logDao()
        val transactionLogDao = fenlebexDatabase.transactionLogDao()

        runBlocking {
            insertLog(transactionLogDao, this@ContactlessProcessWork, logDao)
        }
    }

    /**
     * externalStorageManager!! throws NullPointerException when no Storage instance was available
     * at construction.
     */
    private fun writeLogs(logsBase64: String, fileName: String) {
        val file = externalStorageManager!!.getFile(context, fileName)
        Storage.getInstance()?.externalStorage?.write(file, logsBase64)
    }

    private fun saveReverseTransaction(financialTransaction: FinancialTransaction) {

    }

    /**
     * Clearing this stops showErrorScreen from posting a reversal.
     */
    internal fun deleteReverseTrx() {
        reverseTransaction = null
    }

    /**
     * Callbacks the UI uses to answer the PIN pad requests raised by DisplayPINPAD and
     * RefreshPINPADLayout.
     */
    interface ContactlessProcessResultListener {
        interface DisplayPinPadListener : ChipProcessWork.ChipProcessResultListener.DisplayPinPadListener {
            override fun onDisplayingPINPAD(
                pinPadDialog: Dialog,
                pinPadConfig: PinPadConfig
            )
        }

        interface RefreshPinPadLayoutListener : ChipProcessWork.ChipProcessResultListener.RefreshPinPadLayoutListener {
            override fun onRefreshPinPad(
                pinPadConfig: PinPadConfig
            )
        }
    }

    /**
     * Single sink for every state. Calls arrive both on the kernel's IO thread and on the main
     * thread, so implementations have to switch threads themselves before touching views.
     */
    interface ContactlessProcessResultStateListener {
        fun onContactlessProcessResult(contactlessProcessResultState: WPosResultState)
    }

    /**
     * States emitted to the listener. States that carry a listener expect the UI to answer it;
     * otherwise the blocked kernel thread keeps waiting.
     */
    sealed class ContactlessProcessResultState : WPosResultState() {
        class DisplayPINPAD(
            val displayPinPadListener: ContactlessProcessResultListener.DisplayPinPadListener
        ) : ContactlessProcessResultState()

        /**
         * Carries the current layout and dialog so the UI can redraw for the next attempt;
         * isFirstAttempt is true only on the first refresh.
         */
        data class RefreshPINPADLayout(
            val pinPadConfig: PinPadConfig,
            val text: String,
            val numberOrder: String,
            val remainingAttempt: Int,
            val isFirstAttempt: Boolean,
            val pinpadDialog: Dialog,
            val refreshPinPadLayoutListener: ContactlessProcessResultListener.RefreshPinPadLayoutListener
        ) : ContactlessProcessResultState()

        data class UpdatePinPad(val pinPadDialog: Dialog, val text: String) :
            ContactlessProcessResultState()

        data class DismissPinPad(val pinPadDialog: Dialog) : ContactlessProcessResultState()

        data class ProcessOnlineSuccess(
            val transactionResponse: TransactionResponse,
            val authNIP: Boolean
        ) : ContactlessProcessResultState()

        data class ProcessOnlineError(
            val transactionResponse: TransactionResponse,
            val authNIP: Boolean
        ) : ContactlessProcessResultState()

        object TryAgainTransactionScreenResult : ContactlessProcessResultState()

        object ValeraTransactionErrorScreenResult : ContactlessProcessResultState()

        object ValeraTransactionDeclinedScreenResult : ContactlessProcessResultState()

        object ShowCalculator : ContactlessProcessResultState()

        object FinishSuccessProcess : ContactlessProcessResultState()

        object FinishErrorProcess : ContactlessProcessResultState()

        data class FinishFailureProcess(
            val resultHex: String,
            val isAmex: Boolean
        ) : ContactlessProcessResultState()

        object ReverseScreenLoadingResult : ContactlessProcessResultState()

        object ReverseScreenFailResult : ContactlessProcessResultState()

        object LoadingResult : ContactlessProcessResultState()

        object TransactionCanceledResult : ContactlessProcessResultState()

        object NoInternetResult : ContactlessProcessResultState()

        object ChangePaymentMethodResult : ContactlessProcessResultState()

        object LoadingTrxStatusResult : ContactlessProcessResultState()

        /**
         * trxResult defaults to 1, matching showErrorTrxResultScreen.
         */
        data class ShowErrorTrxResult(
            val errorCode: Int,
            val trxResult: Int = 1
        ) : ContactlessProcessResultState()

        object ShowTrxDeclined : ContactlessProcessResultState()
    }
}
