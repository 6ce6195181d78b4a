/*
 * Drives one card read on the terminal and turns it into a result state delivered to a
 * ReadCardWorkListener. startCardRead stores the listener and total, then runs three steps in
 * order on a background coroutine: the blocking reader call, a mapping of the reader's first
 * output byte to an action, and a mapping of that action plus the transaction type to a
 * CardReadResultState. Chip and contactless reads only request a later process. Magnetic-stripe
 * sales look up bank data for the card, encrypt both tracks and may pause for the user's choices,
 * which travel through extra listener callbacks that carry their own answer objects. The fields
 * total, readCardWorkListener, promotion and the msi flags are written during a read and read back
 * later in it, so a second startCardRead during a read would overwrite them.
 */
package com.fenlebex.wpos.core.wpos

import android.content.Context
import android.util.Log
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.io.transaction.bines.IssueBank
import com.fenlebex.repository.io.transaction.bines.PromotionMsi
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.msi_promotion.DisplayCardTypeListener
import com.fenlebex.wpos.msi_promotion.DisplayMsiPromotionListener
import com.fenlebex.wpos.msi_promotion.MsiPromotionResultState
import com.fenlebex.wpos.mvi.WPosResultState
import com.wiseasy.emvprocess.SDKInstance
import com.wiseasy.emvprocess.TransProcess
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import retrofit2.Response

/**
 * Implements CoroutineScope on Dispatchers.IO so that the blocking reader call and the runBlocking
 * waits inside launch run off the caller's thread.
 */
class CardReadWork(private val context: Context, private val storeConfig: StoreConfig) :
    CoroutineScope {

    companion object {
        /**
         * Passed as the card-type argument of every readCard call in readCardTask.
         */
        const val CARD_TYPE_PRIORITY_MSG: Byte = 0x40
        var transactionError: String = ""
    }

    private val LOG_TAG = CardReadWork::class.java.canonicalName
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.IO
    /**
     * Starts as A_NORMAL and changes only when the user picks an option in displayMsiPromotion.
     * startCardRead resets it, so a later read does not keep the last picked value.
     */
    private var promotion = Promotion.A_NORMAL
    /**
     * Set by startCardRead before launch. getCardReadResult and the prompt callbacks read it, so
     * none of them may run before startCardRead.
     */
    private lateinit var total: Total
    /**
     * Receives both the final result and the intermediate promotion prompts, which all go through
     * cardReadResult.
     */
    private lateinit var readCardWorkListener: ReadCardWorkListener
    /**
     * Minimum total amount for the credit-card promotion path in requestPromotion.
     */
    private val MIN_AMOUNT_PROMOTION = 300

    /**
     * Per-term minimums used only by displayCardType. For example, a total of 700 clears 300 and
     * 600 but not 900, so only the 3 and 6 terms become active.
     */
    internal val MIN_AMOUNT_3_MSI_PROMOTION = 300
    internal val MIN_AMOUNT_6_MSI_PROMOTION = 600
    internal val MIN_AMOUNT_9_MSI_PROMOTION = 900
    internal val MIN_AMOUNT_12_MSI_PROMOTION = 1200
    internal val MIN_AMOUNT_18_MSI_PROMOTION = 1800

    /**
     * Written in displayCardType from the total amount, then passed to displayMsiPromotion.
     */
    internal var msi3Active = false
    internal var msi6Active = false
    internal var msi9Active = false
    internal var msi12Active = false
    internal var msi18Active = false

    /**
     * Callers get WPosResultState values, which can be a final CardReadResultState or an
     * MsiPromotionResultState prompt that expects an answer.
     */
    interface ReadCardWorkListener {
        fun cardReadResult(cardReadResultState: WPosResultState)
    }

    /**
     * Only REFUND changes the routing in getCardReadResult. Every other type, including the AUTH
     * default, takes the sale paths.
     */
    fun startCardRead(
        listener: ReadCardWorkListener, total: Total,
        entryMode: Int, terminalTransactionType: TerminalTransactionType = TerminalTransactionType.AUTH
    ) {
        this.readCardWorkListener = listener
        this.total = total
        // A promotion picked during an earlier read must not carry over to this one.
        this.promotion = Promotion.A_NORMAL
        // The listener gets exactly one final result per call, after any prompts raised while the
        // magnetic-stripe result is built.
        launch {
            val readCardTaskResult = readCardTask(entryMode)
            val actionResult = resolveActionOfReadCard(readCardTaskResult)
            val cardReadResult = getCardReadResult(actionResult, terminalTransactionType)
            listener.cardReadResult(cardReadResult)
        }
    }

    /**
     * Blocks until the reader answers or its 30-unit timeout passes. It returns the filled
     * 512-byte buffer on success and only the result code otherwise. outDataLen is filled by the
     * call but not read here.
     */
    private fun readCardTask(entryMode: Int): ReadCardWorkResult {
        val cardType = CARD_TYPE_PRIORITY_MSG
        val outData = ByteArray(512)
        val outDataLen = IntArray(1)
        val timeOut = 30
        val packageName = "com.fenlebex.smartpos.wpos.core"
        // The buzzer sounds and breakOffCommand is sent, in this order, before each readCard.
        SDKInstance.mCore.buzzer()
        SDKInstance.mBankCard.breakOffCommand()
        val result =
            SDKInstance.mBankCard.readCard(cardType, entryMode, timeOut, outData, outDataLen, packageName)
        Log.d(LOG_TAG, "readCard= $result")

        // Only a zero return counts as success. Any other code is kept in ReadCardTaskError.
        return if (result == 0) {
            ReadCardWorkResult.ReadCardTaskSuccess(result, outData)
        } else {
            ReadCardWorkResult.ReadCardTaskError(result)
        }
    }

    /**
     * Maps the first output byte to an action and never looks at the rest of the buffer, which is
     * passed on only for magnetic-stripe reads.
     */
    private fun resolveActionOfReadCard(readCardTaskResult: ReadCardWorkResult): CardReadActionResult {
        return when (readCardTaskResult) {
            is ReadCardWorkResult.ReadCardTaskSuccess -> {
                // For example, a first byte of 5 yields ChipInsertAction, and a first byte of 9
                // matches no case and yields SomeOneReadAction(9).
                when (readCardTaskResult.outData[0].toInt()) {
                    0 -> {
                        CardReadActionResult.MagneticStripeAction(readCardTaskResult.outData)
                    }
                    5 -> {
                        CardReadActionResult.ChipInsertAction
                    }
                    7 -> {
                        CardReadActionResult.ContactlessAction
                    }
                    // Codes 1 and 2 collapse into the same CardReadFailed action, so callers
                    // cannot tell them apart.
                    1 -> {
                        CardReadActionResult.CardReadFailed
                    }
                    2 -> {
                        CardReadActionResult.CardReadFailed
                    }
                    3 -> {
                        CardReadActionResult.TimeOut
                    }
                    else -> {
                        // Unrecognised codes keep the raw byte so the final WithoutResult state
                        // can report it.
                        CardReadActionResult.SomeOneReadAction(readCardTaskResult.outData[0])
                    }
                }
            }
            is ReadCardWorkResult.ReadCardTaskError -> {
                // The reader's nonzero return code is dropped at this point, so the final
                // UnknownAction state does not carry it.
                CardReadActionResult.ActionError
            }
        }
    }

    private fun getCardReadResult(
        cardReadActionResult: CardReadActionResult,
        terminalTransactionType: TerminalTransactionType
    ): CardReadResultState {
        // The when is exhaustive over the sealed CardReadActionResult, so a new action subclass
        // will not compile until it is handled here.
        return when (cardReadActionResult) {
            is CardReadActionResult.MagneticStripeAction -> {
                when (terminalTransactionType) {
                    TerminalTransactionType.REFUND -> {
                        // A refund swipe yields only the last four digits, with no BIN lookup,
                        // encryption or prompts.
                        getMagneticStripeRefundResult(cardReadActionResult.outData)
                    }
                    else -> {
                        getMagneticStripeResult(cardReadActionResult.outData)
                    }
                }
            }
            is CardReadActionResult.SomeOneReadAction -> {
                CardReadResultState.ErrorReadResultState.WithoutResult(cardReadActionResult.byteResult)
            }
            is CardReadActionResult.CardReadFailed -> {
                CardReadResultState.ErrorReadResultState.CardReadFailed
            }
            is CardReadActionResult.ActionError -> {
                CardReadResultState.ErrorReadResultState.UnknownAction
            }
            is CardReadActionResult.TimeOut -> {
                CardReadResultState.ErrorReadResultState.TimeOut
            }
            is CardReadActionResult.ChipInsertAction -> {
                // Chip and contactless reads carry no card data here. They only hand the stored
                // total to a later process, tagged by card type for refunds.
                when (terminalTransactionType) {
                    TerminalTransactionType.REFUND -> {
                        CardReadResultState.RequestRefundProcess(
                            total,
                            CardReadResultState.RefundCardType.CHIP
                        )
                    }
                    else -> {
                        CardReadResultState.RequestChipProcess(total)
                    }
                }
            }
            is CardReadActionResult.ContactlessAction -> {
                when (terminalTransactionType) {
                    TerminalTransactionType.REFUND -> {
                        CardReadResultState.RequestRefundProcess(
                            total,
                            CardReadResultState.RefundCardType.CONTACTLESS
                        )
                    }
                    else -> {
                        CardReadResultState.RequestContactlessProcess(total)
                    }
                }
            }
        }
    }

    /**
     * Unlike the sale path, a failed unpack yields CardReadFailed here rather than
     * TrackDataIsNotPresent, and track 1 is not required.
     */
    private fun getMagneticStripeRefundResult(outData: ByteArray): CardReadResultState {
        val data = TransProcess.getInstance().unpackTrackData(outData)
            ?: return CardReadResultState.ErrorReadResultState.CardReadFailed
        val track2 = data.track2 ?: return CardReadResultState.MagneticStripeReadResultState.Track2IsNotPresent
        // Takes everything before the first "=". With no "=" the whole track is used, so
        // "12345678" would give last4Digits "5678".
        val pan = track2.substringBefore("=")
        return if (pan.isNotBlank()) {
            CardReadResultState.RefundCardReadSuccess(last4Digits = pan.takeLast(4))
        } else {
            CardReadResultState.MagneticStripeReadResultState.InvalidTrack2Length
        }
    }

    /**
     * Returns early for missing track data, then blocks on the bank lookup, then validates track
     * 2, then either rejects a chip card or encrypts the tracks and waits for the promotion step.
     */
    private fun getMagneticStripeResult(outData: ByteArray): CardReadResultState.MagneticStripeReadResultState {
        val data = TransProcess.getInstance().unpackTrackData(outData)
            ?: return CardReadResultState.MagneticStripeReadResultState.TrackDataIsNotPresent
        val track1 = data.track1 ?: return CardReadResultState.MagneticStripeReadResultState.Track1IsNotPresent
        val track2 = data.track2 ?: return CardReadResultState.MagneticStripeReadResultState.Track2IsNotPresent
        var response: BinesResponse? = null
        // The BIN is the first eight characters of track 2. A shorter track leaves it null, which
        // skips the lookup and leaves response null.
        val bin = track2.takeIf { it.length >= 8 }?.substring(0, 8)
        // These flags are set inside onSuccess before the continuation resumes, so they hold the
        // lookup's answer once runBlocking returns.
        var has3Msi = false
        var has6Msi = false
        var has9Msi = false
        var has12Msi = false
        var has18Msi = false
        var has24Msi = false
        // Blocks until the bank data lookup for the BIN has answered
        runBlocking {
            // Every branch resumes exactly once, and a second resume would throw
            // IllegalStateException. Failure, error and a missing BIN all resume with null, so the
            // read goes on without bank data.
            response = suspendCoroutine<BinesResponse?> { continuation ->
                if (bin != null) {
                    TransactionsServiceImpl.INSTANCE.getBankData(
                        storeConfig.jwt,
                        storeConfig.storeId,
                        storeConfig.storeBranchId,
                        bin,
                        object : TransactionsService.TransactionsBankDataServiceListener {
                            override fun onFailure(t: Throwable) {
                                continuation.resume(null)
                            }

                            override fun onSuccess(response: Response<Message<BinesResponse>>) {
                                // A null body, data or promotions list counts as no promotion.
                                has3Msi = response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_3MSI) ?: false
                                has6Msi = response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_6MSI) ?: false
                                has9Msi = response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_9MSI) ?: false
                                has12Msi = response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_12MSI) ?: false
                                has18Msi = response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_18MSI) ?: false
                                has24Msi = response.body()?.data?.promotions?.contains(PromotionMsi.PROMOTION_24MSI) ?: false
                                continuation.resume(response.body()?.data)
                            }

                            override fun onError(error: ErrorResponse) {
                                continuation.resume(null)
                            }
                        })
                } else {
                    continuation.resume(null)
                }
            }
        }
        // For example, "5432109876543210=27012011234" splits into the card number and
        // "27012011234". Trailing empty pieces are dropped, so a track ending in "=" fails the
        // size check.
        val track2DataArray = track2.split("=".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Requiring at least five characters after the separator keeps the substring calls below
        // from throwing, since substring(4) then leaves at least one character.
        if (track2DataArray.size < 2 || track2DataArray[1].length < 5) {
            return CardReadResultState.MagneticStripeReadResultState.InvalidTrack2Length
        }
        val cardNumber = track2DataArray[0]
        // Skips the four characters after the separator. In the example above this gives
        // "2011234", whose first digit 2 returns CardReadHasChip before any encryption.
        val serviceCode = track2DataArray[1].substring(4)
        val serviceCodeFirstDigit = serviceCode.substring(0, 1)
        // A service code starting with 2 or 6 marks a chip card
        val chip = serviceCodeFirstDigit == "2" || serviceCodeFirstDigit == "6"
        if (chip) {
            return CardReadResultState.MagneticStripeReadResultState.CardReadHasChip
        } else {
            // The KSN is read before both tracks are encrypted and advanced only afterwards, so
            // the returned KSN is the one that was current for both encryptions.
            val ksnTransaction = Dukpt.instance.getKsn(context)
            val encryptedTrack1 = Dukpt.instance.encrypt(context, track1, 0)
            val encryptedTrack2 = Dukpt.instance.encrypt(context, track2, 0)
            Dukpt.instance.increaseKsn(context)
            var issuingBank: String? = null
            var productType: String? = null
            // Issuer and product type stay null when the lookup failed or was skipped, which sends
            // requestPromotion to the card-type prompt.
            if (response != null) {
                issuingBank = response?.issuingBank
                productType = response?.productType
            }

            // Blocks until requestPromotion or one of its prompts resumes. If the user never
            // answers a prompt, this thread stays blocked.
            runBlocking {
                suspendCoroutine<Unit> { continuation ->
                    requestPromotion(
                        continuation,
                        issuingBank,
                        productType,
                        has3Msi,
                        has6Msi,
                        has9Msi,
                        has12Msi,
                        has18Msi,
                        has24Msi
                    )
                }
            }

            // Carries the total stored by startCardRead and whatever promotion is current after
            // the wait.
            return CardReadResultState.MagneticStripeReadResultState.Success(
                encryptedTrack1, encryptedTrack2, ksnTransaction, total, promotion
            )
        }
    }

    /**
     * Must resume the continuation exactly once on every path. Only a credit product ("C") from an
     * issuer other than the two excluded names, with MSI enabled, a total of at least 300 and at
     * least one term, reaches the promotion prompt. Missing bank data leads to the card-type
     * prompt, and every other case resumes at once.
     */
    private fun requestPromotion(
        continuation: Continuation<Unit>,
        issuingBank: String?,
        productType: String?,
        has3Msi: Boolean,
        has6Msi: Boolean,
        has9Msi: Boolean,
        has12Msi: Boolean,
        has18Msi: Boolean,
        has24Msi: Boolean
    ) {
        when {
            issuingBank != null && productType != null -> {
                when {
                    productType == "C" -> {
                        when {
                            // Issuer names are compared as exact strings, so a different spelling
                            // or case does not match the exclusion.
                            issuingBank != IssueBank.BANAMEX.name && issuingBank != "CITIBANAMEX" -> {
                                val isMsiPromotionActive = storeConfig.isMsiEnable
                                // A missing amount counts as 0.0, so it never reaches the 300
                                // minimum.
                                val totalAmount = total.amount?.toDouble() ?: 0.0
                                if (isMsiPromotionActive && totalAmount >= MIN_AMOUNT_PROMOTION) {
                                    when {
                                        has3Msi || has6Msi || has9Msi || has12Msi || has18Msi || has24Msi -> {
                                            displayMsiPromotion(
                                                continuation,
                                                has3Msi,
                                                has6Msi,
                                                has9Msi,
                                                has12Msi,
                                                has18Msi,
                                                has24Msi
                                            )
                                        }
                                        else -> {
                                            continuation.resume(Unit)
                                        }
                                    }
                                } else {
                                    continuation.resume(Unit)
                                }
                            }
                            else -> {
                                continuation.resume(Unit)
                            }
                        }
                    }
                    else -> {
                        continuation.resume(Unit)
                    }
                }
            }
            else -> {
                // Runs when either the issuer or the product type is unknown, and lets the user
                // say whether the card is credit.
                displayCardType(continuation, has3Msi, has6Msi, has9Msi, has12Msi, has18Msi, has24Msi)
            }
        }
    }

    /**
     * Raises a prompt through the read listener and finishes only when onCreditCardSelected is
     * called, so the UI must answer it exactly once.
     */
    private fun displayCardType(
        continuation: Continuation<Unit>,
        has3Msi: Boolean,
        has6Msi: Boolean,
        has9Msi: Boolean,
        has12Msi: Boolean,
        has18Msi: Boolean,
        has24Msi: Boolean
    ) {
        readCardWorkListener.cardReadResult(
            MsiPromotionResultState.DisplayCardType(object : DisplayCardTypeListener {
                override fun onCreditCardSelected(isSelectedCreditCard: Boolean) {
                    when (isSelectedCreditCard) {
                        true -> {
                            when {
                                has3Msi || has6Msi || has9Msi || has12Msi || has18Msi || has24Msi -> {
                                    // Here the terms come from amount thresholds instead of the
                                    // lookup flags, which only decide whether any prompt is shown.
                                    // The 24 term is always passed as false on this path.
                                    msi3Active = (total.amount?.toDouble() ?: 0.0) >= MIN_AMOUNT_3_MSI_PROMOTION
                                    msi6Active = (total.amount?.toDouble() ?: 0.0) >= MIN_AMOUNT_6_MSI_PROMOTION
                                    msi9Active = (total.amount?.toDouble() ?: 0.0) >= MIN_AMOUNT_9_MSI_PROMOTION
                                    msi12Active = (total.amount?.toDouble() ?: 0.0) >= MIN_AMOUNT_12_MSI_PROMOTION
                                    msi18Active = (total.amount?.toDouble() ?: 0.0) >= MIN_AMOUNT_18_MSI_PROMOTION
                                    displayMsiPromotion(
                                        continuation,
                                        msi3Active,
                                        msi6Active,
                                        msi9Active,
                                        msi12Active,
                                        msi18Active,
                                        false
                                    )
                                }
                                else -> {
                                    continuation.resume(Unit)
                                }
                            }
                        }
                        else -> {
                            continuation.resume(Unit)
                        }
                    }
                }
            })
        )
    }

    /**
     * Resumes only from onPromotionSelected, so the suspended read waits until the UI calls it
     * once.
     */
    internal fun displayMsiPromotion(
        continuation: Continuation<Unit>,
        has3Msi: Boolean,
        has6Msi: Boolean,
        has9Msi: Boolean,
        has12Msi: Boolean,
        has18Msi: Boolean,
        has24Msi: Boolean
    ) {
        readCardWorkListener.cardReadResult(
            MsiPromotionResultState.DisplayMsiPromotion(
                object : DisplayMsiPromotionListener {
                    override fun onPromotionSelected(promotion: Promotion) {
                        // The choice is stored before resuming, so getMagneticStripeResult finds
                        // it when it builds Success.
                        this@CardReadWork.promotion = promotion
                        continuation.resume(Unit)
                    }
                },
                has3Msi,
                has6Msi,
                has9Msi,
                has12Msi,
                has18Msi,
                has24Msi
            )
        )
    }

    /**
     * Holds the raw outcome of readCardTask: the zero result code with its buffer, or the nonzero
     * code alone.
     */
    sealed class ReadCardWorkResult {
        data class ReadCardTaskSuccess(val result: Int, val outData: ByteArray) :
            ReadCardWorkResult()

        data class ReadCardTaskError(val result: Int) : ReadCardWorkResult()
    }

    /**
     * Holds the intermediate classification made by resolveActionOfReadCard from the first output
     * byte, before the transaction type is considered.
     */
    sealed class CardReadActionResult {
        data class MagneticStripeAction(val outData: ByteArray) : CardReadActionResult()
        object ChipInsertAction : CardReadActionResult()
        object ContactlessAction : CardReadActionResult()
        data class SomeOneReadAction(val byteResult: Byte) : CardReadActionResult()
        object CardReadFailed : CardReadActionResult()
        object TimeOut : CardReadActionResult()

        object ActionError : CardReadActionResult()
    }

    /**
     * Extends WPosResultState so that every outcome can be sent through
     * ReadCardWorkListener.cardReadResult.
     */
    sealed class CardReadResultState : WPosResultState() {

        sealed class ErrorReadResultState : CardReadResultState() {
            data class WithoutResult(val byteResult: Byte) : ErrorReadResultState()
            object CardReadFailed : ErrorReadResultState()
            object TimeOut : ErrorReadResultState()
            object UnknownAction : ErrorReadResultState()
            object Contactless : ErrorReadResultState()
        }

        sealed class MagneticStripeReadResultState : CardReadResultState() {
            object TrackDataIsNotPresent : MagneticStripeReadResultState()
            object Track1IsNotPresent : MagneticStripeReadResultState()
            object Track2IsNotPresent : MagneticStripeReadResultState()
            object InvalidTrack2Length : MagneticStripeReadResultState()
            object CardReadHasChip : MagneticStripeReadResultState()
            /**
             * Holds the encrypted tracks rather than clear track data, together with the KSN
             * current at encryption time.
             */
            data class Success(
                val encryptedTrack1: String,
                val encryptedTrack2: String, val ksnTransaction: String, val total: Total,
                val promotion: Promotion
            ) :
                MagneticStripeReadResultState()
        }

        data class RequestChipProcess(val total: Total) : CardReadResultState()
        data class RequestContactlessProcess(val total: Total) : CardReadResultState()
        /**
         * cardType tells the refund process whether the card was inserted or tapped.
         */
        data class RequestRefundProcess(val total: Total, val cardType: RefundCardType) :
            CardReadResultState()

        /**
         * Holds only the last four digits of the swiped card number, not the full number.
         */
        data class RefundCardReadSuccess(val last4Digits: String) :
            CardReadResultState()

        enum class RefundCardType {
            CHIP,
            CONTACTLESS
        }
    }
}
