/*
 * Runs the cancellation of one transaction as soon as its view exists and shows the outcome with a
 * Lottie animation segment and message views. newInstance packs the arguments, onCreate reads them
 * back, and onViewCreated caches session values from the view model. It then subscribes to
 * viewState before sending the Cancellation intent, so the observer is in place when the result
 * arrives. A success effect goes to onSuccessFinancialTransaction, which either hands the response
 * back to the host activity through setResult or plays the failure segment and finishes. An error
 * effect goes to onCancellationFail.
 */
package com.fenlebex.wpos.cancellation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.databinding.FragmentSimpleCancellationBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint
class SimpleCancellationFragment : Hilt_SimpleCancellationFragment() {

    companion object {
        /**
         * Result code the host activity receives when the user confirms a completed cancellation;
         * the intent carries the response under the "transactionResponse" extra.
         */
        const val RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS = 4562

        private const val ARG_TRANSACTION_ID = "ARG_TRANSACTION_ID"
        private const val ARG_TERMINAL_ID = "ARG_TERMINAL_ID"
        private const val FROM_PAYMENT_LINKS = "FROM_PAYMENT_LINKS"

        /**
         * Stores the three values under the private keys below, and onCreate reads them back with
         * the same keys.
         */
        fun newInstance(
            context: Context,
            transactionId: String,
            terminalId: String,
            fromPaymentLinks: Boolean
        ): SimpleCancellationFragment {
            val fragment = SimpleCancellationFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_TRANSACTION_ID, transactionId)
                putString(ARG_TERMINAL_ID, terminalId)
                putBoolean(FROM_PAYMENT_LINKS, fromPaymentLinks)
            }
            return fragment
        }
    }

    /**
     * Filled in onCreate; if a string argument is absent it falls back to an empty string.
     */
    private var transactionId: String = ""
    private var fromPaymentLinks: Boolean = false
    /**
     * Assigned only inside the arguments block in onCreate, so it is initialized only when
     * arguments were set.
     */
    private lateinit var terminalId: String
    lateinit var viewBinding: FragmentSimpleCancellationBinding
    private val viewModel: SimpleCancellationViewModel by viewModels()
    /**
     * These three are assigned in onViewCreated from the view model before the cancellation intent
     * is sent.
     */
    private var token: String? = null
    private var storeId: String? = null
    private var storeBranchId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            transactionId = it.getString(ARG_TRANSACTION_ID) ?: ""
            fromPaymentLinks = it.getBoolean(FROM_PAYMENT_LINKS)
            terminalId = it.getString(ARG_TERMINAL_ID) ?: ""
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        viewBinding =
            FragmentSimpleCancellationBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        token = viewModel.jwt
        storeId = viewModel.storeId.toString()
        storeBranchId = viewModel.storeBranchId.toString()
        initLottieAnimation()
        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // binding is never touched afterwards; effects other than these two fall through the when
        // and are ignored.
        viewModel.viewState.observe(viewLifecycleOwner) {
            when (val effect = it.effect) {
                is SimpleCancellationEffect.OnSuccessFinancialTransaction -> {
                    onSuccessFinancialTransaction(effect.transaction)
                }

                is SimpleCancellationEffect.OnErrorFinancialTransaction -> {
                    onCancellationFail(effect.error)
                }

                else -> {}
            }
        }
        // Sent after the observer is registered, so the effect produced by this event reaches the
        // handlers above.
        viewModel.onEvent(
            SimpleCancellationIntent.Cancellation(
                transactionId,
                terminalId,
                fromPaymentLinks
            )
        )
    }

    /**
     * Limits playback to frames 0–238, the lead-in. The outcome handlers later move the range to
     * 238–365 for success or into 424–613 for failure.
     */
    private fun initLottieAnimation() {
        viewBinding.lottieTransactionApproved.setMinFrame(0)
        viewBinding.lottieTransactionApproved.setMaxFrame(238)
    }

    private fun onSuccessFinancialTransaction(transaction: TransactionResponse?) {

        if (transaction == null) {
            Log.e(
                "TRANS_ERROR_TAG",
                "SimpleCancelationFragment:onSuccessFinancialTransaction --- transaction es NULLL"
            )
            // With no response nothing confirms the cancellation, so it ends as a failed one.
            onCancellationFail("")
        } else Log.e(
            "TRANS_ERROR_TAG",
            "SimpleCancelationFragment:onSuccessFinancialTransaction --- transaction NOOOOOOOOO es NULLL"
        )
        Log.e(
            "TRANS_ERROR_TAG",
            "SimpleCancelationFragment:onSuccessFinancialTransaction --- trans:" + transaction
        )

        var transStatus: String? = transaction?.transaction?.transStatus
        Log.e(
            "TRANS_ERROR_TAG",
            "SimpleCancelationFragment:onSuccessFinancialTransaction --- transStatus:" + transStatus
        )
        if (transaction != null) {
            Log.e(
                "TRANS_ERROR_TAG",
                "SimpleCancelationFragment:onSuccessFinancialTransaction No es null transaction"
            )
            // Only these three TransStatusEnum values count as a completed cancellation; any other
            // status, including null, falls through to the failure segment below.
            if (transaction.transaction?.transStatus == TransStatusEnum.C.value ||
                transaction.transaction?.transStatus == TransStatusEnum.NC.value ||
                transaction.transaction?.transStatus == TransStatusEnum.A.value
            ) {
                Log.e(
                    "TRANS_ERROR_TAG",
                    "SimpleCancelationFragment:onSuccessFinancialTransaction 1"
                )
                viewBinding.lottieTransactionApproved.setMinFrame(238)
                viewBinding.lottieTransactionApproved.setMaxFrame(365)
                viewBinding.lottieTransactionApproved.loop(false)
                // The 2500 ms delay lets the success frames play before the message and finish
                // button appear; lifecycleScope cancels the wait if the fragment is destroyed
                // first.
                lifecycleScope.launch {
                    delay(2500)
                    CoroutineScope(Dispatchers.Main).launch {
                        viewBinding.txvSuccesCancelationMessage.setVisibility(View.VISIBLE)
                        viewBinding.appCompatTextView2.setVisibility(View.VISIBLE)
                        viewBinding.btnFinishCancelTransaction.setVisibility(View.VISIBLE)
                        viewBinding.btnFinishCancelTransaction.setOnClickListener {
                            val bundle = Bundle()
                            // putSerializable takes a Serializable, so TransactionResponse has to
                            // implement it for this extra to compile.
                            bundle.putSerializable("transactionResponse", transaction)
                            val returnIntent = Intent()
                            returnIntent.putExtras(bundle)
                            requireActivity().setResult(
                                RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS,
                                returnIntent
                            )
                            requireActivity().finish()
                        }

                    }

                }
                Log.e(
                    "TRANS_ERROR_TAG",
                    "SimpleCancelationFragment:onSuccessFinancialTransaction SIIIII es null transaction"
                )
                // Returning here keeps the failure segment below from overriding the success
                // animation.
                return
            }
            Log.e(
                "TRANS_ERROR_TAG",
                "SimpleCancelationFragment:onSuccessFinancialTransaction 2"
            )
            // The range ends at 424–613, the failure segment; no button is shown, and the activity
            // finishes by itself 2500 ms later without a result being set here.
            viewBinding.lottieTransactionApproved.setMinFrame(0)
            viewBinding.lottieTransactionApproved.setMaxFrame(613)
            viewBinding.lottieTransactionApproved.setMinFrame(424)
            viewBinding.lottieTransactionApproved.setMaxFrame(613)
            viewBinding.lottieTransactionApproved.loop(false)
            lifecycleScope.launch {
                delay(2500)
                requireActivity().finish()

            }
        }
        // This point is reached when transaction is null, after onCancellationFail above, and after
        // the failure segment is launched; it only logs.
        Log.e(
            "TRANS_ERROR_TAG",
            "SimpleCancelationFragment:onSuccessFinancialTransaction SIIIII es null transaction"
        )
    }

    /**
     * Shows a fixed message and frames 424–590, and the button finishes the activity without
     * calling setResult, so the host gets its default result rather than
     * RESULT_CODE_SIMPLE_CANCELLATION_SUCCESS.
     */
    private fun onCancellationFail(cancellationFail: String) {
        viewBinding.lottieTransactionApproved.setMaxFrame(590)
        viewBinding.lottieTransactionApproved.setMinFrame(424)
        viewBinding.lottieTransactionApproved.loop(false)
        viewBinding.txvSuccesCancelationMessage.setVisibility(View.VISIBLE)
        viewBinding.txvSuccesCancelationMessage.text = "La transacción no pudo ser cancelada"
        viewBinding.btnFinishCancelTransaction.setVisibility(View.VISIBLE)
        viewBinding.btnFinishCancelTransaction.setOnClickListener {
            requireActivity().finish()
        }
    }
}
