/*
 * Shows the outcome of a card transaction and decides where the host activity goes next. The
 * arguments are read once in onCreate, together with the store's pinpad flag: error code, result
 * code, total, external reference, an optional message and a serialized TransactionResponse.
 * onViewCreated fills the title, description, amount and button labels from those fields, and
 * onStart picks a Lottie animation or a static icon. The action button then either finishes the
 * activity with a result code and extras, swaps in CardTransactionFragment or SignatureFragment,
 * or starts a retry coroutine. The pinpad helpers near the end report a CANCEL_TERMINAL status and
 * a failure reason built by getPinpadError.
 */
package com.fenlebex.wpos.transaction

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.repository.io.IntegratorType
import com.fenlebex.repository.io.tpv.TpvStatus
import com.fenlebex.repository.io.tpv.UpdatePaymentRequest
import com.fenlebex.repository.io.transaction.TransactionEnablerFailureReason
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.webhook.WebhookRequest
import com.fenlebex.repository.servicies.tpv.TpvServiceImpl
import com.fenlebex.repository.servicies.webhook.WebhookServiceImpl
import com.fenlebex.wpos.R
import com.fenlebex.wpos.databinding.FragmentResultTransactionBinding
import com.fenlebex.wpos.signature.SignatureFragment
import com.fenlebex.wpos6.model.TransactionResult
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Hilt injects the repositories when the fragment attaches, so storeConfigRepository is ready by
 * the time onCreate reads it.
 */
@AndroidEntryPoint
class ResultTransactionFragment : Hilt_ResultTransactionFragment() {

    /**
     * Assigned in onCreateView. onViewCreated, onStart and the click handlers all rely on it, so
     * touching it before the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: FragmentResultTransactionBinding

    @Inject
    lateinit var storeConfigRepository: StoreConfigRepository

    @Inject
    lateinit var storeUserRepository: StoreUserRepository

    /**
     * Keeps -1 only when there is no arguments bundle at all. If the bundle exists but lacks
     * "param1", getInt yields 0, which every message table maps to an empty string.
     */
    private var errorCode: Int = -1
    private var trxResult: Int = -1
    /**
     * Rendered with "$%,.2f" in onViewCreated. For example, 1234.5 shows as "$1,234.50" in an
     * English locale, and the -1.0 default would show as "$-1.00".
     */
    private var trxTotal: Double = -1.0
    private var transactionResponse: TransactionResponse? = null
    /**
     * Read from the store config in onCreate and false when no config exists. It selects the click
     * branch and the error-message table, and it forces the button label to msg_continue.
     */
    private var isPinpadEnable: Boolean = false
    /**
     * Sent as the payment reference in updatePaymentTpv; an absent "param4" leaves it as an empty
     * string.
     */
    private var externalId: String = ""
    /**
     * When non-null, this text wins over both the bank message and the error-code tables in the
     * description.
     */
    private var resultMessage: String? = null
    /**
     * When true, hides the title and the amount row; the description and buttons stay.
     */
    private var hidePaymentInfo: Boolean = false
    /**
     * Created on first showLoading and reused by later calls, so repeated retries share one
     * dialog.
     */
    var loadingDialog: ProgressDialog? = null
    /**
     * Only FENLEBEX and EXTERNAL allow the cancel button to appear; a missing or mistyped argument
     * falls back to FENLEBEX.
     */
    private var integratorType: IntegratorType = IntegratorType.FENLEBEX

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Blocks the calling thread until the config is read, so isPinpadEnable is settled before
        // onCreateView and onViewCreated branch on it.
        runBlocking {
            val storeConfig = storeConfigRepository.getStoreConfig()
            isPinpadEnable = storeConfig?.isPinpadEnable ?: false
        }
        // With no arguments bundle every field keeps its declared default.
        arguments?.let {
            errorCode = it.getInt(ARG_ERROR_CODE)
            trxResult = it.getInt(ARG_TRX_RESULT)
            trxTotal = it.getDouble(ARG_TRX_TOTAL)
            externalId = it.getString(ARG_PINPAD_REFERENCE) ?: ""
            resultMessage = it.getString(ARG_RESULT_MESSAGE)
            hidePaymentInfo = it.getBoolean(ARG_HIDE_PAYMENT_INFO, false)
            // A missing key yields null. Unlike the integrator cast below, a value of another type
            // would throw ClassCastException.
            transactionResponse =
                arguments?.getSerializable("transactionResponse") as TransactionResponse?
            integratorType = arguments?.getSerializable(CardTransactionActivity.ARG_INTEGRATOR_TYPE) as? IntegratorType
                ?: IntegratorType.FENLEBEX
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentResultTransactionBinding.inflate(inflater, container, false)
        // Sets a default activity result as soon as the view exists, so finishing without a button
        // tap still returns errorCode with no data. onViewCreated may replace it with an intent
        // when trxResult is 2.
        requireActivity().setResult(errorCode)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views share the flag, so the title and amount are hidden or shown together.
        binding.tvResult.isVisible = !hidePaymentInfo
        binding.llAmount.isVisible = !hidePaymentInfo

        binding.tvResult.text = getTitleMessage()
        // The description is chosen in priority order: the explicit resultMessage first, then the
        // bank text for trxResult 2, then the error table matching the pinpad flag.
        binding.tvResultDescription.text = if (resultMessage != null) {
            resultMessage
        } else if (trxResult == 2) {
            // Yields an empty string when the response, its transaction or its response code is
            // missing or unlisted, so the "issuer.error" extra can be empty.
            var bankMessage = getBankMessage(transactionResponse, requireActivity())
            val resultIntent = Intent()
            resultIntent.putExtra("issuer.error", bankMessage)
            // Overrides the bare result set in onCreateView with the same code plus the bank
            // message extra.
            requireActivity().setResult(errorCode, resultIntent)
            bankMessage
        } else {
            if (!isPinpadEnable) getErrorMessage() else getPinpadErrorMessage()
        }

        // The amount always shows two decimals with grouping separators, whatever trxTotal holds.
        binding.tvTotal.text = String.format("$%,.2f", trxTotal)

        // The branches are tested in order and the first match wins. For example,
        // UNSUCCESSFUL_OPERATION with errorCode 10000 skips the unsuccessful branch. It matches
        // none of the later results or retry codes, so it reaches the final finish(), keeping the
        // result set earlier.
        binding.btnAction.setOnClickListener {
            if (isPinpadEnable) {
                // On the pinpad path an in-progress result always returns 999 and finishes,
                // whatever errorCode holds.
                if (trxResult == TransactionResult.OPERATION_IN_PROGRESS.value ||
                    trxResult == TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value
                ) {
                    if (errorCode == WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST) {
                        requireActivity().setResult(CardTransactionActivity.RESULT_OK_REPORT)
                        requireActivity().finish()
                    } else {
                        requireActivity().setResult(CardTransactionActivity.RESULT_OK_REPORT)
                        requireActivity().finish()
                    }
                } else if (trxResult == TransactionResult.UNSUCCESSFUL_OPERATION.value && errorCode != WposErrorCode.ERR_NO_NETWORK) {
                    // Copies the whole arguments bundle into the result, so the caller gets back
                    // the same param keys, transactionResponse and integrator type under result
                    // code 1001.
                    val resultIntent = Intent()
                    resultIntent.putExtras(this.requireArguments())
                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, resultIntent)
                    requireActivity().finish()
                } else if (trxResult == TransactionResult.ONLINE_DECLINED.value) {
                    val resultIntent = Intent()
                    // Any missing link in the response chain gives an empty string, so the caller
                    // always finds the "issuer.error" extra under result code 10001.
                    val authResponseCode = transactionResponse?.transaction?.ticket?.authResponseCode ?: ""
                    resultIntent.putExtra("issuer.error", authResponseCode)
                    requireActivity().setResult(WposErrorCode.ERR_TRX_DECLINED, resultIntent)
                    requireActivity().finish()
                } else if (trxResult == TransactionResult.APPROVED.value) {
                    // A null flag counts as false. When it is true the activity stays open and the
                    // signature screen receives the same arguments.
                    val pendingSignature = transactionResponse?.transaction?.pendingSignature ?: false
                    if (pendingSignature) {
                        showSignatureFragment()
                    } else {
                        val resultIntent = Intent()
                        resultIntent.putExtras(this.requireArguments())
                        requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, resultIntent)
                        requireActivity().finish()
                    }
                } else if (errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED ||
                    errorCode == WposErrorCode.ERR_USE_IC_INTERFACE ||
                    errorCode == WposErrorCode.ERR_WAIT_TIMEOUT ||
                    errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES ||
                    errorCode == WposErrorCode.ERR_TRX_DECLINED
                ) {
                    // Runs in the fragment's lifecycleScope, so the retry coroutine is cancelled
                    // if the fragment is destroyed before it completes.
                    lifecycleScope.launch {
                        onPinpadRetry(this@ResultTransactionFragment)
                    }
                } else {
                    // Finishes with whatever result was set earlier: errorCode alone, or errorCode
                    // plus "issuer.error" when trxResult is 2.
                    requireActivity().finish()
                }
            } else {
                // The same result checks as the pinpad branch, except that error 10016 and the
                // retry codes restart the card flow here.
                if (trxResult == TransactionResult.OPERATION_IN_PROGRESS.value ||
                    trxResult == TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value
                ) {
                    if (errorCode == WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST) {
                        // The custom animations must be set before replace for the fade to apply.
                        // commitNow runs the swap synchronously, so this fragment's view is gone
                        // when the listener returns.
                        val transact = requireActivity().supportFragmentManager.beginTransaction()
                        transact.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        transact.replace(
                            R.id.fl_content_main,
                            CardTransactionFragment.newInstance(requireArguments())
                        ).commitNow()
                    } else {
                        // Any other in-progress error code ends the activity with result 999, as
                        // on the pinpad path.
                        requireActivity().setResult(CardTransactionActivity.RESULT_OK_REPORT)
                        requireActivity().finish()
                    }
                } else if (trxResult == TransactionResult.UNSUCCESSFUL_OPERATION.value && errorCode != WposErrorCode.ERR_NO_NETWORK) {
                    val resultIntent = Intent()
                    resultIntent.putExtras(this.requireArguments())
                    requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, resultIntent)
                    requireActivity().finish()
                } else if (trxResult == TransactionResult.ONLINE_DECLINED.value) {
                    val resultIntent = Intent()
                    val authResponseCode = transactionResponse?.transaction?.ticket?.authResponseCode ?: ""
                    resultIntent.putExtra("issuer.error", authResponseCode)
                    requireActivity().setResult(WposErrorCode.ERR_TRX_DECLINED, resultIntent)
                    requireActivity().finish()
                } else if (trxResult == TransactionResult.APPROVED.value) {
                    val pendingSignature = transactionResponse?.transaction?.pendingSignature ?: false
                    if (pendingSignature) {
                        showSignatureFragment()
                    } else {
                        val resultIntent = Intent()
                        resultIntent.putExtras(this.requireArguments())
                        requireActivity().setResult(CardTransactionActivity.RESULT_OK_VOUCHER, resultIntent)
                        requireActivity().finish()
                    }
                } else if (errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED ||
                    errorCode == WposErrorCode.ERR_USE_IC_INTERFACE ||
                    errorCode == WposErrorCode.ERR_WAIT_TIMEOUT ||
                    errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES ||
                    errorCode == WposErrorCode.ERR_TRX_DECLINED
                ) {
                    // Retry codes on this path lead back to CardTransactionFragment with the
                    // unchanged arguments, committed synchronously like the 10016 case.
                    if (!isPinpadEnable) {
                        val transact = requireActivity().supportFragmentManager.beginTransaction()
                        transact.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        transact.replace(
                            R.id.fl_content_main,
                            CardTransactionFragment.newInstance(requireArguments())
                        ).commitNow()
                    } else {
                        lifecycleScope.launch {
                            onPinpadRetry(this@ResultTransactionFragment)
                        }
                    }
                } else {
                    // Finishes with the result already set in onCreateView or onViewCreated.
                    requireActivity().finish()
                }
            }
        }

        // The click only launches onCancelClick in lifecycleScope; the listener sets no result or
        // navigation itself.
        binding.btnCancel.setOnClickListener {
            lifecycleScope.launch {
                onCancelClick(this@ResultTransactionFragment)
            }
        }

        // && binds tighter than ||, so each code is paired with the integrator test. The button
        // shows only for errors 10016, 1000, 10012, 10011, 10008 or 10001, and only under FENLEBEX
        // or EXTERNAL; for example, 10011 under any other integrator keeps it hidden.
        binding.btnCancel.isVisible =
            errorCode == WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST &&
            (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL)
            || errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED &&
            (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL)
            || errorCode == WposErrorCode.ERR_USE_IC_INTERFACE &&
            (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL)
            || errorCode == WposErrorCode.ERR_WAIT_TIMEOUT &&
            (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL)
            || errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES &&
            (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL)
            || errorCode == WposErrorCode.ERR_TRX_DECLINED &&
            (integratorType == IntegratorType.FENLEBEX || integratorType == IntegratorType.EXTERNAL)

        // Set last, after the visibility rules, because the label also depends on errorCode and
        // the pinpad flag.
        binding.btnAction.text = getButtonMessage()
    }

    /**
     * Runs each time the fragment becomes visible, so the animation replays when the user returns
     * to this screen.
     */
    override fun onStart() {
        super.onStart()

        // Only UNSUCCESSFUL_OPERATION uses the static icon; every other result, including unknown
        // values, plays an animation.
        if (trxResult != TransactionResult.UNSUCCESSFUL_OPERATION.value) {
            binding.lottieTransactionResult.isVisible = true
            binding.lottieTransactionResult.setAnimation(getAnimation())
            binding.lottieTransactionResult.playAnimation()
            if (trxResult != TransactionResult.APPROVED.value){
                // Non-approved animations are shrunk to 75% of their size; the approved one keeps
                // full scale.
                binding.lottieTransactionResult.scaleX = 0.75f
                binding.lottieTransactionResult.scaleY = 0.75f
            }
        } else {
            binding.ivResultIcon.isVisible = true
            binding.ivResultIcon.setImageResource(getIcon())
        }
    }

    /**
     * Turns trxResult into the headline text. In-progress with error 10016 reads as unsuccessful,
     * and an unknown result gives an empty title.
     */
    private fun getTitleMessage(): String {
        return when (trxResult) {
            TransactionResult.APPROVED.value -> getString(R.string.approved_trx)
            TransactionResult.ERROR.value -> getString(R.string.error_trx)
            TransactionResult.ONLINE_DECLINED.value -> getString(R.string.declined_trx)
            TransactionResult.INVALID.value -> getString(R.string.invalid_trx)
            TransactionResult.OFFLINE_DECLINED.value -> getString(R.string.declined_trx)
            TransactionResult.UNSUCCESSFUL_OPERATION.value -> getString(R.string.unsuccessful_operation)
            TransactionResult.BLOCKED_CARD.value -> getString(R.string.wpos6_blocked_card)
            TransactionResult.OPERATION_IN_PROGRESS.value -> {
                if (errorCode == WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST) {
                    getString(R.string.unsuccessful_operation)
                } else {
                    getString(R.string.transaction_in_progress)
                }
            }
            TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value -> getString(R.string.transaction_in_progress)
            else -> ""
        }
    }

    /**
     * Error table for terminals without a pinpad. Codes 10011 and 10016 share the timeout text,
     * while 0, 10015 and any unlisted code give an empty description.
     */
    private fun getErrorMessage(): String =
        when (errorCode) {
            0 -> ""
            WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED -> getString(R.string.contactless_limit_exceeded)
            WposErrorCode.ERR_NO_NETWORK -> getString(R.string.no_network_error)
            WposErrorCode.ERR_TRX_DECLINED -> getString(R.string.contact_issuer)
            WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED -> getString(R.string.vales_not_allowed)
            WposErrorCode.ERR_NIP_TRIES_EXCEEDED -> getString(R.string.nip_tries_exceeded)
            WposErrorCode.ERR_REVERSE_TRX -> getString(R.string.reverse_trx_error)
            WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES -> getString(R.string.card_blocked_contact_issuer)
            WposErrorCode.ERR_CHANGE_PAYMENT_METHOD -> getString(R.string.change_payment_method)
            WposErrorCode.ERR_CANCELED_BY_USER -> getString(R.string.trx_cancelled_by_user)
            WposErrorCode.ERR_WAIT_TIMEOUT, WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST -> getString(R.string.trx_timeout)
            WposErrorCode.ERR_OPERATION_IN_PROGRESS -> getString(R.string.timeout_trx_error)
            WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS -> ""
            else -> ""
        }


    /**
     * Error table for pinpad terminals. It does not list 10016, so that code gives an empty
     * description here. 10014 and 10015 show validateTrxPinpad only for the in-progress result of
     * the matching kind, and otherwise timeout text or nothing.
     */
    private fun getPinpadErrorMessage(): String =
        when (errorCode) {
            0 -> ""
            WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED -> getString(R.string.contactless_limit_exceeded)
            WposErrorCode.ERR_NO_NETWORK -> getString(R.string.no_network_error)
            WposErrorCode.ERR_TRX_DECLINED -> getString(R.string.contact_issuer)
            WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED -> getString(R.string.vales_not_allowed)
            WposErrorCode.ERR_NIP_TRIES_EXCEEDED -> getString(R.string.nip_tries_exceeded)
            WposErrorCode.ERR_REVERSE_TRX -> getString(R.string.reverse_trx_error)
            WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES -> getString(R.string.card_blocked_contact_issuer)
            WposErrorCode.ERR_CHANGE_PAYMENT_METHOD -> getString(R.string.change_payment_method)
            WposErrorCode.ERR_CANCELED_BY_USER -> getString(R.string.trx_cancelled_by_user)
            WposErrorCode.ERR_WAIT_TIMEOUT -> getString(R.string.trx_timeout)
            WposErrorCode.ERR_OPERATION_IN_PROGRESS -> {
                if (trxResult == TransactionResult.OPERATION_IN_PROGRESS.value) {
                    getString(R.string.validateTrxPinpad)
                } else {
                    getString(R.string.timeout_trx_error)
                }
            }
            WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS -> {
                if (trxResult == TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value) {
                    getString(R.string.validateTrxPinpad)
                } else {
                    ""
                }
            }
            else -> ""
        }

    /**
     * With a pinpad the label is always msg_continue. Otherwise it depends on trxResult and then
     * errorCode: ERROR with 10008 reads retry, ONLINE_DECLINED with 1000 reads
     * try_again_with_chip, and ERROR with 10001 falls to msg_cancel.
     */
    private fun getButtonMessage(): String {
        if (isPinpadEnable){
            return getString(R.string.msg_continue)
        }
        return when {
            trxResult == TransactionResult.APPROVED.value ||
            trxResult == TransactionResult.UNSUCCESSFUL_OPERATION.value -> getString(R.string.msg_continue)
            trxResult == TransactionResult.OPERATION_IN_PROGRESS.value -> {
                if (errorCode == WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST) {
                    getString(R.string.retry)
                } else {
                    getString(R.string.check_status)
                }
            }
            trxResult == TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value -> getString(R.string.check_status)
            trxResult == TransactionResult.ERROR.value ||
                    trxResult == TransactionResult.ONLINE_DECLINED.value ||
                    trxResult == TransactionResult.INVALID.value ||
                    trxResult == TransactionResult.OFFLINE_DECLINED.value -> {
                // El botón 2 (cancel) se controla independientemente con btnCancel.isVisible
                when {
                    errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED ||
                    errorCode == WposErrorCode.ERR_USE_IC_INTERFACE -> getString(R.string.try_again_with_chip)
                    errorCode == WposErrorCode.ERR_WAIT_TIMEOUT ||
                    errorCode == WposErrorCode.ERR_BLOCKED_CARD_BY_PIN_TRIES -> getString(R.string.retry)
                    else -> getString(R.string.msg_cancel)
                }
            }
            trxResult == TransactionResult.BLOCKED_CARD.value -> getString(R.string.retry)
            else -> getString(R.string.msg_cancel)
        }
    }

    /**
     * Called from onStart only when the result is UNSUCCESSFUL_OPERATION; unlisted results map to
     * wp_ic_error.
     */
    private fun getIcon(): Int {
        return when (trxResult) {
            TransactionResult.APPROVED.value -> R.drawable.wp_ic_success
            TransactionResult.ERROR.value -> R.drawable.wp_ic_error
            TransactionResult.UNSUCCESSFUL_OPERATION.value -> R.drawable.wp_ic_error
            TransactionResult.OPERATION_IN_PROGRESS.value -> R.drawable.wp_ic_failed
            TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value -> R.drawable.wp_ic_failed
            else -> R.drawable.wp_ic_error
        }
    }

    /**
     * Raw Lottie resource for every result except UNSUCCESSFUL_OPERATION. In-progress with 10016
     * uses the failed animation, other in-progress results the warning one, and anything unlisted
     * falls back to wp_failed.
     */
    private fun getAnimation(): Int {
        return when (trxResult) {
            TransactionResult.APPROVED.value -> R.raw.wp_success
            TransactionResult.ERROR.value -> R.raw.wp_failed
            TransactionResult.OPERATION_IN_PROGRESS.value -> {
                if (errorCode == WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST) {
                    R.raw.wp_failed
                } else {
                    R.raw.wp6_warning
                }
            }
            TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value -> R.raw.wp6_warning
            else -> R.raw.wp_failed
        }
    }

    /**
     * Passes the unchanged arguments on and commits synchronously, leaving the activity result as
     * set earlier.
     */
    private fun showSignatureFragment() {
        val transact = requireActivity().supportFragmentManager.beginTransaction()
        transact.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        transact.replace(
            R.id.fl_content_main,
            SignatureFragment.newInstance(requireArguments())
        ).commitNow()
    }

    /**
     * Matches the transaction's responseCode exactly and case-sensitively against the listed
     * codes, each mapped to the bankMessage resource with the same suffix. A null response, null
     * transaction, null code or unlisted code returns an empty string. Text is read through the
     * given Activity, not the fragment's own context.
     */
    fun getBankMessage(transactionResponse: TransactionResponse?, activity: Activity): String {
        return when (transactionResponse?.transaction?.responseCode) {
            "01" -> activity.getString(R.string.bankMessage01)
            "02" -> activity.getString(R.string.bankMessage02)
            "03" -> activity.getString(R.string.bankMessage03)
            "04" -> activity.getString(R.string.bankMessage04)
            "05" -> activity.getString(R.string.bankMessage05)
            "06" -> activity.getString(R.string.bankMessage06)
            "07" -> activity.getString(R.string.bankMessage07)
            "09" -> activity.getString(R.string.bankMessage09)
            "10" -> activity.getString(R.string.bankMessage10)
            "12" -> activity.getString(R.string.bankMessage12)
            "13" -> activity.getString(R.string.bankMessage13)
            "14" -> activity.getString(R.string.bankMessage14)
            "15" -> activity.getString(R.string.bankMessage15)
            "30" -> activity.getString(R.string.bankMessage30)
            "31" -> activity.getString(R.string.bankMessage31)
            "33" -> activity.getString(R.string.bankMessage33)
            "34" -> activity.getString(R.string.bankMessage34)
            "35" -> activity.getString(R.string.bankMessage35)
            "36" -> activity.getString(R.string.bankMessage36)
            "37" -> activity.getString(R.string.bankMessage37)
            "38" -> activity.getString(R.string.bankMessage38)
            "39" -> activity.getString(R.string.bankMessage39)
            "41" -> activity.getString(R.string.bankMessage41)
            "43" -> activity.getString(R.string.bankMessage43)
            "51" -> activity.getString(R.string.bankMessage51)
            "54" -> activity.getString(R.string.bankMessage54)
            "55" -> activity.getString(R.string.bankMessage55)
            "56" -> activity.getString(R.string.bankMessage56)
            "57" -> activity.getString(R.string.bankMessage57)
            "58" -> activity.getString(R.string.bankMessage58)
            "61" -> activity.getString(R.string.bankMessage61)
            "62" -> activity.getString(R.string.bankMessage62)
            "65" -> activity.getString(R.string.bankMessage65)
            "68" -> activity.getString(R.string.bankMessage68)
            "75" -> activity.getString(R.string.bankMessage75)
            "76" -> activity.getString(R.string.bankMessage76)
            "77" -> activity.getString(R.string.bankMessage77)
            "78" -> activity.getString(R.string.bankMessage78)
            "79" -> activity.getString(R.string.bankMessage79)
            "80" -> activity.getString(R.string.bankMessage80)
            "81" -> activity.getString(R.string.bankMessage81)
            "82" -> activity.getString(R.string.bankMessage82)
            "83" -> activity.getString(R.string.bankMessage83)
            "84" -> activity.getString(R.string.bankMessage84)
            "85" -> activity.getString(R.string.bankMessage85)
            "86" -> activity.getString(R.string.bankMessage86)
            "87" -> activity.getString(R.string.bankMessage87)
            "88" -> activity.getString(R.string.bankMessage88)
            "89" -> activity.getString(R.string.bankMessage89)
            "90" -> activity.getString(R.string.bankMessage90)
            "91" -> activity.getString(R.string.bankMessage91)
            "92" -> activity.getString(R.string.bankMessage92)
            "94" -> activity.getString(R.string.bankMessage94)
            "96" -> activity.getString(R.string.bankMessage96)
            "N0" -> activity.getString(R.string.bankMessageN0)
            "N1" -> activity.getString(R.string.bankMessageN1)
            "N2" -> activity.getString(R.string.bankMessageN2)
            "N3" -> activity.getString(R.string.bankMessageN3)
            "N4" -> activity.getString(R.string.bankMessageN4)
            "N5" -> activity.getString(R.string.bankMessageN5)
            "N6" -> activity.getString(R.string.bankMessageN6)
            "N7" -> activity.getString(R.string.bankMessageN7)
            "N8" -> activity.getString(R.string.bankMessageN8)
            "N9" -> activity.getString(R.string.bankMessageN9)
            "O0" -> activity.getString(R.string.bankMessageO0)
            "O1" -> activity.getString(R.string.bankMessageO1)
            "O2" -> activity.getString(R.string.bankMessageO2)
            "O3" -> activity.getString(R.string.bankMessageO3)
            "O4" -> activity.getString(R.string.bankMessageO4)
            "O6" -> activity.getString(R.string.bankMessageO6)
            "O7" -> activity.getString(R.string.bankMessageO7)
            "O8" -> activity.getString(R.string.bankMessageO8)
            "O9" -> activity.getString(R.string.bankMessageO9)
            "P0" -> activity.getString(R.string.bankMessageP0)
            "P1" -> activity.getString(R.string.bankMessageP1)
            "P2" -> activity.getString(R.string.bankMessageP2)
            "P3" -> activity.getString(R.string.bankMessageP3)
            "P4" -> activity.getString(R.string.bankMessageP4)
            "OS" -> activity.getString(R.string.bankMessageOS)
            "P6" -> activity.getString(R.string.bankMessageP6)
            "P7" -> activity.getString(R.string.bankMessageP7)
            "P8" -> activity.getString(R.string.bankMessageP8)
            "P9" -> activity.getString(R.string.bankMessageP9)
            "Q0" -> activity.getString(R.string.bankMessageQ0)
            "Q1" -> activity.getString(R.string.bankMessageQ1)
            "Q2" -> activity.getString(R.string.bankMessageQ2)
            "Q3" -> activity.getString(R.string.bankMessageQ3)
            "Q4" -> activity.getString(R.string.bankMessageQ4)
            "PS" -> activity.getString(R.string.bankMessagePS)
            "Q5" -> activity.getString(R.string.bankMessageQ5)
            "Q6" -> activity.getString(R.string.bankMessageQ6)
            "Q7" -> activity.getString(R.string.bankMessageQ7)
            "Q8" -> activity.getString(R.string.bankMessageQ8)
            "Q9" -> activity.getString(R.string.bankMessageQ9)
            "R0" -> activity.getString(R.string.bankMessageR0)
            "R1" -> activity.getString(R.string.bankMessageR1)
            "R2" -> activity.getString(R.string.bankMessageR2)
            "R3" -> activity.getString(R.string.bankMessageR3)
            "R4" -> activity.getString(R.string.bankMessageR4)
            "R5" -> activity.getString(R.string.bankMessageR5)
            "R6" -> activity.getString(R.string.bankMessageR6)
            "R7" -> activity.getString(R.string.bankMessageR7)
            "R8" -> activity.getString(R.string.bankMessageR8)
            "S4" -> activity.getString(R.string.bankMessageS4)
            "S5" -> activity.getString(R.string.bankMessageS5)
            "S6" -> activity.getString(R.string.bankMessageS6)
            "S7" -> activity.getString(R.string.bankMessageS7)
            "S8" -> activity.getString(R.string.bankMessageS8)
            "S9" -> activity.getString(R.string.bankMessageS9)
            "T1" -> activity.getString(R.string.bankMessageT1)
            "T2" -> activity.getString(R.string.bankMessageT2)
            "T3" -> activity.getString(R.string.bankMessageT3)
            "T4" -> activity.getString(R.string.bankMessageT4)
            "T5" -> activity.getString(R.string.bankMessageT5)
            "T6" -> activity.getString(R.string.bankMessageT6)
            "T7" -> activity.getString(R.string.bankMessageT7)
            "T8" -> activity.getString(R.string.bankMessageT8)
            else -> ""
        }
    }

    /**
     * Only errors 1000, 10012, 10011 and 10001 trigger the payment update, after the loading
     * dialog is shown; any other code finishes the activity at once.
     */
    internal fun setPinpadEvent() {
        if (errorCode == WposErrorCode.ERR_CONTACTLESS_LIMIT_EXCEEDED ||
            errorCode == WposErrorCode.ERR_USE_IC_INTERFACE ||
            errorCode == WposErrorCode.ERR_WAIT_TIMEOUT ||
            errorCode == WposErrorCode.ERR_TRX_DECLINED) {
            showLoading()
            updatePaymentTpv()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Re-reads config and user inside the coroutine rather than reusing isPinpadEnable, and sends
     * nothing when the flag is not true. Missing user data goes out as an empty jwt and -1 ids.
     * The status is always CANCEL_TERMINAL with a null transaction id, and that same null is
     * handed to paymentUpdateListener.
     */
    internal fun updatePaymentTpv() {
        lifecycleScope.launch {
            val storeConfig = storeConfigRepository.getStoreConfig()
            val storeUser = storeUserRepository.getStoreUser()
            if (storeConfig?.isPinpadEnable == true) {
                val reference: String = externalId
                val transactionId: String? = null
                val status: String = TpvStatus.CANCEL_TERMINAL.name
                TpvServiceImpl.INSTANCE.updatePayment(
                    storeUser?.jwt ?: "",
                    storeUser?.storeId ?: -1L,
                    storeUser?.storeBranchId ?: -1L,
                    reference,
                    UpdatePaymentRequest(status, transactionId),
                    ResultTransactionFragmentUpdatePaymentListener(this@ResultTransactionFragment, storeUser, transactionId)
                )
            }
        }
    }

    /**
     * Builds the webhook payload from the supplied store data plus this fragment's getPinpadError
     * result. Null transactionId and createdAt become empty strings, while webhookUrl, terminalId
     * and reference pass through as given.
     */
    internal fun webhook(
        storeId: Long,
        storeBranchId: Long,
        webhookUrl: String?,
        terminalId: String?,
        reference: String?,
        transactionId: String?,
        createdAt: String?
    ) {

        val webhookRequest = WebhookRequest(
            storeId,
            storeBranchId,
            terminalId,
            reference,
            transactionId ?: "",
            createdAt ?: "",
            getPinpadError()
        )

        WebhookServiceImpl.INSTANCE.webhook(
            webhookUrl,
            webhookRequest,
            ResultTransactionFragmentWebhookListener(this@ResultTransactionFragment)
        )
    }

    /**
     * The dialog cannot be dismissed by the user, so it stays up until dismissLoading is called.
     * Its message is reset on every call.
     */
    internal fun showLoading() {
        if (loadingDialog == null) {
            loadingDialog = ProgressDialog(context)
        }
        loadingDialog?.setCancelable(false)
        loadingDialog?.setMessage(requireContext().getString(R.string.updatePayment))
        loadingDialog?.show()
    }

    /**
     * Dismisses only a showing dialog and keeps the instance for reuse, so calling it twice or
     * before showLoading does nothing.
     */
    internal fun dismissLoading() {
        loadingDialog?.let { dialog ->
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Checks run top to bottom and the first match wins, returning an enum name. APPROVED with 0
     * gives null; ONLINE_DECLINED with 0 gives TRANSACTION_REJECTED; APPROVED with 10011 gives
     * TIME_OUT; error 1000 under any result gives UNKNOWN.
     */
    internal fun getPinpadError(): String? {
        return when {
            // Transacción aprobada sin código de error
            trxResult == TransactionResult.APPROVED.value && errorCode == 0 -> null

            // Transacción rechazada sin código de error
            (trxResult == TransactionResult.ONLINE_DECLINED.value ||
             trxResult == TransactionResult.OFFLINE_DECLINED.value) &&
             errorCode == 0 ->
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name

            errorCode == WposErrorCode.ERR_WAIT_TIMEOUT ->
                TransactionEnablerFailureReason.TIME_OUT.name

            errorCode == WposErrorCode.ERR_OPERATION_IN_PROGRESS ->
                TransactionEnablerFailureReason.OPERATION_IN_PROGRESS.name

            errorCode == WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST ->
                TransactionEnablerFailureReason.TIMEOUT_TO_HOST.name

            errorCode == WposErrorCode.ERR_TRX_DECLINED ||
            errorCode == WposErrorCode.ERR_TRX_VALES_NOT_ALLOWED ->
                TransactionEnablerFailureReason.TRANSACTION_REJECTED.name

            // Otros casos no contemplados
            else ->
                TransactionEnablerFailureReason.UNKNOWN.name
        }
    }

    /**
     * Attaches the caller's bundle unchanged. onCreate reads param1 to param6,
     * "transactionResponse" and "arg.integrator.type" from it, and the click paths pass the same
     * bundle on.
     */
    companion object {
        @JvmStatic
        fun newInstance(args: Bundle) =
            ResultTransactionFragment().apply {
                arguments = args
            }
    }
}
