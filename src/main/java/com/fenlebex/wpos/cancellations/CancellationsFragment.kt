/*
 * Hosts the screen that cancels one payment transaction and reports the result to a host listener.
 * The host builds it through newInstance, which packs the transaction details into arguments.
 * onCreate reads them back, loads store settings synchronously and hands both to
 * CancellationsViewModel. The fragment then observes the view model's state, re-sends chained
 * intents, and moves the Lottie animation and finish button as the outcome arrives. Tapping finish
 * passes the stored outcome to the listener.
 */
package com.fenlebex.wpos.cancellations

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.ViewModelProvider

import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.android.repository.database.repository.TerminalConfigRepository
import com.fenlebex.commons.repository.preference.Preference
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.R
import com.fenlebex.wpos.databinding.FragmentCancellationsBinding
import com.fenlebex.wpos.io.StoreConfig

import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.runBlocking

/**
 * Hilt injects the repositories during attach, before onCreate runs, so initStoreConfig can use
 * them.
 */
@AndroidEntryPoint
class CancellationsFragment : Hilt_CancellationsFragment(), CancellationsEvents {

    /**
     * These five fields stay null until onCreate copies them out of the arguments bundle.
     */
    private var paymentMethod: Int? = null
    private var pendingSignature: Boolean? = null
    private var terminalId: String? = null
    private var transType: String? = null
    private var transactionId: String? = null

    private var fenlebexCancelationType: FenlebexCancelationType? = null
    private lateinit var viewModel: CancellationsViewModel
    private lateinit var viewBinding: FragmentCancellationsBinding
    /**
     * Set only by finishTransaction or noConection. wpostFinishCancellation reads it to decide
     * whether the stored response is passed on.
     */
    private var successCancelTransaction = false
    private var transactionResponse: TransactionResponse? = null

    @Inject
    lateinit var storeUserRepository: StoreUserRepository

    @Inject
    lateinit var terminalConfigRepository: TerminalConfigRepository

    /**
     * Stays null until the host calls setResultCancelTransactionListener. While it is null, the
     * finish button does nothing.
     */
    private var listener: ResultCancelTransactionListener? = null
    private lateinit var storeConfig: StoreConfig

    enum class FenlebexCancelationType { LINK, CASH, CARD }

    companion object {

        @JvmStatic
        fun newInstance(
            context: Context,
            paymentMethod: Int,
            pendingSignature: Boolean,
            terminalId: String,
            transType: String,
            transactionId: String,
            fenlebexCancelationType: FenlebexCancelationType
        ) =
            CancellationsFragment().apply {
                // Keys come from string resources, and onCreate reads them back through the same
                // resource ids, so the two sides always match.
                arguments = Bundle().apply {
                    putInt(
                        context.getString(R.string.wpostARG_PAYMENT_METHOD),
                        paymentMethod
                    )
                    putBoolean(
                        context.getString(R.string.wpostARG_PENDING_SIGNATURE),
                        pendingSignature
                    )
                    putString(
                        context.getString(R.string.wpostARG_TERMINAL_ID),
                        terminalId
                    )
                    putString(context.getString(R.string.wpostARG_TRANS_TYPE), transType)
                    putString(
                        context.getString(R.string.wpostARG_TRANSACTION_ID),
                        transactionId
                    )
                    // The enum is stored as a Serializable, so onCreate must read it back with get
                    // and a cast.
                    putSerializable(
                        context.getString(R.string.wpostARG_FENLEBEX_CANCELATION_TYPE),
                        fenlebexCancelationType
                    )
                }

            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initStoreConfig()
        // When arguments are absent, every field stays null and the view model falls back to the
        // defaults below.
        arguments?.let {
            paymentMethod =
                it.getInt(getString(R.string.wpostARG_PAYMENT_METHOD))
            pendingSignature =
                it.getBoolean(getString(R.string.wpostARG_PENDING_SIGNATURE))
            // A missing terminal id becomes an empty string here, unlike transType and
            // transactionId, which stay null until the factory call.
            terminalId = it.getString(getString(R.string.wpostARG_TERMINAL_ID)) ?: ""
            transType = it.getString(getString(R.string.wpostARG_TRANS_TYPE))
            transactionId = it.getString(getString(R.string.wpostARG_TRANSACTION_ID))
            // The cast is non-nullable, so the argument must be present. newInstance always stores
            // one.
            fenlebexCancelationType =
                it.get(getString(R.string.wpostARG_FENLEBEX_CANCELATION_TYPE)) as FenlebexCancelationType
        }

        // The view model is keyed to this fragment, so it survives configuration changes. The
        // factory arguments are only used on first creation.
        viewModel = ViewModelProvider(
            this,
            CancellationsViewModel.FACTORY(
                requireActivity().application,
                paymentMethod,
                pendingSignature,
                terminalId ?: "",
                transType ?: "",
                transactionId ?: "",
                fenlebexCancelationType ?: FenlebexCancelationType.LINK,
                storeConfig
            )
        )[CancellationsViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        viewBinding = FragmentCancellationsBinding.inflate(inflater, container, false)
        viewBinding.viewEvents = this
        viewBinding.viewModel = viewModel
        viewBinding.lifecycleOwner = this
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered before OnViewCreated is sent, so any state that intent produces
        // is delivered. A view model kept across a recreation already has a state and its request.
        subscribeObservers()
        if (viewModel.viewState.value == null) viewModel.onIntent(CancellationsIntent.OnViewCreated)
    }

    private fun subscribeObservers() {
        viewModel.viewState.observe(viewLifecycleOwner) { state ->
            when (state.nextIntent) {
                is CancellationsIntent.CancellationRequest -> state.nextIntent?.let {
                    viewModel.onIntent(
                        it
                    )
                }
                is CancellationsIntent.FinishCancelTransaction -> finishTransaction(
                    state.nextIntent.successTransaction,
                    state.nextIntent.transaction
                )
                is CancellationsIntent.NoConection -> noConection(state.nextIntent.message)
                else -> {}
            }

            // Checked on every emission, independent of nextIntent, so one state can carry both an
            // intent and an effect.
            when (state.cancellationsEffect) {
                is CancellationsEffect.InitLottieAnimationEffect -> initLottieAnimation()
                else -> {}
            }
        }
    }

    private fun finishTransaction(
        successTransaction: Boolean,
        transaction: TransactionResponse?
    ) {
        // The response is kept even on failure, but wpostFinishCancellation only forwards it when
        // successCancelTransaction is true.
        transactionResponse = transaction
        viewBinding.btnFinishCancelTransaction.visibility = View.VISIBLE
        if (successTransaction) {
            viewBinding.txvSuccesCancelationMessage.visibility = View.VISIBLE
            // Success limits playback to frames 238 to 365, continuing from where the 0 to 238
            // range of initLottieAnimation ends.
            viewBinding.lottieTransactionApproved.setMinFrame(238)
            viewBinding.lottieTransactionApproved.setMaxFrame(365)
            successCancelTransaction = true
        } else {
            Toast.makeText(
                requireContext(),
                getString(R.string.errorOperation),
                Toast.LENGTH_SHORT
            )
                .show()
            viewBinding.lottieTransactionApproved.setMinFrame(0)
            viewBinding.lottieTransactionApproved.setMaxFrame(613)
            viewBinding.lottieTransactionApproved.setMinFrame(424)
            viewBinding.lottieTransactionApproved.setMaxFrame(613)
            successCancelTransaction = false
        }
    }

    /**
     * Handles the same outcome as a failed cancellation, but shows the view model's message for
     * longer, and it never touches transactionResponse.
     */
    private fun noConection(message: String) {
        viewBinding.btnFinishCancelTransaction.visibility = View.VISIBLE
        Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
        viewBinding.lottieTransactionApproved.setMinFrame(0)
        viewBinding.lottieTransactionApproved.setMaxFrame(613)
        viewBinding.lottieTransactionApproved.setMinFrame(424)
        viewBinding.lottieTransactionApproved.setMaxFrame(613)
        successCancelTransaction = false
    }

    /**
     * Limits playback to the opening range, frames 0 to 238, while the request is running.
     */
    private fun initLottieAnimation() {
        viewBinding.lottieTransactionApproved.setMinFrame(0)
        viewBinding.lottieTransactionApproved.setMaxFrame(238)
    }

    /**
     * On success the listener receives true with the saved response. On failure or no connection
     * it receives false with null.
     */
    override fun wpostFinishCancellation(v: View) {
        listener?.let {
            if (successCancelTransaction) listener?.wpostCancelResult(true, transactionResponse)
            else listener?.wpostCancelResult(false, null)
        }
    }

    interface ResultCancelTransactionListener {
        fun wpostCancelResult(
            successTransaction: Boolean,
            transaction: TransactionResponse?
        )
    }

    /**
     * Must be called by the host before the user taps finish, or the result is never delivered.
     */
    fun setResultCancelTransactionListener(listener: ResultCancelTransactionListener) {
        this.listener = listener
    }

    // Loads store and terminal settings synchronously, before the view model is built.
    private fun initStoreConfig() {
        // Blocks the calling thread until the repository reads finish, so storeConfig is always
        // initialized before the factory uses it.
        runBlocking {
            val storeConfigEntity = storeUserRepository.getStoreUser()
            // The -1L ids and empty tokens stand in for a missing stored user, so StoreConfig is
            // always built.
            val storeId = storeConfigEntity?.storeId ?: -1L
            val storeBranchId = storeUserRepository.getStoreUser()?.storeBranchId ?: -1L
            val jwt = storeUserRepository.getStoreUser()?.jwt ?: ""
            val isEnableMsiInAppSetting = terminalConfigRepository.getTerminalConfig()?.isMsiEnable ?: false
            // The terminal id from preferences, not the one passed in the arguments, goes into
            // StoreConfig.
            val tag = Preference.getInstance().terminalId
            val refreshToken = storeUserRepository.getStoreUser()?.refreshToken ?: ""
            storeConfig = StoreConfig(
                storeId,
                storeBranchId,
                tag,
                jwt,
                isEnableMsiInAppSetting,
                refreshToken,
                null,
            )
        }
    }
}
