/*
 * Runs the card-read step of a payment: in onCreate it reads the amount, tip, description and
 * transaction type from its arguments, loads the store configuration synchronously and builds a
 * CardReadViewModel from them. Once the view exists it forwards taps and an initial InitView event
 * to the ViewModel and renders two LiveData streams. viewState drives the loading look, the shown
 * total and the terminal result codes. viewEffect opens dialogs (PIN pad, CVV, card type, MSI
 * promotions, alerts) or ends the flow. Most end paths go through showTransactionResult, which
 * replaces this fragment with ResultTransactionFragment, and dialog answers go back through
 * listener objects carried inside the effects.
 */
package com.fenlebex.wpos.transaction

import android.animation.ValueAnimator
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.fenlebex.android.repository.data.repository.RefundRepository
import com.fenlebex.android.repository.database.FenlebexDatabase
import com.fenlebex.android.repository.database.repository.ReverseTransactionRepository
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.android.repository.database.repository.TerminalConfigRepository
import com.fenlebex.android.repository.logs.repository.LogsLocalDataSource
import com.fenlebex.android.repository.logs.repository.LogsRemoteDataSource
import com.fenlebex.android.repository.logs.repository.LogsRepository
import com.fenlebex.commons.contract.transactional.TerminalTransactionType
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.refund.toTransactionPage
import com.fenlebex.wpos.R
import com.fenlebex.wpos.core.wpos.CardReadViewModel
import com.fenlebex.wpos.core.wpos.ChipProcessWork
import com.fenlebex.wpos.core.wpos.ContactlessProcessWork
import com.fenlebex.wpos.core.wpos.MagneticStripeWork
import com.fenlebex.wpos.databinding.DialogCvvBinding
import com.fenlebex.wpos.databinding.FragmentReadCardBinding
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.msi_promotion.DisplayCardTypeListener
import com.fenlebex.wpos.msi_promotion.DisplayMsiPromotionListener
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi.CreditCardPopup
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi.MsiPromotionBottomsheet
import com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi.PromotionBottomSheetListener
import com.fenlebex.wpos.mvi.WPosEffect
import com.fenlebex.wpos.mvi.WPosState
import com.fenlebex.wpos6.model.TransactionResult
import com.wiseasy.emvprocess.bean.PinPadConfig
import dagger.hilt.android.AndroidEntryPoint
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint
class CardTransactionFragment : Hilt_CardTransactionFragment() {
    private val LOG_TAG = CardTransactionFragment::class.java.name

    /**
     * Hilt injects these fields before onCreate runs, which initStoreConfig needs because it reads
     * storeUserRepository and storeConfigRepository there.
     */
    @Inject lateinit var storeUserRepository: StoreUserRepository

    @Inject lateinit var storeConfigRepository: StoreConfigRepository

    @Inject lateinit var terminalConfigRepository: TerminalConfigRepository

    @Inject lateinit var reverseTransactionRepository: ReverseTransactionRepository

    /**
     * Passed into the ViewModel factory in onCreate along with reverseTransactionRepository, so
     * the ViewModel can handle refunds and reversals.
     */
    @Inject lateinit var refundRepository: RefundRepository


    /**
     * Built again on every displayMsiPromotionDialog call, so each promotion prompt gets a fresh
     * sheet with that call's flags.
     */
    private lateinit var msiPromotionBottomSheetFragment: MsiPromotionBottomsheet

    /**
     * Created once in onCreate and reused each time a card-type effect arrives; its result
     * listener is attached in onStart.
     */
    private lateinit var cardTypeBottomSheetFragment: CreditCardPopup

    /**
     * Assigned in displayCardTypeDialog just before the popup is shown; the onStart callback reads
     * it, so the popup must only be shown through that method.
     */
    private lateinit var displayCardTypeListener: DisplayCardTypeListener

    private lateinit var displayMsiPromotionListener: DisplayMsiPromotionListener

    /**
     * Read from the arguments in getDataFromBundle, where a missing key sets it to null and
     * replaces this initial value; it is then copied into every result bundle.
     */
    private var integratorType: IntegratorType? = IntegratorType.FENLEBEX

    private lateinit var cardReadViewModel: CardReadViewModel

    /**
     * Created in onViewCreated, so any code that touches it before the view exists throws an
     * uninitialized-property error.
     */
    private lateinit var dialog: AlertDialog
    private lateinit var amount: BigDecimal
    private lateinit var tip: BigDecimal
    private lateinit var description: String
    private lateinit var storeConfig : StoreConfig

    /**
     * Holds the unrounded total from the latest state, set by setAmount; null until the first
     * CardTransactionState is rendered. Both the contactless result check and the param3 result
     * value depend on it.
     */
    private var totalAmountValidation : BigDecimal? = null

    private var externalId: String? = null

    private lateinit var fenlebexDb : FenlebexDatabase
    private lateinit var binding: FragmentReadCardBinding

    /**
     * Kept so onDestroy can stop the infinite status animation started by showLoadingTrxStatus.
     */
    private var recoveryTransactionAnimation: ValueAnimator? = null

    /**
     * Optional entry mode from the arguments, passed straight to the ViewModel; null when the
     * caller gave none.
     */
    private var entryMode: Int? = null

    /**
     * Defaults to AUTH; getDataFromBundle overrides it, and only REFUND changes the UI in
     * applyTransactionTypeUi.
     */
    private var terminalTransactionType: TerminalTransactionType = TerminalTransactionType.AUTH



    /**
     * The order matters: getDataFromBundle and initStoreConfig must fill amount, tip, description
     * and storeConfig before the ViewModel factory reads them, or the lateinit fields throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getDataFromBundle()
        initStoreConfig()
        cardTypeBottomSheetFragment = CreditCardPopup()
        fenlebexDb = FenlebexDatabase.getInstance(requireContext())
        val logsRemoteDataSource = LogsRemoteDataSource("")
        // The logs repository pairs a local store backed by the shared FenlebexDatabase with a
        // remote source and is handed to the ViewModel.
        val logsRepository = LogsRepository(LogsLocalDataSource(FenlebexDatabase.getInstance(requireContext())), logsRemoteDataSource)
        // The ViewModel is scoped to this fragment. The factory's arguments only matter when the
        // instance is first created, so a retained ViewModel keeps its original amount and config.
        // activity?.application!! throws if the fragment has no activity.
        cardReadViewModel = ViewModelProviders.of(this,
            CardReadViewModel.FACTORY(activity?.application!!,
                requireActivity(),
                storeConfig,
                amount, tip,
                description,
                externalId, fenlebexDb, logsRepository, reverseTransactionRepository, entryMode, refundRepository, terminalTransactionType)).get(
            CardReadViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentReadCardBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The observers are attached before InitView is sent, so whatever the ViewModel emits in reply
     * reaches renderState and renderEffect. Both observers are bound to the view lifecycle and
     * stop once this fragment is replaced.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog = AlertDialog.Builder(requireContext()).create()
        // Cancelling only sends an event; the ViewModel decides which effect ends the flow.
        binding.btnCancel.setOnClickListener { cardReadViewModel.onEvent(CardTransactionEvent.ResultActivityCancelTransaction) }
        binding.tvTitle.setOnClickListener {
            cardReadViewModel.onEvent(CardTransactionEvent.ResultActivityFinishTpvMode)
        }
        cardReadViewModel.viewState.observe(viewLifecycleOwner) { renderState(it) }
        cardReadViewModel.viewEffect.observe(viewLifecycleOwner) { renderEffect(it) }
        // Runs after the observers are set up and before InitView, so a refund screen shows its
        // title and hidden amount from the start.
        applyTransactionTypeUi()
        cardReadViewModel.onEvent(CardTransactionEvent.InitView)
    }

    /**
     * The listener is set on every start, but it only fires after displayCardTypeDialog has stored
     * displayCardTypeListener. The popup closes itself before the answer is forwarded.
     */
    override fun onStart() {
        super.onStart()
        cardTypeBottomSheetFragment.setOnCreditCardListenerPopup(
            object : CreditCardPopup.CreditCardPopupListener {
                override fun isCreditCard(isCreditCard: Boolean) {
                    cardTypeBottomSheetFragment.dismiss()
                    displayCardTypeListener.onCreditCardSelected(isCreditCard)
                }
            }
        )
    }

    /**
     * The animator repeats forever, so it has to be stopped here or its update listener would keep
     * touching the view binding.
     */
    override fun onDestroy() {
        super.onDestroy()
        recoveryTransactionAnimation?.end()
    }

    /**
     * Only CardTransactionState is handled; other WPosState types are ignored. Each render call
     * can navigate away, because the reverse-fail flag, both result codes and the finished flag
     * each call showTransactionResult when set.
     */
    private fun renderState(viewState: WPosState){
        when(viewState){
            is CardTransactionState<*> -> {
                setLoadingView(viewState.viewState.isLoading)
                setAmount(viewState.viewState.totalAmount)
                visibleReverseFailScreen(viewState.viewState.reverseFailScreen)
                visibleContaclessResultHex(viewState.viewState.contaclessResultHex)
                visibleChipResultHex(viewState.viewState.chipResultHex)
                // A finished state is shown as APPROVED with error code 0. The cast throws
                // ClassCastException if dataState is not a CardTransactionDataState at that point.
                if(viewState.viewState.isTransactionFinished){
                    showTransactionResult(
                        errorCode = 0,
                        transactionResult = TransactionResult.APPROVED.value,
                        transactionResponse = (viewState.dataState as CardTransactionDataState).transactionResponse
                    )
                }
            }
        }
    }

    /**
     * In the loading look the background switches to the accent color, the progress bar replaces
     * the card animation and the prompt, and the cancel button is hidden so a payment in progress
     * cannot be cancelled from here.
     */
    private fun setLoadingView(isLoading: Boolean){
        with(binding) {
            if (isLoading) {
                cardTransaction.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                loadingBackground.visibility = View.VISIBLE
                tvTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                lottieAnimation.visibility = View.GONE
                progressBar.visibility = View.VISIBLE
                tvInsertOrApproachCard.visibility = View.GONE
                tvTotalTitle.text = getString(R.string.amount)
                tvTotalTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.white_77_opacity))
                tvTotal.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorWhite))
                btnCancel.visibility = View.GONE
            } else {
                cardTransaction.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.wp_background_color))
                loadingBackground.visibility = View.GONE
                tvTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.charleston_green))
                lottieAnimation.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
                tvInsertOrApproachCard.visibility = View.VISIBLE
                tvTotalTitle.text = getString(R.string.total_to_charge)
                tvTotalTitle.setTextColor(ContextCompat.getColor(requireContext(), R.color.charleston_green))
                tvTotal.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorAccent))
                btnCancel.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Saves the amount and description, then finishes the whole activity rather than only this
     * fragment.
     */
    private fun showCalculatorView() {
        requireContext().apply {
            saveData(this)
        }
        activity?.finish()
    }

    /**
     * Writes to the private "amount_data" preferences. The amount is stored with
     * BigDecimal.toString, so 150.50 is saved as "150.50". apply() writes asynchronously, which
     * lets showCalculatorView finish the activity right away.
     */
    fun saveData(context: Context) {
        val prefs = context.getSharedPreferences("amount_data", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        editor.putString("amount", amount.toString())
        editor.putString("reference", description)
        editor.apply()
    }

    /**
     * Turns one-shot effects into UI actions. Most branches end the flow by calling
     * showTransactionResult with a fixed error code and TransactionResult value. The dialog
     * branches instead pass the listener carried by the effect, so the ViewModel's work resumes
     * when the user answers. Effect types not listed here are ignored.
     */
    private fun renderEffect(viewEffect: WPosEffect){
        when(viewEffect){
            is CardTransactionEffect.ShowAlertDialogAndRestartTransaction -> {
                showAlertDialogAndRestartTransaction(viewEffect.messageRes)
            }
            is CardTransactionEffect.ShowAlertDialogAndExit -> {
                // For example, this branch sends param1=10011, param2=OFFLINE_DECLINED, param5=the
                // effect's message and param6=its hidePaymentInfo flag.
                showTransactionResult(
                    errorCode = WposErrorCode.ERR_WAIT_TIMEOUT,
                    transactionResult = TransactionResult.OFFLINE_DECLINED.value,
                    resultMessage = viewEffect.messageRes,
                    hidePaymentInfo = viewEffect.hidePaymentInfo)
            }
            is CardTransactionEffect.DisplayCardTypeEffect -> {
                displayCardTypeDialog(viewEffect.displayCardTypeListener)
            }
            is CardTransactionEffect.DisplayMsiPromotionEffect -> {
                displayMsiPromotionDialog(
                    viewEffect.displayMsiPromotionListener,
                    viewEffect.has3Msi,
                    viewEffect.has6Msi,
                    viewEffect.has9Msi,
                    viewEffect.has12Msi,
                    viewEffect.has18Msi,
                    viewEffect.has24Msi)
            }
            is CardTransactionEffect.DisplayPinPadLayoutEffect -> {
                displayPINPAD(viewEffect.displayPinPadListener, viewEffect.totalAmount)
            }
            is CardTransactionEffect.RefreshPINPADLayoutEffect -> {
                // The digits are relabelled first, then the listener is told to refresh with the
                // same config, and only then is the attempt sheet shown, so the sheet appears over
                // the reshuffled pad.
                setNumbersPinPadConfig(viewEffect.pinPadConfig, viewEffect.numberOrder)
                viewEffect.refreshPinPadLayoutListener.onRefreshPinPad(viewEffect.pinPadConfig)
                showRemainingAttemptBottomsheet(
                    viewEffect.remainingAttempt,
                    viewEffect.isFirstAttempt,
                    viewEffect.pinPadDialog
                )
            }
            is CardTransactionEffect.UpdatePinPadEffect -> {
                updateTextPinPad(viewEffect.pinPadDialog, viewEffect.text)
            }
            is CardTransactionEffect.DismissPinPadEffect -> {
                dismissPinPad(viewEffect.pinPadDialog)
            }
            is CardTransactionEffect.DisplayCCV -> {
                showRequestCcvDialog(viewEffect.ccvListener)
            }
            is CardTransactionEffect.ShowCalculatorEffect -> {
                showCalculatorView()
            }
            is CardTransactionEffect.MerchantDoesNotSupportValesEffect -> {
                visibleValeraErrorScreenResult()
            }
            is CardTransactionEffect.ValeDeclinedExceptionViewEffect -> {
                visibleValeraDeclinedErrorScreenResult()
            }
            is CardTransactionEffect.NoInternetViewEffect -> {
                visibleNoInternetConectionScreen()
            }
            is CardTransactionEffect.ChangePaymentMethodViewEffect -> {
                changePaymentMethodScreen()
            }
            is CardTransactionEffect.LoadingTrxStatusScreen -> {
                showLoadingTrxStatus()
            }
            is CardTransactionEffect.FinishErrorProcessEffect -> {
                showTransactionResult(
                    errorCode = 0,
                    transactionResult = TransactionResult.ONLINE_DECLINED.value,
                    transactionResponse = viewEffect.transactionResponse)
            }
            is CardTransactionEffect.TrxStatusProcessReverseOnlineScreen -> {
                // Unlike the other branches, the error code, result and response all come from the
                // effect itself, and they are passed in the order the method declares them.
                showTransactionResult(
                    viewEffect.errorCode,
                    viewEffect.trxResult,
                    viewEffect.response
                )
            }
            is CardTransactionEffect.ValeraTransactionErrorScreenEffect -> {
                showTransactionResult(
                    errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED,
                    transactionResult = TransactionResult.INVALID.value
                )
            }
            is CardTransactionEffect.ValeraTransactionDeclinedScreenResultEffect -> {
                showTransactionResult(
                    errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED,
                    transactionResult = TransactionResult.INVALID.value
                )
            }
            is CardTransactionEffect.ReverseScreenFailResultEffect -> {
                showTransactionResult(
                    errorCode = WposErrorCode.ERR_REVERSE_TRX,
                    transactionResult = TransactionResult.UNSUCCESSFUL_OPERATION.value)
            }
            is CardTransactionEffect.MagneticErrorTransactionEffect -> {
                showTransactionResult(
                    errorCode = WposErrorCode.ERR_GENERAL,
                    transactionResult = TransactionResult.OFFLINE_DECLINED.value)
            }
            is CardTransactionEffect.TrxDeclinedEffect -> {
                showTransactionResult(
                    errorCode = 0,
                    transactionResult = TransactionResult.ONLINE_DECLINED.value,
                    transactionResponse = viewEffect.transactionResponse)
            }
            is CardTransactionEffect.ProcessRefundTransactionsEffect -> {
                // Refund search results go back to the calling activity instead of to a result
                // screen. The candidates are converted with toTransactionPage and sent with the
                // search criteria.
                val activity = requireActivity()
                val resultIntent = Intent()
                resultIntent.putExtra("refundable.transactions", viewEffect.refundCandidatesTransactions.toTransactionPage())
                resultIntent.putExtra("refund.transaction.search.criteria", viewEffect.transactionRefund)

                // The activity result code is 1001, and the activity is then finished so its
                // caller receives the two extras.
                activity.setResult(CardTransactionActivity.RESULT_OK_REFUND, resultIntent)
                requireActivity().finish()
            }
        }
    }

    /**
     * The sheet cannot be dismissed by tapping outside or pressing back, so the user must either
     * confirm or cancel.
     */
    private fun showRequestCcvDialog(ccvListener: MagneticStripeWork.CvvEnterListener) {
        val viewBinding = DialogCvvBinding.inflate(layoutInflater)
        val dialog = BottomSheetDialog(requireActivity())
        dialog.setContentView(viewBinding.root)
        dialog.setCancelable(false)
        dialog.show()

        viewBinding.btnConfirm.setOnClickListener {
            // The sheet is closed first, then the trimmed text goes to the listener; an empty
            // field passes an empty string.
            dialog.dismiss()
            ccvListener.onCcvEnterListener(viewBinding.edtCvv.text.toString().trim())
        }
        viewBinding.btnCancel.setOnClickListener {
            // Cancel releases the waiting payment with no CVV, then cancels as the screen's button does.
            dialog.dismiss()
            ccvListener.onCcvEnterListener(null)
            cardReadViewModel.onEvent(CardTransactionEvent.ResultActivityCancelTransaction)
        }
    }

    /**
     * Every result path goes through here. The result is described by a bundle whose param keys
     * the result fragment reads, and this fragment is then replaced synchronously.
     */
    fun showTransactionResult(errorCode: Int,
                              transactionResult: Int,
                              transactionResponse: TransactionResponse? = null,
                              resultMessage: String? = null,
                              hidePaymentInfo: Boolean = false){
        // The fragment's own arguments bundle is reused when present, so the original call
        // arguments travel to the result screen alongside the param keys, and that bundle is
        // changed in place.
        val bundle = arguments ?: Bundle()
        with(bundle){
            putInt(ARG_ERROR_CODE, errorCode)
            putInt(ARG_TRX_RESULT, transactionResult)
            // param3 is only written after setAmount has run. The BigDecimal is narrowed to a
            // double, so 1234.56 becomes 1234.56 as a double value.
            totalAmountValidation?.let{ putDouble(ARG_TRX_TOTAL, it.toDouble())}
            putString(ARG_RESULT_MESSAGE, resultMessage)
            putBoolean(ARG_HIDE_PAYMENT_INFO, hidePaymentInfo)
            putString(ARG_PINPAD_REFERENCE, externalId)
            putSerializable(CardTransactionActivity.ARG_INTEGRATOR_TYPE, integratorType)
            // These values are only added when a response is given. Because toString is called on
            // nullable values, a missing amount, ticketId, tip, cashBack or date becomes the text
            // "null", while methodType and terminalId stay null.
            transactionResponse?.let {
                putString(
                    "amount",
                    it.transaction?.amount.toString()
                )
                putString(
                    "ticketId",
                    it.transaction?.ticket?.ticketId.toString()
                )
                putString(
                    "methodType",
                    it.transaction?.ticket?.paymentMethod
                )
                putString(
                    "tip",
                    it.transaction?.tip.toString()
                )
                putString(
                    "terminalId",
                    it.transaction?.terminalId
                )
                putString(
                    "cashBack",
                    it.transaction?.cashBack.toString()
                )
                putString(
                    "date",
                    it.transaction?.transDate.toString()
                )
                putSerializable("transactionResponse", it)
            }
        }

        val fragmentManager = requireActivity().supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        val newFragment = ResultTransactionFragment.newInstance(bundle)
        // commitNow replaces the fl_content_main container before returning. From then on this
        // fragment's view is gone and its view-bound observers stop receiving states and effects.
        fragmentTransaction.replace(R.id.fl_content_main, newFragment).commitNow()
    }


    /**
     * Passes error code 10000 with UNSUCCESSFUL_OPERATION and no response.
     */
    private fun visibleNoInternetConectionScreen(){
        showTransactionResult(
            errorCode = WposErrorCode.ERR_NO_NETWORK,
            transactionResult = TransactionResult.UNSUCCESSFUL_OPERATION.value
        )
    }
    /**
     * Called on every state render. It only navigates when the flag is true, using 10004 with
     * UNSUCCESSFUL_OPERATION, the same pair as ReverseScreenFailResultEffect.
     */
    private fun visibleReverseFailScreen(isVisible : Boolean) {
        if(isVisible){
            showTransactionResult(
                errorCode = WposErrorCode.ERR_REVERSE_TRX,
                transactionResult = TransactionResult.UNSUCCESSFUL_OPERATION.value
            )
        }
    }
    /**
     * Passes error code 10009 with OFFLINE_DECLINED.
     */
    private fun changePaymentMethodScreen(){
        showTransactionResult(
            errorCode = WposErrorCode.ERR_CHANGE_PAYMENT_METHOD,
            transactionResult = TransactionResult.OFFLINE_DECLINED.value
        )
    }
    /**
     * Passes 10002 with INVALID, the same pair used by visibleValeraDeclinedErrorScreenResult and
     * both Valera effect branches.
     */
    private fun visibleValeraErrorScreenResult(){
        showTransactionResult(
            errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED,
            transactionResult = TransactionResult.INVALID.value
        )
    }
    private fun visibleValeraDeclinedErrorScreenResult() {
        showTransactionResult(
            errorCode = WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED,
            transactionResult = TransactionResult.INVALID.value
        )
    }

    /**
     * Navigates only when true, using 10005 with OFFLINE_DECLINED.
     */
    private fun visibletransactionCanceledResultScreen(isVisible : Boolean) {
        if(isVisible){
            showTransactionResult(
                errorCode = WposErrorCode.ERR_GENERAL,
                transactionResult = TransactionResult.OFFLINE_DECLINED.value
            )
        }
    }
    /**
     * Null means no contactless result, so nothing happens. For the two listed codes the outcome
     * depends on totalAmountValidation: for example "4020002" with a total of 500 gives 10012, and
     * with 1500 gives 10005. "4020001" with 500 gives 10012 unless isAmexCard() is true, in which
     * case it gives 10005. If totalAmountValidation is still null, these two codes show nothing.
     * Any other non-null code gives 10005.
     */
    private fun visibleContaclessResultHex(resultHex: String?) {
        if (resultHex != null) {
            when (resultHex) {
                "4020002", "4020001" -> {
                    totalAmountValidation?.let {
                        if (resultHex == "4020002" && it < BigDecimal(
                                1200
                            )
                        ) {
                            showTransactionResult(
                                errorCode = WposErrorCode.ERR_USE_IC_INTERFACE,
                                transactionResult = TransactionResult.OFFLINE_DECLINED.value
                            )
                        } else if (resultHex == "4020001" &&
                            it < BigDecimal(1200) &&
                            !(ContactlessProcessWork.isAmexCard)
                        ) {
                            showTransactionResult(
                                errorCode = WposErrorCode.ERR_USE_IC_INTERFACE,
                                transactionResult = TransactionResult.OFFLINE_DECLINED.value
                            )
                        } else {
                            showTransactionResult(
                                errorCode = WposErrorCode.ERR_GENERAL,
                                transactionResult = TransactionResult.OFFLINE_DECLINED.value
                            )
                        }
                    }
                }

                else -> {
                    showTransactionResult(
                        errorCode = WposErrorCode.ERR_GENERAL,
                        transactionResult = TransactionResult.OFFLINE_DECLINED.value
                    )
                }
            }
        }
    }
    /**
     * Every non-null code, whether listed or not, leads to 10005 with OFFLINE_DECLINED; null
     * leaves the screen as it is.
     */
    private fun visibleChipResultHex(resultHex: String?) {
        if (resultHex != null) {
            when(resultHex) {
                "40200ff" -> {
                    showTransactionResult(
                        errorCode = WposErrorCode.ERR_GENERAL,
                        transactionResult = TransactionResult.OFFLINE_DECLINED.value
                    )
                }
                "4010001" -> {
                    showTransactionResult(
                        errorCode = WposErrorCode.ERR_GENERAL,
                        transactionResult = TransactionResult.OFFLINE_DECLINED.value
                    )
                }
                else -> {
                    showTransactionResult(
                        errorCode = WposErrorCode.ERR_GENERAL,
                        transactionResult = TransactionResult.OFFLINE_DECLINED.value
                    )
                }
            }
        }
    }
    /**
     * The first attempt shows nothing. After that the sheet tells the attempts left; its retry
     * button closes it over the pad.
     */
    private fun showRemainingAttemptBottomsheet(remainingAttempt: Int, isFirstAttempt: Boolean, pinpadDialog: Dialog) {
        if (!isFirstAttempt) {
            RemainingAttemptBottomSheet.newInstance(remainingAttempt).apply {
                setAttemptListener(object : RemainingAttemptBottomSheet.AttemptListener { override fun intentAgain() = dismiss() })
            }.show(parentFragmentManager, RemainingAttemptBottomSheet.TAG)
        }
    }
    /**
     * The unrounded value is kept for the threshold checks, and only the shown text is rounded
     * half-even to two places. For example, 1234.565 rounds to 1234.56 and shows as "$1,234.56".
     * Grouping and decimal marks follow the default locale.
     */
    private fun setAmount(totalAmount : BigDecimal) {
        totalAmountValidation = totalAmount
        val total = totalAmount.setScale(2, BigDecimal.ROUND_HALF_EVEN)
        binding.tvTotal.text = String.format("$%,.2f", total)
    }
    /**
     * numberOrder must have at least ten characters, or indexing throws
     * StringIndexOutOfBoundsException. Character i labels button i+1 and the tenth labels btn0, so
     * "3701948256" puts '3' on btn1 and '6' on btn0.
     */
    private fun setNumbersPinPadConfig(pinPadConfig: PinPadConfig, numberOrder: String) {
        pinPadConfig.btn1.text = numberOrder[0].toString()
        pinPadConfig.btn2.text = numberOrder[1].toString()
        pinPadConfig.btn3.text = numberOrder[2].toString()
        pinPadConfig.btn4.text = numberOrder[3].toString()
        pinPadConfig.btn5.text = numberOrder[4].toString()
        pinPadConfig.btn6.text = numberOrder[5].toString()
        pinPadConfig.btn7.text = numberOrder[6].toString()
        pinPadConfig.btn8.text = numberOrder[7].toString()
        pinPadConfig.btn9.text = numberOrder[8].toString()
        pinPadConfig.btn0.text = numberOrder[9].toString()
    }
    /**
     * The dialog is shown before the listener gets it, so the listener receives a visible dialog
     * and the buttons bound in pinPadConfig. With a null listener the pad is shown but nobody is
     * told about it.
     */
    private fun displayPINPAD(
        displayPinPadListener: ChipProcessWork.ChipProcessResultListener.DisplayPinPadListener? = null,
        totalAmount: BigDecimal
    ) {
        val pinPadDialog = builderPinPadDialog()
        val pinPadConfig = builderPinPadConfig(pinPadDialog, totalAmount)
        pinPadDialog.show()
        displayPinPadListener?.onDisplayingPINPAD(pinPadDialog,pinPadConfig)
    }
    /**
     * Closes the dialog instance created by displayPINPAD and carried back in DismissPinPadEffect.
     */
    private fun dismissPinPad(pinPadDialog: Dialog) {
        pinPadDialog.dismiss()
    }
    /**
     * Looks up tvDigitNip in the PIN dialog on every update; the dialog must come from
     * builderPinPadDialog, whose layout contains that view.
     */
    private fun updateTextPinPad(pinPadDialog: Dialog, textPinPad: String) {
        val mTvPwd: TextView = pinPadDialog.findViewById(R.id.tvDigitNip)
        mTvPwd.text = textPinPad
    }
    /**
     * Shown as an AcceptDialog under this fragment's tag; accepting it sends StartCardRead to the
     * ViewModel, which restarts the card read.
     */
    private fun showAlertDialog(alertMessage: String, dialogListener: DialogInterface.OnClickListener) {
        val dialog = AcceptDialog(alertMessage){
            cardReadViewModel.onEvent(CardTransactionEvent.StartCardRead)
        }
        dialog.show(requireActivity().supportFragmentManager, tag)
    }
    /**
     * Used for the ShowAlertDialogAndRestartTransaction effect, so accepting the alert starts a
     * new card read instead of ending the flow.
     */
    private fun showAlertDialogAndRestartTransaction(alertMessage: String) =
        showAlertDialog(alertMessage, DialogInterface.OnClickListener { _, _ ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
            cardReadViewModel.onEvent(CardTransactionEvent.StartCardRead)
        })
    /**
     * The PIN layout is inflated without a parent and placed in a fresh dialog with the BaseDialog
     * style.
     */
    private fun builderPinPadDialog():Dialog{
        val pinLayout = LayoutInflater.from(activity).inflate(R.layout.layout_pin, null);
        val pinPadDialog = Dialog(requireContext(), R.style.BaseDialog)
        val windowPin = pinPadDialog.window
        pinPadDialog.setContentView(pinLayout)
        windowPin!!.setBackgroundDrawableResource(android.R.color.transparent)
        return pinPadDialog
    }
    /**
     * Binds the ten digit buttons and the cancel, confirm and clean buttons from layout_pin into a
     * PinPadConfig that setNumbersPinPadConfig and the listener later use.
     */
    private fun builderPinPadConfig(pinPadDialog: Dialog, totalAmount: BigDecimal) : PinPadConfig{
        val pinPadConfig = PinPadConfig()
        pinPadConfig.btn1 = pinPadDialog.findViewById(R.id.button1)
        pinPadConfig.btn2 = pinPadDialog.findViewById(R.id.button2)
        pinPadConfig.btn3 = pinPadDialog.findViewById(R.id.button3)
        pinPadConfig.btn4 = pinPadDialog.findViewById(R.id.button4)
        pinPadConfig.btn5 = pinPadDialog.findViewById(R.id.button5)
        pinPadConfig.btn6 = pinPadDialog.findViewById(R.id.button6)
        pinPadConfig.btn7 = pinPadDialog.findViewById(R.id.button7)
        pinPadConfig.btn8 = pinPadDialog.findViewById(R.id.button8)
        pinPadConfig.btn9 = pinPadDialog.findViewById(R.id.button9)
        pinPadConfig.btn0 = pinPadDialog.findViewById(R.id.button0)
        pinPadConfig.btncancel = pinPadDialog.findViewById(R.id.btn_cancel)
        pinPadConfig.btnconfirm = pinPadDialog.findViewById(R.id.btn_confirm)
        pinPadConfig.btnclean = pinPadDialog.findViewById(R.id.btn_clean)
        val amountWpos: TextView = pinPadDialog.findViewById(R.id.txvAmountToPayWpos)
        val textConfirmBtn = getString(R.string.msg_pay) + " " + String.format(
            "$%,.2f",
            totalAmount.toFloat()
        )
        // The amount is formatted from a float, so large or finely fractional totals can lose
        // precision; 1234.5 shows as "$1,234.50".
        amountWpos.text = String.format("$%,.2f", totalAmount.toFloat())
        return pinPadConfig
    }
    /**
     * The listener is stored before showing, because the popup's answer is forwarded through the
     * callback set in onStart. The sheet is tagged with its canonical class name.
     */
    private fun displayCardTypeDialog(displayCardTypeListener: DisplayCardTypeListener) {
        this.displayCardTypeListener = displayCardTypeListener
        val fm = requireActivity().supportFragmentManager
        cardTypeBottomSheetFragment.show(
            fm,
            cardTypeBottomSheetFragment.javaClass.canonicalName
        )

    }
    /**
     * Each flag turns on one installment option in the sheet. The sheet gets the fragment's
     * original argument amount, not the total from the latest state.
     */
    private fun displayMsiPromotionDialog(
        displayMsiPromotionListener: DisplayMsiPromotionListener,
        has3Msi : Boolean,
        has6Msi : Boolean,
        has9Msi : Boolean,
        has12Msi : Boolean,
        has18Msi : Boolean,
        has24Msi : Boolean
    ) {
        this.displayMsiPromotionListener = displayMsiPromotionListener
        msiPromotionBottomSheetFragment = MsiPromotionBottomsheet.newInstance(amount,
            has3Msi,
            has6Msi,
            has9Msi,
            has12Msi,
            has18Msi,
            has24Msi)
        val fm = requireActivity().supportFragmentManager
        msiPromotionBottomSheetFragment.show(
            fm, msiPromotionBottomSheetFragment.javaClass.canonicalName
        )
        // The listener is attached right after show(); DialogFragment.show commits asynchronously,
        // so it is in place before the user can pick. Choosing a promotion closes the sheet, then
        // passes the promotion to the effect's listener.
        msiPromotionBottomSheetFragment.setMsiPromotionListener(
            object : PromotionBottomSheetListener {
                override fun onPromotionSelected(promotion: Promotion) {
                    msiPromotionBottomSheetFragment.dismiss()
                    displayMsiPromotionListener.onPromotionSelected(promotion)
                }
            }
        )
    }
    /**
     * Plays a looping status text. R.array.request_transaction_status must have at least three
     * entries, each at least three characters long, because the last three characters are revealed
     * one by one. One cycle animates the value from 0 to 6 over 6000 ms, and each whole value
     * lasts for part of the cycle across many frames.
     */
    private fun showLoadingTrxStatus() {
        val requestTransactionLabels = resources.getStringArray(R.array.request_transaction_status)
        var currentLabel = SpannableString(requestTransactionLabels[0])
        var animationAlreadyEnded = false
        binding.llRecoverTransactionsStatus.visibility = View.VISIBLE
        binding.llRecoverTransactionsStatus.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in))
        // Value 0 hides the last three characters; values 1 to 3 color the text up to
        // length-3+progress, so a 10-character label shows 8, then 9, then 10 characters. Value 3
        // fades the text out and value 5 fades it back in. Values 4 and 6 do nothing.
        recoveryTransactionAnimation = ValueAnimator.ofInt(0, 6).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 6000L
            addUpdateListener { animation ->
                when (val progress = animation.animatedValue as Int) {
                    0 -> {
                        // The flag makes the label advance only once per cycle even though value 0
                        // repeats over several frames: label 0 goes to 1, then 2, then back to 0,
                        // and any unknown text resets to 0.
                        if (animationAlreadyEnded) {
                            binding.tvRecoverTransactionStatus.visibility = View.VISIBLE
                            animationAlreadyEnded = false

                            currentLabel = when (currentLabel.toString()) {
                                requestTransactionLabels[0] -> SpannableString(requestTransactionLabels[1])
                                requestTransactionLabels[1] -> SpannableString(requestTransactionLabels[2])
                                requestTransactionLabels[2] -> SpannableString(requestTransactionLabels[0])
                                else -> SpannableString(requestTransactionLabels[0])
                            }
                        }
                        currentLabel.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.transparent)),
                            currentLabel.length - 3, currentLabel.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        binding.tvRecoverTransactionStatus.setText(currentLabel, TextView.BufferType.SPANNABLE)
                        binding.tvRecoverTransactionStatus.invalidate()
                    }
                    in 1..3 -> {
                        currentLabel.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(requireActivity(), R.color.ghost_white)),
                            0, currentLabel.length - 3 + progress,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        binding.tvRecoverTransactionStatus.setText(currentLabel, TextView.BufferType.SPANNABLE)
                        binding.tvRecoverTransactionStatus.invalidate()

                        // Reaching 3 starts the fade-out and marks the cycle as done, so the next
                        // 0 moves to the next label.
                        if (progress == 3) {
                            binding.tvRecoverTransactionStatus.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_out))
                            animationAlreadyEnded = true
                        }
                    }
                    5 -> {
                        binding.tvRecoverTransactionStatus.startAnimation(AnimationUtils.loadAnimation(requireContext(), R.anim.fade_in))
                    }
                }
            }
        }
        recoveryTransactionAnimation?.start()

    }

    /**
     * Every value has a fallback: a missing amount or tip becomes zero, a missing description,
     * version or platform becomes empty, a missing transaction type becomes AUTH. entryMode,
     * externalId and integratorType stay null when absent. VERSION_APP and PLATFORM are written
     * into the companion object, so they are shared by all instances and the latest fragment wins.
     */
    private fun getDataFromBundle() {
        amount = (arguments?.getSerializable(requireContext().getString(R.string.ARG_AMOUNT)) as BigDecimal?)?: BigDecimal(0.0)
        tip = (arguments?.getSerializable(requireContext().getString(R.string.ARG_TIP)) as BigDecimal?)?: BigDecimal(0.0)
        description = (arguments?.getSerializable(requireContext().getString(R.string.ARG_DESCRIPTION)) as String?)?: ""
        VERSION_APP = (arguments?.getSerializable(requireContext().getString(R.string.ARG_VERSION_APP)) as String?)?: ""
        PLATFORM = (arguments?.getSerializable(requireContext().getString(R.string.ARG_PLATFORM)) as String?)?: ""
        // Uses a hard cast, so a non-Int value under that key throws ClassCastException, while a
        // missing key gives null.
        entryMode = (arguments?.getSerializable(requireContext().getString(R.string.ARG_ENTRY_MODE))) as Int?
        externalId = arguments?.getString(requireContext().getString(R.string.ARG_EXTERNAL_ID))
        integratorType = arguments?.getSerializable(CardTransactionActivity.ARG_INTEGRATOR_TYPE) as? IntegratorType
        // The safe cast with elvis means a missing or wrongly typed value falls back to AUTH
        // rather than failing.
        terminalTransactionType = arguments?.getSerializable(ARG_TERMINAL_TRANS_TYPE) as? TerminalTransactionType
            ?: TerminalTransactionType.AUTH
    }

    /**
     * runBlocking blocks onCreate's thread until all repository reads finish, so storeConfig is
     * ready before the ViewModel is built. Without a stored user or store the ids become -1, the
     * tokens become empty and both flags become false.
     */
    private fun initStoreConfig() {
        runBlocking {
            val storeuser = storeUserRepository.getStoreUser()
            val store = storeConfigRepository.getStoreConfig()
            storeConfig = StoreConfig(
                storeuser?.storeId ?: -1,
                storeuser?.storeBranchId ?: -1,
                Build.SERIAL,
                storeuser?.jwt?: "",
                store?.isMsiEnable ?: false,
                storeuser?.refreshToken?: "",
                storeConfigRepository.getMsiConfig(),
                store?.isPinpadEnable ?: false
            )
        }
    }

    /**
     * Called once from onViewCreated. Only REFUND changes anything; every other type keeps the
     * layout's default title and amount row.
     */
    private fun applyTransactionTypeUi() {
        // En refund se muestra el título de devolución y se oculta el monto.
        when (terminalTransactionType) {
            TerminalTransactionType.REFUND -> {
                binding.tvTitle.text = getString(R.string.insert_card_to_start_refund)
                // INVISIBLE keeps the amount row's space in the layout, so the rest of the screen
                // does not shift.
                binding.llAmount.visibility = View.INVISIBLE
            }
            else -> Unit
        }
    }

    /**
     * Both factories only set the arguments bundle; all parsing happens later in
     * getDataFromBundle.
     */
    companion object {
        const val ARG_TERMINAL_TRANS_TYPE = "arg.terminal.transaction.type"

        /**
         * Written by getDataFromBundle each time a fragment is created, not by the factory; they
         * start empty until then.
         */
        var VERSION_APP = ""
        var PLATFORM = ""

        /**
         * Keys come from string resources, so it needs a Context. Null optional values are stored
         * as null and replaced by the defaults in getDataFromBundle; integratorType and the
         * transaction type default to FENLEBEX and AUTH here.
         */
        @JvmStatic
        fun newInstance(
            context: Context,
            amount: BigDecimal,
            tip: BigDecimal,
            description: String? = null,
            externalId: String? = null,
            versionApp: String?,
            platform: String?,
            entryMode: Int? = null,
            integratorType: IntegratorType? = IntegratorType.FENLEBEX,
            terminalTransactionType: TerminalTransactionType = TerminalTransactionType.AUTH,
        ) = CardTransactionFragment().apply {
            arguments = Bundle().apply {
                putSerializable(context.getString(R.string.ARG_AMOUNT), amount)
                putSerializable(context.getString(R.string.ARG_TIP), tip)
                putSerializable(context.getString(R.string.ARG_DESCRIPTION), description)
                putSerializable(context.getString(R.string.ARG_VERSION_APP), versionApp)
                putSerializable(context.getString(R.string.ARG_PLATFORM), platform)
                putSerializable(context.getString(R.string.ARG_EXTERNAL_ID), externalId)
                putSerializable(context.getString(R.string.ARG_ENTRY_MODE), entryMode)
                putSerializable(CardTransactionActivity.ARG_INTEGRATOR_TYPE, integratorType)
                putSerializable(ARG_TERMINAL_TRANS_TYPE, terminalTransactionType)
            }
        }
        /**
         * The bundle is used as it is; it must use the same resource-string keys as the other
         * factory, and a null bundle leaves every value at its default.
         */
        @JvmStatic
        fun newInstance(bundle: Bundle?) =
            CardTransactionFragment().apply {
                arguments = bundle
            }
    }

}
