/*
 * Runs one card payment or refund screen, from the card read to the activity result. Card-reading
 * and processing helpers report back through the listener methods. These sort each outcome into
 * one of two LiveData streams: persistent state (resultState, reduced by resultState()) or
 * one-shot effects (resultEffect, translated by resultEffect()). The state reduction keeps
 * currentState as the single shared snapshot and also starts the next processing step, so the flow
 * only advances while viewState is observed. The expected order is InitView, which creates the
 * data state and starts the card read, then the helper callbacks, and finally a ResultActivity or
 * cancel event that sets the activity result and finishes it.
 */
package com.fenlebex.wpos.core.wpos

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.URLUtil
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.fenlebex.android.repository.data.repository.RefundRepository
import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.android.repository.database.repository.ReverseTransactionRepository
import com.fenlebex.android.repository.domain.StoreData
import com.fenlebex.android.repository.logs.repository.LogsRepository
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.commons.utils.DateUtils
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.io.pagination.PageRequest
import com.fenlebex.repository.io.tpv.TpvResultCode
import com.fenlebex.repository.io.tpv.TpvStatus
import com.fenlebex.repository.io.tpv.UpdatePaymentRequest
import com.fenlebex.repository.io.tpv.UpdatePaymentResponse
import com.fenlebex.repository.io.transaction.EntryMode
import com.fenlebex.repository.io.transaction.Total
import com.fenlebex.repository.io.transaction.TransStatus
import com.fenlebex.repository.io.transaction.TransactionEnablerFailureReason
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.repository.io.webhook.WebhookRequest
import com.fenlebex.repository.servicies.tpv.TpvService
import com.fenlebex.repository.servicies.tpv.TpvServiceImpl
import com.fenlebex.repository.servicies.webhook.WebhookService
import com.fenlebex.repository.servicies.webhook.WebhookServiceImpl
import com.fenlebex.wpos.R
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.msi_promotion.MsiPromotionResultState
import com.fenlebex.wpos.mvi.Lce
import com.fenlebex.wpos.mvi.LceEffect
import com.fenlebex.wpos.mvi.WPosEffect
import com.fenlebex.wpos.mvi.WPosEvent
import com.fenlebex.wpos.mvi.WPosResultState
import com.fenlebex.wpos.mvi.WPosState
import com.fenlebex.wpos.transaction.CardTransactionActivity
import com.fenlebex.wpos.transaction.CardTransactionDataState
import com.fenlebex.wpos.transaction.CardTransactionEffect
import com.fenlebex.wpos.transaction.CardTransactionEffect.*
import com.fenlebex.wpos.transaction.CardTransactionEvent
import com.fenlebex.wpos.transaction.CardTransactionResultState
import com.fenlebex.wpos.transaction.CardTransactionState
import com.fenlebex.wpos.transaction.CardTransactionViewState
import com.fenlebex.wpos.transaction.WposErrorCode
import com.fenlebex.wpos.util.cardReadViewModelFactory
import com.fenlebex.wpos.util.WposUtils
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/*
 * Integer result codes for the voucher, signature and TPV mode outcomes.
 */
const val RESULT_OK_VOUCHER = 1001
const val RESULT_OK_SIGNATURE = 1002
const val RESULT_TPV_MODE = 1003

/**
 * Holds the amount, tip and store configuration for one transaction. It owns one instance each of
 * the read, magnetic stripe, chip, contactless and refund helpers, and passes itself as their
 * listener, so every callback lands in the override methods below. The activity is handed to the
 * helpers, used for string lookups and used to set the result and finish. entryMode must be
 * non-null before StartCardRead is handled. terminalTransactionType decides whether a read timeout
 * exits the screen as a refund.
 */
class CardReadViewModel(
    val app: Application,
    val activity: Activity,
    private val storeConfig: StoreConfig,
    amount: BigDecimal,
    tip: BigDecimal,
    description: String?,
    private val externalId: String?,
    private val fenlebexDb: FenlebexDatabase,
    private val logsRepository: LogsRepository,
    val reverseTransactionRepository: ReverseTransactionRepository,
    private val entryMode: Int?,
    private val refundRepository: RefundRepository,
    val terminalTransactionType: TerminalTransactionType
) : AndroidViewModel(app),
    CardReadWork.ReadCardWorkListener,
    MagneticStripeWork.MagneticStripeWorkListener,
    ChipProcessWork.ChipProcessResultStateListener,
    ContactlessProcessWork.ContactlessProcessResultStateListener,
    RefundProcessWork.RefundProcessResultListener {


    private val LOG_TAG = this::class.java.canonicalName

    // WPos
    private val total: Total = Total(
        amount.setScale(2, BigDecimal.ROUND_HALF_EVEN),
        tip.setScale(2, BigDecimal.ROUND_HALF_EVEN)
    )

    /**
     * Grand total shown on screen and on the PIN pad: amount plus tip, both already at two
     * decimals. For amount 10.005 and tip 1.5, total holds 10.00 (half-even keeps the even digit
     * 0) and 1.50, so this is 11.50. If total.amount is null, the elvis falls back to zero.
     */
    private val totalAmount = (total.amount?.add(
        total.tip?.setScale(
            2,
            BigDecimal.ROUND_HALF_EVEN
        )
    )) ?: BigDecimal(0.0)

    // Reference to the transaction
    private val lastReference = description

    // Used controllers
    private val cardReadWork = CardReadWork(activity, this.storeConfig)
    /**
     * Gets the external id and this ViewModel as listener at construction; the transaction
     * reference and the card data arrive later through processMagneticStripe.
     */
    private val magneticStripeWork =
        MagneticStripeWork(activity, externalId, this.storeConfig, this)
    /**
     * Gets this ViewModel in two argument positions. Its outcomes arrive through
     * onChipProcessResult; the transaction itself is started from the RequestChipProcess branch of
     * resultState().
     */
    private val chipProcessWork =
        ChipProcessWork(
            description,
            activity,
            this.storeConfig,
            this,
            externalId,
            fenlebexDb,
            logsRepository,
            this
        )

    /**
     * Same constructor shape as the chip helper. Its outcomes arrive through
     * onContactlessProcessResult, which also accepts the chip FinishFailureProcess state.
     */
    private val contactLessProcessWork =
        ContactlessProcessWork(
            description,
            activity,
            this.storeConfig,
            this,
            externalId,
            fenlebexDb,
            logsRepository,
            this
        )

    /**
     * Refund card reads from this helper come back through onRefundProcessResult.
     * processChipRefund and processContactlessRefund are started from the RequestRefundProcess
     * branch of resultState().
     */
    private val refundProcessWork =
        RefundProcessWork(activity, this.storeConfig, this)

    /**
     * Single mutable snapshot of view and data state. Only resultState() assigns it;
     * resultEffect() and onEvent read its dataState to attach the latest transaction response.
     * dataState starts absent and is created only by the InitViewResultState branch, so every
     * dataState?.copy that runs before InitView leaves it null.
     */
    private var currentState = CardTransactionState<CardTransactionDataState>(
        viewState = CardTransactionViewState.ViewState()
    )

    /////////////////////////////////////////////////////////////////////////////////////

    // UI listener
    // Observers
    val resultState: MutableLiveData<Lce<WPosResultState>> = MutableLiveData()
    /**
     * One-shot effect stream. Posting here never changes currentState; resultEffect() turns each
     * packet into a WPosEffect for dialogs, PIN pad updates and navigation.
     */
    private val resultEffect: MutableLiveData<LceEffect<WPosResultState>> = MutableLiveData()
    /**
     * resultState() runs inside this map, so the reduction, and the processing steps it starts,
     * only happen while something observes viewState. LiveData map calls its function on the main
     * thread for each new value while the mapped LiveData has an active observer.
     */
    val viewState: LiveData<WPosState> = resultState.map {
        resultState(it)
    }
    /**
     * The effect translation, including the shared timeout flag it writes, runs only while
     * viewEffect is observed.
     */
    val viewEffect: LiveData<WPosEffect> = resultEffect.map {
        resultEffect(it)
    }

    /**
     * Entry point for screen events. InitView and StartCardRead start work, while the
     * ResultActivity variants and the cancel event end the activity. ResultActivityContinue reuses
     * the response and authNIP stored earlier by a success state, and throws NullPointerException
     * if either is missing. ResultActivity takes both values from the event instead.
     */
    fun onEvent(event: WPosEvent) {
        when (event) {
            is CardTransactionEvent.InitView -> {
                initViewEvent()
            }
            is CardTransactionEvent.StartCardRead -> {
                // entryMode comes from the constructor and must be non-null here. This event is
                // also sent from the InitViewResultState branch of resultState(), so a null
                // entryMode fails as soon as the view is initialised.
                onStartCardReadEvent(entryMode!!)
            }
            is CardTransactionEvent.ResultActivityContinue -> {
                val transactionResponse = currentState.dataState?.transactionResponse!!
                val authNIP = currentState.dataState?.authNIP!!
                return setResultActivity(transactionResponse, authNIP)
            }
            is CardTransactionEvent.ResultActivity -> {
                setResultActivity(event.transactionResponse, event.authNIP)
            }
            is CardTransactionEvent.ResultActivityFinishTpvMode -> {
                finishTpvMode()
            }
            is CardTransactionEvent.ResultActivityCancelTransaction -> {
                // Passes whatever response is stored, possibly null. In pinpad mode a null
                // response still finishes the activity, with the ticket id written as the text
                // null.
                setResultActivityCancelTransaction(currentState.dataState?.transactionResponse)
            }
        }
    }

    /**
     * Translates an effect packet into the WPosEffect the screen acts on. Packets that need the
     * transaction response read it from currentState at translation time, so they get whatever the
     * state stream stored before this effect is handled. Any packet not listed in either branch
     * becomes DoNothingEffect.
     */
    internal fun resultEffect(resultEffect: LceEffect<WPosResultState>): WPosEffect {
        return when (resultEffect) {
            is LceEffect.Content -> {
                // Entries written without is are compared by equality, not by type, so they only
                // match when that state is a single object. If one of them became a class with
                // properties, it would fall through to DoNothingEffect.
                when (val packet = resultEffect.packet) {
                    is ChipProcessWork.ChipProcessResultState.ShowCalculator,
                    ContactlessProcessWork.ContactlessProcessResultState.ShowCalculator -> {
                        ShowCalculatorEffect
                    }
                    is ChipProcessWork.ChipProcessResultState.ValeraTransactionErrorScreenResult,
                    ContactlessProcessWork.ContactlessProcessResultState.ValeraTransactionErrorScreenResult -> {
                        Log.e("reversasOnlineTg","   viewModel: MerchantDoesNotSupportValesEffect")
                        MerchantDoesNotSupportValesEffect
                    }
                    is ChipProcessWork.ChipProcessResultState.ValeraTransactionDeclinedScreenResult,
                    ContactlessProcessWork.ContactlessProcessResultState.ValeraTransactionDeclinedScreenResult,
                    MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ValeDeclinedException -> {
                        // A vale decline from the chip, contactless or magnetic path produces the
                        // same effect.
                        ValeDeclinedExceptionViewEffect
                    }
                    is ChipProcessWork.ChipProcessResultState.NoInternetResult,
                    MagneticStripeWork.MagneticStripeResultState.TransactionResultState.NoInternetResult,
                    ContactlessProcessWork.ContactlessProcessResultState.NoInternetResult -> {
                        CardTransactionEffect.NoInternetViewEffect
                    }
                    is ChipProcessWork.ChipProcessResultState.ChangePaymentMethodResult,
                    ContactlessProcessWork.ContactlessProcessResultState.ChangePaymentMethodResult -> {
                        ChangePaymentMethodViewEffect
                    }
                    is ChipProcessWork.ChipProcessResultState.FinishErrorProcess,
                    is ContactlessProcessWork.ContactlessProcessResultState.FinishErrorProcess,
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.FinishErrorProcessResult -> {
                        // A magnetic decline carries its own response; the chip and contactless
                        // packets carry none, so theirs is the stored one (null if none recorded).
                        FinishErrorProcessEffect((packet as? MagneticStripeWork.MagneticStripeResultState.TransactionResultState.FinishErrorProcessResult)?.transactionResponse
                            ?: currentState.dataState?.transactionResponse)
                    }
                    is ChipProcessWork.ChipProcessResultState.LoadingTrxStatusResult,
                    ContactlessProcessWork.ContactlessProcessResultState.LoadingTrxStatusResult,
                    MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ReverseScreenLoadingResult -> {
                        LoadingTrxStatusScreen
                    }
                    is ChipProcessWork.ChipProcessResultState.ShowErrorTrxResult -> {
                        // All three ShowErrorTrxResult variants build the same screen from their
                        // own errorCode and trxResult, plus the stored response.
                        TrxStatusProcessReverseOnlineScreen(
                            packet.errorCode,
                            packet.trxResult,
                            currentState.dataState?.transactionResponse
                        )
                    }
                    is ContactlessProcessWork.ContactlessProcessResultState.ShowErrorTrxResult -> {
                        TrxStatusProcessReverseOnlineScreen(
                            packet.errorCode,
                            packet.trxResult,
                            currentState.dataState?.transactionResponse
                        )
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult -> {
                        TrxStatusProcessReverseOnlineScreen(
                            packet.errorCode,
                            packet.trxResult,
                            currentState.dataState?.transactionResponse
                        )
                    }
                    is CardTransactionResultState.ProcessRefundTransactionsResultState -> {
                        // Both the candidate page and the query that matched it are passed on, so
                        // the refund list arrives with its date range, last four digits and status
                        // filter.
                        ProcessRefundTransactionsEffect(
                            packet.refundCandidatesTransactions,
                            packet.transactionRefund
                        )
                    }

                    is ChipProcessWork.ChipProcessResultState.ShowTrxDeclined -> {
                        // Chip and contactless declines both show the stored response.
                        TrxDeclinedEffect(currentState.dataState?.transactionResponse)
                    }
                    is ContactlessProcessWork.ContactlessProcessResultState.ShowTrxDeclined -> {
                        TrxDeclinedEffect(currentState.dataState?.transactionResponse)
                    }

                    is MsiPromotionResultState.DisplayCardType -> {
                        DisplayCardTypeEffect(packet.cardTypeListener)
                    }
                    is MsiPromotionResultState.DisplayMsiPromotion -> {
                        // Each has*Msi flag is passed through unchanged, together with the
                        // listener the packet carries.
                        DisplayMsiPromotionEffect(
                            packet.displayMsiPromotionListener,
                            packet.has3Msi,
                            packet.has6Msi,
                            packet.has9Msi,
                            packet.has12Msi,
                            packet.has18Msi,
                            packet.has24Msi
                        )
                    }

                    is ChipProcessWork.ChipProcessResultState.DisplayPINPAD -> {
                        // The PIN pad shows the grand total rather than the base amount. For 10.00
                        // plus a 1.50 tip it shows 11.50; setScale leaves a value that already has
                        // two decimals unchanged.
                        DisplayPinPadLayoutEffect(
                            packet.displayPinPadListener,
                            totalAmount.setScale(2, BigDecimal.ROUND_HALF_EVEN)
                        )
                    }
                    is ChipProcessWork.ChipProcessResultState.RefreshPINPADLayout -> {
                        // All refresh data, including the dialog instance and its listener, comes
                        // from the packet; the ViewModel keeps none of it.
                        RefreshPINPADLayoutEffect(
                            packet.pinPadConfig,
                            packet.text,
                            packet.numberOrder,
                            packet.remainingAttempt,
                            packet.isFirstAttempt,
                            packet.pinpadDialog,
                            packet.refreshPinPadLayoutListener
                        )
                    }

                    is ChipProcessWork.ChipProcessResultState.UpdatePinPad -> UpdatePinPadEffect(
                        packet.pinPadDialog,
                        packet.text
                    )

                    is ChipProcessWork.ChipProcessResultState.DismissPinPad -> DismissPinPadEffect(
                        packet.pinPadDialog
                    )
                    is ContactlessProcessWork.ContactlessProcessResultState.DisplayPINPAD -> DisplayPinPadLayoutEffect(
                        packet.displayPinPadListener, totalAmount.setScale(2, BigDecimal.ROUND_HALF_EVEN)
                    )
                    is ContactlessProcessWork.ContactlessProcessResultState.RefreshPINPADLayout -> RefreshPINPADLayoutEffect(
                        packet.pinPadConfig, packet.text, packet.numberOrder, packet.remainingAttempt,
                        packet.isFirstAttempt, packet.pinpadDialog, packet.refreshPinPadLayoutListener
                    )
                    is ContactlessProcessWork.ContactlessProcessResultState.UpdatePinPad -> UpdatePinPadEffect(
                        packet.pinPadDialog, packet.text
                    )
                    is ContactlessProcessWork.ContactlessProcessResultState.DismissPinPad -> DismissPinPadEffect(
                        packet.pinPadDialog
                    )

                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.OnRequestCCV -> {
                        DisplayCCV(packet.ccvListener)
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.Failure -> {
                        MagneticErrorTransactionEffect
                    }

                    is ContactlessProcessWork.ContactlessProcessResultState.ReverseScreenFailResult -> {
                        ReverseScreenFailResultEffect
                    }

                    else -> {
                        DoNothingEffect
                    }
                }
            }
            is LceEffect.Error -> {
                // Most read failures restart the transaction with a message, while a timeout and
                // refund failures exit the screen instead.
                when (val packet = resultEffect.packet) {
                    is CardReadWork.CardReadResultState.ErrorReadResultState.CardReadFailed -> {
                        // CardReadFailed, UnknownAction and WithoutResult all restart the
                        // transaction; the first and third share the read-failed text.
                        val msg = getApplication<Application>().getString(R.string.msg_card_read_failed)
                        ShowAlertDialogAndRestartTransaction(msg)
                    }
                    is CardReadWork.CardReadResultState.ErrorReadResultState.UnknownAction -> {
                        val msg = getApplication<Application>().getString(R.string.msg_card_transaction_failed)
                        ShowAlertDialogAndRestartTransaction(msg)
                    }
                    is CardReadWork.CardReadResultState.ErrorReadResultState.WithoutResult -> {
                        val msg = getApplication<Application>().getString(R.string.msg_card_read_failed)
                        ShowAlertDialogAndRestartTransaction(msg)
                    }
                    is CardReadWork.CardReadResultState.ErrorReadResultState.TimeOut -> {
                        // Writes the shared CardReadWork.transactionError, which
                        // setResultActivityCancelTransaction later reads in pinpad mode. Because
                        // this runs in the effect translation, the flag is only written while
                        // viewEffect is observed.
                        CardReadWork.transactionError =
                            TransactionEnablerFailureReason.TIME_OUT.name
                        val msg = getApplication<Application>().getString(R.string.msg_card_read_time_out)
                        // The exit flag is true only for REFUND terminal transactions; a sale that
                        // times out passes false.
                        ShowAlertDialogAndExit(msg, terminalTransactionType == TerminalTransactionType.REFUND)
                    }
                    is CardReadWork.CardReadResultState.ErrorReadResultState.Contactless -> {
                        val msg = getApplication<Application>().getString(R.string.msg_card_read_contactless_failed)
                        ShowAlertDialogAndRestartTransaction(msg)
                    }
                    is CardReadWork.CardReadResultState.MagneticStripeReadResultState.CardReadHasChip -> {
                        // Must stay before the general MagneticStripeReadResultState branch below,
                        // which would otherwise catch this state and show the generic read-failed
                        // text.
                        val msg = getApplication<Application>().getString(R.string.msg_card_read_has_chip)
                        ShowAlertDialogAndRestartTransaction(msg)
                    }
                    is CardReadWork.CardReadResultState.MagneticStripeReadResultState -> {
                        // Catches any other magnetic read state except Success, which never
                        // arrives here because cardReadResult sends it to the state stream.
                        val msg = getApplication<Application>().getString(R.string.msg_card_read_failed)
                        ShowAlertDialogAndRestartTransaction(msg)
                    }
                    is CardTransactionResultState.RefundableTransactionsFailed,
                    RefundProcessWork.RefundProcessResultState.CardReadFailed -> {
                        // Covers an empty candidate page, a failed candidate request and a failed
                        // refund card read; the exit flag is always true for these.
                        val msg = getApplication<Application>().getString(R.string.refund_transactions_not_found)
                        ShowAlertDialogAndExit(msg, true)
                    }
                    else -> {
                        DoNothingEffect
                    }
                }
            }
        }
    }

    /**
     * Reduces a state packet into a new currentState and returns it as the view state. Several
     * Content branches first start the next step (magnetic, chip, contactless or refund
     * processing, the candidate lookup, or the card read) and then copy the state. This is where
     * control passes from a card read to the processing helpers. Packets not listed leave
     * currentState as it is.
     */
    internal fun resultState(resultState: Lce<WPosResultState>): WPosState {
        currentState = when (resultState) {
            is Lce.Loading -> {
                // Loading clears the error, cancel, extra message and hex before showing progress;
                // showSuccess and showAlert keep their previous values.
                currentState.copy(
                    viewState = currentState.viewState.copy(
                        reverseFailScreen = false,
                        transactionCanceledResultScreen = false,
                        contaclessResultHex = null,
                        chipResultHex = null,
                        isLoading = true
                    )
                )
            }
            is Lce.Content -> {
                when (val packet = resultState.packet) {
                    is CardReadWork.CardReadResultState.MagneticStripeReadResultState.Success -> {
                        // Starts magnetic processing with the read card data; its outcome comes
                        // back through magneticStripeResult.
                        processMagneticStripeTransaction(packet)
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            )
                        )
                    }
                    is CardReadWork.CardReadResultState.RequestChipProcess -> {
                        // Hands the chip read to the chip helper; its results arrive through
                        // onChipProcessResult.
                        chipProcessWork.processTransaction(
                            activity, packet
                        )

                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            )
                        )
                    }
                    is CardReadWork.CardReadResultState.RequestContactlessProcess -> {
                        // Hands the contactless read to its helper; its results arrive through
                        // onContactlessProcessResult.
                        contactLessProcessWork.processContactlessTransaction(
                            activity,
                            packet
                        )
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            )
                        )
                    }
                    is CardReadWork.CardReadResultState.RequestRefundProcess -> {
                        // Only CHIP and CONTACTLESS start a refund. Any other card type starts
                        // nothing but still turns the loading view on.
                        when (packet.cardType) {
                            CardReadWork.CardReadResultState.RefundCardType.CHIP -> {
                                refundProcessWork.processChipRefund(packet.total)
                            }
                            CardReadWork.CardReadResultState.RefundCardType.CONTACTLESS -> {
                                refundProcessWork.processContactlessRefund(packet.total)
                            }
                            else -> {
                            }
                        }
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            )
                        )
                    }
                    is CardReadWork.CardReadResultState.RefundCardReadSuccess -> {
                        // Starts the background candidate query; its result comes back on the
                        // effect stream, not through this function.
                        getRefundableTransactionsCandidates(packet.last4Digits)
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            )
                        )
                    }

                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.Success -> {
                        // Stores the approved response and authNIP so ResultActivityContinue can
                        // finish with them. If InitView never created dataState, the copy yields
                        // null and nothing is stored.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                isTransactionFinished = true,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                            dataState = currentState.dataState?.copy(
                                transactionResponse = packet.transactionResponse,
                                authNIP = packet.authNIP
                            )
                        )
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.TryAgainTransactionScreenResult -> {
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            )
                        )
                    }

                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.SuccessTransactionStatus->{
                        // Updated the same way as Success: the response from the status check is
                        // kept for the final activity result and showSuccess is set.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                isTransactionFinished = true,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                            dataState = currentState.dataState?.copy(
                                transactionResponse = packet.transactionResponse,
                                authNIP = packet.authNIP
                            )
                        )
                    }

                    is ChipProcessWork.ChipProcessResultState.ProcessOnlineSuccess -> {
                        // A chip approval stores the response and authNIP but does not set
                        // showSuccess; FinishSuccessProcess sets it later.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                            dataState = currentState.dataState?.copy(
                                transactionResponse = packet.transactionResponse,
                                authNIP = packet.authNIP
                            )
                        )
                    }
                    is ChipProcessWork.ChipProcessResultState.TransactionCanceledResult -> {
                        // A cancellation only sets showCanceled; no response is stored.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = true,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                        )
                    }

                    is ChipProcessWork.ChipProcessResultState.LoadingResult -> {
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                        )
                    }
                    is ChipProcessWork.ChipProcessResultState.ReverseScreenFailResult -> {
                        // A chip reverse failure is shown through the state flags, while the
                        // contactless ReverseScreenFailResult goes to the effect stream instead.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = true,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                        )
                    }

                    is ChipProcessWork.ChipProcessResultState.FinishSuccessProcess -> {
                        // Sets showSuccess without touching dataState, so the response stored by
                        // ProcessOnlineSuccess remains for the result event.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                isTransactionFinished = true,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                        )
                    }

                    is ContactlessProcessWork.ContactlessProcessResultState.ProcessOnlineSuccess -> {
                        // Unlike the chip version, this branch does not reset showCanceled, which
                        // keeps its previous value.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                            dataState = currentState.dataState?.copy(
                                transactionResponse = packet.transactionResponse,
                                authNIP = packet.authNIP
                            )
                        )
                    }

                    is ContactlessProcessWork.ContactlessProcessResultState.FinishSuccessProcess -> {
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                isTransactionFinished = true,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                        )
                    }

                    is CardTransactionResultState.InitViewResultState -> {
                        // Starts the card read before the new state is built. The read callbacks
                        // post their results, and posted values are delivered on the main thread
                        // only after this reduction returns. So the fresh CardTransactionDataState
                        // below is already in place when those results are reduced.
                        onEvent(CardTransactionEvent.StartCardRead)
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                isLoading = false,
                                totalAmount = totalAmount.setScale(2, BigDecimal.ROUND_HALF_EVEN),
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                            dataState = CardTransactionDataState()
                        )
                    }

                    else -> currentState
                }
            }
            is Lce.Error -> {
                // Error packets set messages and alert flags. The chip FinishFailureProcess branch
                // also reports a hardware result code to the activity.
                when (val packet = resultState.packet) {
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState -> {
                        // Magnetic transaction states are narrowed again here; variants not listed
                        // keep the current state.
                        when (packet) {
                            is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ReverseScreenAlertResult -> {
                                // ReverseScreenAlertResult and ErrorTransactionStatus set both
                                // showError and showAlert without any message text.
                                currentState.copy(
                                    viewState = currentState.viewState.copy(
                                        reverseFailScreen = true,
                                        transactionCanceledResultScreen = false,
                                        isVisibleAuthResponseMessage = true,
                                        contaclessResultHex = null,
                                        chipResultHex = null
                                    ),
                                )
                            }
                            is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.Error -> {
                                // Turns loading off and shows an alert with the text that
                                // doFormatAuthResponseMessage picks from the auth code. The
                                // response itself is not stored in dataState.
                                currentState.copy(
                                    viewState = currentState.viewState.copy(
                                        isLoading = false,
                                        reverseFailScreen = false,
                                        transactionCanceledResultScreen = false,
                                        authResponseMessage = doFormatAuthResponseMessage(
                                            packet.transactionResponse
                                        ),
                                        isVisibleAuthResponseMessage = true,
                                        contaclessResultHex = null,
                                        chipResultHex = null
                                    ),
                                )
                            }

                            is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ErrorTransactionStatus -> {
                                currentState.copy(
                                    viewState = currentState.viewState.copy(
                                        reverseFailScreen = true,
                                        transactionCanceledResultScreen = false,
                                        isVisibleAuthResponseMessage = true,
                                        contaclessResultHex = null,
                                        chipResultHex = null
                                    ),
                                )
                            }

                            else -> currentState
                        }
                    }
                    is ChipProcessWork.ChipProcessResultState.FinishFailureProcess -> {
                        // resultHex is parsed as a base-10 integer, so a value containing letters
                        // yields null and no code is set. For resultHex 4010001 the activity
                        // receives error result 10005.
                        setResultCode(packet.resultHex.toIntOrNull())
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = packet.resultHex
                            ),
                        )
                    }
                    is ChipProcessWork.ChipProcessResultState.TryAgainTransactionScreenResult -> {
                        // A chip retry turns loading off and clears the messages without touching
                        // dataState.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = false,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                        )
                    }

                    is ContactlessProcessWork.ContactlessProcessResultState.ProcessOnlineError -> {
                        // Keeps the declined response in dataState, so a later cancel or
                        // FinishErrorProcess effect can include it, and shows the formatted auth
                        // message.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                authResponseMessage = doFormatAuthResponseMessage(
                                    packet.transactionResponse
                                ),
                                isVisibleAuthResponseMessage = true,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                            dataState = currentState.dataState?.copy(
                                transactionResponse = packet.transactionResponse
                            )
                        )
                    }

                    is ContactlessProcessWork.ContactlessProcessResultState.TryAgainTransactionScreenResult -> {
                        // A contactless retry turns loading off and clears the messages, like the
                        // chip retry.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = false,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = null,
                                chipResultHex = null
                            ),
                        )
                    }
                    is ContactlessProcessWork.ContactlessProcessResultState.FinishFailureProcess -> {
                        // The contactless failure hex is shown through extraMessage and no result
                        // code is reported. The chip failure instead puts its hex in resultHex and
                        // calls setResultCode.
                        currentState.copy(
                            viewState = currentState.viewState.copy(
                                isLoading = true,
                                reverseFailScreen = false,
                                transactionCanceledResultScreen = false,
                                contaclessResultHex = packet.resultHex,
                                chipResultHex = null
                            )
                        )
                    }

                    else -> currentState
                }
            }
        }
        // The returned value is what viewState emits. currentState has already been assigned, so
        // the effect translation and later events read the same snapshot.
        return currentState
    }

    private fun initViewEvent() {
        // Posts instead of acting directly, so the InitView reduction, and the card read it
        // starts, run through the viewState mapping on the main thread.
        resultState.postValue(Lce.Content(CardTransactionResultState.InitViewResultState))
    }

    private fun onStartCardReadEvent(entryMode: Int) {
        // The reader reports back through cardReadResult, with this ViewModel as its listener.
        // total carries the amount and the tip as separate values.
        cardReadWork.startCardRead(this, total, entryMode, terminalTransactionType)
    }

    // Refund process
    override fun onRefundProcessResult(result: RefundProcessWork.RefundProcessResultState) {
        // A successful refund card read starts the candidate query with the last four digits. A
        // failed one goes straight to the error effect that exits the screen.
        when (result) {
            is RefundProcessWork.RefundProcessResultState.CardReadSuccess -> {
                getRefundableTransactionsCandidates(result.last4Digits)
            }
            RefundProcessWork.RefundProcessResultState.CardReadFailed -> {
                resultEffect.postValue(
                    LceEffect.Error(
                        RefundProcessWork.RefundProcessResultState.CardReadFailed
                    )
                )
            }
        }
    }

    /**
     * Looks up past transactions that can be refunded for the card's last four digits and
     * publishes the result as an effect. It runs on the IO dispatcher inside viewModelScope, so
     * clearing the ViewModel cancels it. It only posts values, and posting is allowed from a
     * background thread.
     */
    private fun getRefundableTransactionsCandidates(last4Digits: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // Repository credentials come from the store configuration; the store and branch ids
            // are sent as text.
            val storeData = StoreData(
                jwt = storeConfig.jwt,
                storeId = storeConfig.storeId.toString(),
                storeBranchId = storeConfig.storeBranchId.toString()
            )

            // The first value of the pair from DateUtils.yesterdayAndSixtyDaysAgo becomes from and
            // the second becomes to.
            val (from, to) = DateUtils.yesterdayAndSixtyDaysAgo()

            // The same object serves as the query and as part of the success effect, so the refund
            // screen receives the filter that produced the list.
            val transactionRefund = TransactionRefund(
                from = from,
                to = to,
                last4digits = last4Digits,
                transactionStatus = listOf(TransStatus.NC.name, TransStatus.C.name),
                storeBranch = storeConfig.storeBranchId
            )

            // Only the single page described by PageRequest(0, 10) is requested; no later pages
            // are fetched here.
            val pageRequest = PageRequest(0, 10)

            // Returns a Result; both outcomes are handled below on the same IO coroutine.
            val result = refundRepository.getRemoteRefundableTransactions(
                storeData = storeData,
                transactionRefund = transactionRefund,
                pageRequest = pageRequest
            )

            // An empty page counts as a failure. It produces the same error effect as a failed
            // request, which ends the screen through ShowAlertDialogAndExit.
            result.onSuccess { transactionsCandidates ->
                if (transactionsCandidates.content.isEmpty()) {
                    resultEffect.postValue(
                        LceEffect.Error(
                            CardTransactionResultState.RefundableTransactionsFailed(
                                Exception("No transactions found")
                            )
                        )
                    )
                }
                else {
                    resultEffect.postValue(
                        LceEffect.Content(
                            CardTransactionResultState.ProcessRefundTransactionsResultState(
                                refundCandidatesTransactions = transactionsCandidates,
                                transactionRefund = transactionRefund
                            )
                        )
                    )
                }
            }

            // On failure, the original throwable is passed on unchanged inside
            // RefundableTransactionsFailed.
            result.onFailure { error ->
                resultEffect.postValue(
                    LceEffect.Error(
                        CardTransactionResultState.RefundableTransactionsFailed(
                            error
                        )
                    )
                )
            }

        }
    }

    /**
     * Finishes the activity with the transaction outcome. In pinpad mode it returns
     * TPV_MODE_RESULT_CODE and sends the pending-signature flag as an extra. Otherwise the flag
     * chooses the result code, 1002 or 1001, and a fuller set of extras is sent.
     */
    private fun setResultActivity(transactionResponse: TransactionResponse?, authNIP: Boolean) {
        if (storeConfig.pinpadMode) {
            // In pinpad mode, a missing response or a null flag counts as not pending and gives 0;
            // a pending signature gives 1002.
            val resultCode = if (transactionResponse?.transaction?.pendingSignature == true) 1002 else 0

            val extras = Bundle().apply {
                // Nullable values are converted with toString, so a missing ticket becomes the
                // string null instead of an absent extra.
                putString("ticketId", transactionResponse?.transaction?.ticket?.ticketId.toString())
                putSerializable("transactionResponse", transactionResponse)
                putInt("pendingSignature", resultCode)
            }

            val resultIntent = Intent().apply {
                putExtras(extras)
            }

            // The result is set before finish so the calling activity receives it.
            activity.setResult(TpvResultCode.TPV_MODE_RESULT_CODE, resultIntent)
            activity.finish()

        } else {
            val extras = Bundle().apply {
                // Amounts, tip, cash back and date are all sent as text from toString; if the
                // transaction is missing, each becomes the string null.
                putString("amount", transactionResponse?.transaction?.amount.toString())
                putString("ticketId", transactionResponse?.transaction?.ticket?.ticketId.toString())
                putString("methodType", transactionResponse?.transaction?.ticket?.paymentMethod)
                putString("storeId", storeConfig.storeId.toString())
                putString("tip", transactionResponse?.transaction?.tip.toString())
                putString("terminalId", transactionResponse?.transaction?.terminalId)
                putString("cashBack", transactionResponse?.transaction?.cashBack.toString())
                putString("date", transactionResponse?.transaction?.transDate.toString())
                putSerializable("transactionResponse", transactionResponse)
            }

            val resultIntent = Intent().apply {
                putExtras(extras)
            }

            // Here the flag must be non-null. A null response, transaction or pendingSignature
            // throws NullPointerException, and setResult and finish are never reached.
            // pendingSignature true gives 1002 and false gives 1001.
            val resultCode =  if (transactionResponse?.transaction?.pendingSignature!!) RESULT_OK_SIGNATURE else RESULT_OK_VOUCHER
            activity.setResult(resultCode, resultIntent)
            activity.finish()
        }
    }

    /**
     * Ends the activity with result code 1003 and a fixed tpvValue extra, whatever the transaction
     * state.
     */
    private fun finishTpvMode() {
        val extras = Bundle().apply {
            putString("tpvValue", "valor")
        }

        val resultIntent = Intent().apply {
            putExtras(extras)
        }

        activity.setResult(RESULT_TPV_MODE, resultIntent)
        activity.finish()
    }

    /**
     * Finishes after a cancel. In pinpad mode it first starts the remote payment update, which it
     * does not wait for. It then reports the stored error reason, or UNKNOWN when
     * CardReadWork.transactionError is empty. Outside pinpad mode only the bare code 10010 is set,
     * with no data.
     */
    private fun setResultActivityCancelTransaction(transactionResponse: TransactionResponse?) {
        if (storeConfig.pinpadMode) {
            // updatePaymentTpv returns at once; its callbacks and the webhook call can complete
            // after the activity has finished.
            updatePaymentTpv()

            // After a read timeout the effect translation has stored TIME_OUT, so the extra is
            // TIME_OUT; with no earlier error it is UNKNOWN.
            val error = when (CardReadWork.transactionError.isNotEmpty()) {
                true -> CardReadWork.transactionError
                false -> TransactionEnablerFailureReason.UNKNOWN.name
            }

            val extras = Bundle().apply {
                putString("ticketId", transactionResponse?.transaction?.ticket?.ticketId.toString())
                putSerializable("transactionResponse", transactionResponse)
                putString("transactionError", error)
            }

            val resultIntent = Intent().apply {
                putExtras(extras)

            }

            activity.setResult(TpvResultCode.TPV_MODE_RESULT_CODE, resultIntent)
            activity.finish()

        } else {
            // No intent is attached, so the caller receives only the code.
            activity.setResult(WposErrorCode.ERR_CANCELED_BY_USER)
            activity.finish()
        }
    }


    // Process magnetic stripe
    private fun processMagneticStripeTransaction(magneticStripeState: CardReadWork.CardReadResultState.MagneticStripeReadResultState.Success) {
        // lastReference is the description given at construction; the outcome returns through
        // magneticStripeResult.
        magneticStripeWork.processMagneticStripe(
            lastReference,
            activity,
            magneticStripeState,
            this
        )
    }

    /**
     * Picks the alert text for a declined response from its auth response code. The
     * insufficient-funds and bad-track-data codes get fixed messages. The CHANGE_INTERFACE codes
     * get a change-interface message when the card was read contactless. Everything else,
     * including a null response or code, gets the bank text from WposUtils.getBankMessage.
     */
    private fun doFormatAuthResponseMessage(transactionResponse: TransactionResponse?): String {
        return when (transactionResponse?.transaction?.ticket?.authResponseCode) {
            INSUFFICIENT_FUNDS -> activity.getString(R.string.msg_insufficient_funds_wpos)
            BAD_TRACK_DATA -> activity.getString(R.string.msg_bad_track_data_wpos)
            CHANGE_INTERFACE_05, CHANGE_INTERFACE_12, CHANGE_INTERFACE_13,
            CHANGE_INTERFACE_1A, CHANGE_INTERFACE_65 -> {

                // The stored entry mode is converted to text and looked up as a tag value. For
                // auth code 05 with a contactless entry the screen shows msg_change_interface; the
                // same code with a chip entry falls back to the bank message.
                val entryMode = EntryMode.fromTagValue(
                    transactionResponse.transaction?.entryMode.toString()
                )

                if (entryMode == EntryMode.CONTACTLESS) {
                    activity.getString(R.string.msg_change_interface)
                } else {
                    WposUtils.getBankMessage(transactionResponse, activity)
                }
            }
            else -> {
                WposUtils.getBankMessage(transactionResponse, activity)
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////

    // CardReadListener
    override fun cardReadResult(cardReadResultState: WPosResultState) {
        // Routes each read outcome to a stream. MSI prompts and read errors become effects. Chip,
        // contactless and refund requests and a successful magnetic read become state, so
        // resultState() can start the next step. Types not listed are dropped.
        when (cardReadResultState) {
            is MsiPromotionResultState.DisplayCardType -> {
                resultEffect.postValue(LceEffect.Content(cardReadResultState))
            }
            is MsiPromotionResultState.DisplayMsiPromotion -> {
                resultEffect.postValue(LceEffect.Content(cardReadResultState))
            }
            is CardReadWork.CardReadResultState.ErrorReadResultState -> {
                resultEffect.postValue(LceEffect.Error(cardReadResultState))
            }
            is CardReadWork.CardReadResultState.RequestChipProcess -> {
                resultState.postValue(Lce.Content(cardReadResultState))
            }
            is CardReadWork.CardReadResultState.RequestContactlessProcess -> {
                resultState.postValue(Lce.Content(cardReadResultState))
            }
            is CardReadWork.CardReadResultState.RequestRefundProcess -> {
                resultState.postValue(Lce.Content(cardReadResultState))
            }
            is CardReadWork.CardReadResultState.RefundCardReadSuccess -> {
                resultState.postValue(Lce.Content(cardReadResultState))
            }
            is CardReadWork.CardReadResultState.MagneticStripeReadResultState -> {
                // A magnetic read splits here: Success goes to state processing, and every other
                // magnetic read state goes to the error effect, where CardReadHasChip gets its own
                // message.
                when (cardReadResultState) {
                    is CardReadWork.CardReadResultState.MagneticStripeReadResultState.Success -> {
                        resultState.postValue(Lce.Content(cardReadResultState))
                    }
                    else -> {
                        resultEffect.postValue(LceEffect.Error(cardReadResultState))
                    }
                }
            }
        }
    }

    // MagneticStripeWorkListener
    override fun magneticStripeResult(magneticStripeResultState: MagneticStripeWork.MagneticStripeResultState) {
        // Outcomes that only need a one-off action (failure, loading, vale decline, error screens,
        // no internet, CCV request) go to effects. Outcomes that change flags or store the
        // response go to state. Error, ReverseScreenAlertResult and ErrorTransactionStatus are
        // sent as Lce.Error so that resultState() reaches its error branch.
        when (magneticStripeResultState) {
            is MagneticStripeWork.MagneticStripeResultState.TransactionResultState -> {
                when (magneticStripeResultState) {
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.Failure -> {
                        resultEffect.postValue(
                            LceEffect.Content(
                                magneticStripeResultState
                            )
                        )
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ReverseScreenLoadingResult -> {
                        resultEffect.postValue(
                            LceEffect.Content(
                                magneticStripeResultState
                            )
                        )
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ValeDeclinedException -> {
                        resultEffect.postValue(
                            LceEffect.Content(
                                magneticStripeResultState
                            )
                        )
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult -> {
                        resultEffect.postValue(
                            LceEffect.Content(
                                magneticStripeResultState
                            )
                        )
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.FinishErrorProcessResult -> {
                        resultEffect.postValue(
                            LceEffect.Content(
                                magneticStripeResultState
                            )
                        )
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.Error -> {
                        // Sent as Lce.Error because resultState() handles this state only in its
                        // error branch; as content it would fall to else and leave the view
                        // unchanged.
                        resultState.postValue(Lce.Error(magneticStripeResultState))
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.Success -> {
                        resultState.postValue(Lce.Content(magneticStripeResultState))
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.TryAgainTransactionScreenResult -> {
                        // A magnetic retry is handled in the Content branch, unlike chip and
                        // contactless retries, which are posted as errors.
                        resultState.postValue(Lce.Content(magneticStripeResultState))
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.SuccessTransactionStatus -> {
                        resultState.postValue(Lce.Content(magneticStripeResultState))
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ReverseScreenAlertResult -> {
                        resultState.postValue(Lce.Error(magneticStripeResultState))
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ErrorTransactionStatus -> {
                        resultState.postValue(Lce.Error(magneticStripeResultState))
                    }
                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.NoInternetResult -> {
                        resultEffect.postValue(
                            LceEffect.Content(
                                magneticStripeResultState
                            )
                        )
                    }

                    is MagneticStripeWork.MagneticStripeResultState.TransactionResultState.OnRequestCCV -> {
                        resultEffect.postValue(
                            LceEffect.Content(
                                magneticStripeResultState
                            )
                        )
                    }
                }
            }
        }
    }

    // ChipProcessWorkListener
    override fun onChipProcessResult(chipProcessResultState: WPosResultState) {
        // The stream chosen for each state must match where the two translations look for it.
        // FinishFailureProcess goes as Lce.Error, the other state-changing outcomes as
        // Lce.Content, and dialog, PIN pad, MSI and navigation outcomes as effects. A state posted
        // to the wrong stream reaches an else branch and is ignored.
        when (chipProcessResultState) {
            is ChipProcessWork.ChipProcessResultState.FinishSuccessProcess -> {
                resultState.postValue(
                    Lce.Content(
                        chipProcessResultState
                    )
                )
            }
            is ChipProcessWork.ChipProcessResultState.ShowCalculator -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.ValeraTransactionErrorScreenResult -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.ValeraTransactionDeclinedScreenResult -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        chipProcessResultState
                    )
                )
            }
            is ChipProcessWork.ChipProcessResultState.NoInternetResult -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.ChangePaymentMethodResult -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.LoadingTrxStatusResult -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.ShowErrorTrxResult -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.ShowTrxDeclined -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.FinishErrorProcess -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.ReverseScreenFailResult -> {
                resultState.postValue(Lce.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.FinishFailureProcess -> {
                // Posted as an error so that resultState() records resultHex and calls
                // setResultCode.
                resultState.postValue(Lce.Error(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.ProcessOnlineSuccess -> {
                // Stores the response for ResultActivityContinue; the success flag comes later
                // with FinishSuccessProcess.
                resultState.postValue(Lce.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.LoadingResult -> {
                resultState.postValue(Lce.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.TransactionCanceledResult -> {
                resultState.postValue(Lce.Content(chipProcessResultState))
            }
            is MsiPromotionResultState.DisplayCardType -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is MsiPromotionResultState.DisplayMsiPromotion -> {
                resultEffect.postValue(LceEffect.Content(chipProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.DisplayPINPAD -> {
                // The effect translation adds the two-decimal grand total to the listener carried
                // by this state.
                resultEffect.postValue(
                    LceEffect.Content(
                        chipProcessResultState
                    )
                )
            }
            is ChipProcessWork.ChipProcessResultState.RefreshPINPADLayout -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        chipProcessResultState
                    )
                )
            }
            is ChipProcessWork.ChipProcessResultState.UpdatePinPad -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        chipProcessResultState
                    )
                )
            }
            is ChipProcessWork.ChipProcessResultState.DismissPinPad -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        chipProcessResultState
                    )
                )
            }
        }
    }

    // ContactlessProcessWorkListener
    override fun onContactlessProcessResult(contactlessProcessResultState: WPosResultState) {
        // Follows the chip routing, with two differences: ReverseScreenFailResult goes to effects,
        // and the retry, online error and failure states go to Lce.Error.
        when (contactlessProcessResultState) {
            is ContactlessProcessWork.ContactlessProcessResultState.FinishSuccessProcess -> {
                resultState.postValue(
                    Lce.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ShowCalculator -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ValeraTransactionErrorScreenResult -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ValeraTransactionDeclinedScreenResult -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ReverseScreenFailResult -> {
                // Becomes ReverseScreenFailResultEffect; the chip version of this state sets
                // showError through the state stream instead.
                resultEffect.postValue(LceEffect.Content(contactlessProcessResultState))
            }
            is ContactlessProcessWork.ContactlessProcessResultState.NoInternetResult -> {
                resultEffect.postValue(LceEffect.Content(contactlessProcessResultState))
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ChangePaymentMethodResult -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.LoadingTrxStatusResult -> {
                resultEffect.postValue(LceEffect.Content(contactlessProcessResultState))
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ShowErrorTrxResult -> {
                resultEffect.postValue(LceEffect.Content(contactlessProcessResultState))
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ShowTrxDeclined -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.FinishErrorProcess -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }

            is MsiPromotionResultState.DisplayCardType -> {
                resultEffect.postValue(LceEffect.Content(contactlessProcessResultState))
            }
            is MsiPromotionResultState.DisplayMsiPromotion -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.DisplayPINPAD -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.RefreshPINPADLayout -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.UpdatePinPad -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }
            is ContactlessProcessWork.ContactlessProcessResultState.DismissPinPad -> {
                resultEffect.postValue(
                    LceEffect.Content(
                        contactlessProcessResultState
                    )
                )
            }

            is ContactlessProcessWork.ContactlessProcessResultState.ProcessOnlineSuccess -> {
                // Stores the response and authNIP in dataState through the Content branch.
                resultState.postValue(Lce.Content(contactlessProcessResultState))
            }
            is ContactlessProcessWork.ContactlessProcessResultState.ProcessOnlineError -> {
                // Posted as an error so the error branch can store the declined response and build
                // the auth message.
                resultState.postValue(Lce.Error(contactlessProcessResultState))
            }
            is ContactlessProcessWork.ContactlessProcessResultState.TryAgainTransactionScreenResult -> {
                // Posted as an error because resultState() handles the contactless retry only in
                // its error branch.
                resultState.postValue(Lce.Error(contactlessProcessResultState))
            }
            is ContactlessProcessWork.ContactlessProcessResultState.FinishFailureProcess -> {
                resultState.postValue(Lce.Error(contactlessProcessResultState))
            }
            is ChipProcessWork.ChipProcessResultState.FinishFailureProcess -> {
                // A chip FinishFailureProcess that arrives through this listener is still reduced
                // by the chip branch of resultState(), including setResultCode.
                resultState.postValue(Lce.Error(contactlessProcessResultState))
            }
        }
    }

    /**
     * Tells the payment backend that the terminal cancelled the payment identified by the external
     * id, then calls the store's webhook if the backend returned one. Runs only in pinpad mode.
     * Failures and error responses are ignored, so the cancel result is set whether or not this
     * call succeeds.
     */
    private fun updatePaymentTpv() {
        if (storeConfig.pinpadMode) {

            // Without an external id, the reference is sent as an empty string.
            val reference = this.externalId ?: ""
            // transactionId is always null here; the same null is forwarded to the webhook, where
            // it becomes an empty string.
            val transactionId = null
            val status = TpvStatus.CANCEL_TERMINAL.name

            TpvServiceImpl.INSTANCE.updatePayment(
                storeConfig.jwt,
                storeConfig.storeId,
                storeConfig.storeBranchId,
                reference,
                UpdatePaymentRequest(status, transactionId),
                object : TpvService.UpdatePaymentListener {
                    override fun onFailure(t: Throwable) {
                    }

                    override fun onSuccess(response: Response<Message<UpdatePaymentResponse>>) {
                        // Each field is read from the body on its own. A missing body gives a null
                        // webhook and an empty terminal id and reference.
                        val webhook = response.body()?.data?.webhook
                        val terminalId = response.body()?.data?.terminalId ?: ""
                        val paymentReference = response.body()?.data?.reference ?: ""
                        val createdAt = response.body()?.data?.createdAt

                        // The webhook is called only for a non-empty string that
                        // URLUtil.isValidUrl accepts. A bare host name without a scheme is
                        // rejected, and nothing is sent.
                        if (webhook != null && webhook.isNotEmpty() && URLUtil.isValidUrl(webhook)) {
                            this@CardReadViewModel.webhook(webhook, terminalId, paymentReference, transactionId, createdAt)
                        }
                    }

                    override fun onError(error: ErrorResponse) {
                    }

                })

        }
    }

    /**
     * Notifies the store's webhook URL that the transaction was cancelled, using the ids returned
     * by the payment update. The reason is always TRANSACTION_CANCELED, and every outcome of the
     * call is ignored.
     */
    private fun webhook(
        url: String,
        terminalId: String,
        reference: String,
        transactionId: String?,
        createdAt: String?,
    ) {

        // Store and branch come from the configuration rather than the response; a null
        // transactionId or createdAt becomes an empty string.
        val webhookRequest = WebhookRequest(
            storeId = storeConfig.storeId,
            storeBranchId = storeConfig.storeBranchId,
            terminalId = terminalId,
            reference = reference,
            transactionId = transactionId ?: "",
            createdAt = createdAt ?: "",
            transactionEnablerFailureReason = TransactionEnablerFailureReason.TRANSACTION_CANCELED.name
        )

        WebhookServiceImpl.INSTANCE.webhook(url, webhookRequest, object : WebhookService.WebhookListener {
            override fun onFailure(t: Throwable) {
            }

            override fun onSuccess(response: Response<MessageEmpty>) {
            }

            override fun onError(error: ErrorResponse) {
            }
        })

    }

    /**
     * Sets error result 10005 on the activity when the parsed hardware code is one of the four
     * listed values; null or any other code leaves the result alone. The activity must be a
     * CardTransactionActivity, or the cast throws ClassCastException.
     */
    private fun setResultCode(resultCode: Int?) {
        // Hardware result codes that end the transaction with a card error
        if (resultCode == 67174402 ||
            resultCode == 67174401 ||
            resultCode == 67240191 ||
            resultCode == 4010001) {
            (activity as CardTransactionActivity).setResultError(WposErrorCode.ERR_GENERAL)
        }
    }

    /**
     * Holds the auth response codes, which doFormatAuthResponseMessage compares as strings with
     * ticket.authResponseCode, and the factory that creates this ViewModel.
     */
    companion object {
        const val INSUFFICIENT_FUNDS = "51"
        const val BAD_TRACK_DATA = "87"

        /**
         * Any of these five codes leads to the change-interface message only for contactless
         * entries; for other entry modes it falls back to the bank message.
         */
        const val CHANGE_INTERFACE_65 = "65"
        const val CHANGE_INTERFACE_1A = "1A"
        const val CHANGE_INTERFACE_05 = "05"
        const val CHANGE_INTERFACE_12 = "12"
        const val CHANGE_INTERFACE_13 = "13"

        /**
         * Passes its arguments through in the constructor's order; app and activity must be
         * non-null, or creation throws NullPointerException.
         */
        val FACTORY = cardReadViewModelFactory { app, activity, storeConfig, amount, tip, description, externalId, fenlebexDb, logsRepository, reverseTransactionRepository, entryMode, refundRepository, terminalTransactionType ->
            CardReadViewModel(
                app!!,
                activity!!,
                storeConfig,
                amount,
                tip,
                description,
                externalId,
                fenlebexDb,
                logsRepository,
                reverseTransactionRepository,
                entryMode,
                refundRepository,
                terminalTransactionType
            )
        }
    }
}
