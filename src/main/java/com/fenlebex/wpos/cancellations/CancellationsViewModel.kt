/*
 * Runs the cancellation for CancellationsFragment. OnViewCreated yields a state that starts the
 * Lottie lead-in and asks for CancellationRequest; that request goes to the payment-links service
 * for a LINK and posts a "Credit" financial transaction otherwise. Each service callback posts an
 * Lce result, and viewState maps it into the next intent: FinishCancelTransaction or NoConection.
 */
package com.fenlebex.wpos.cancellations

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.map
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.paymentlinks.PaymentLinksService
import com.fenlebex.repository.servicies.paymentlinks.PaymentLinksServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos.R
import com.fenlebex.wpos.cancellation.TransStatusEnum
import com.fenlebex.wpos.cancellations.CancellationsFragment.FenlebexCancelationType
import com.fenlebex.wpos.io.StoreConfig
import com.fenlebex.wpos.mvi.Lce
import retrofit2.Response

/**
 * transactionId is the payment link id when cancelationType is LINK, and the transaction to credit
 * otherwise. paymentMethod and terminalId are used only on the transaction path.
 */
class CancellationsViewModel(
    application: Application,
    private val paymentMethod: Int?,
    private val terminalId: String,
    private val transactionId: String,
    private val cancelationType: FenlebexCancelationType,
    private val storeConfig: StoreConfig
) : AndroidViewModel(application) {

    /**
     * Carries dataBinding from one state to the next; resultIntent changes only its isLoading
     * flag.
     */
    private var currentState = CancellationsViewState()
    /**
     * onIntent sets this with value, while the service callbacks use postValue, which may be
     * called from any thread.
     */
    private val _resultIntent = MutableLiveData<Lce<CancellationsResultIntent>>()
    /**
     * The map runs resultIntent on the main thread for each new result, but only while viewState
     * has an active observer, so currentState advances only while the view observes.
     */
    val viewState: LiveData<CancellationsViewState> = _resultIntent.map { resultIntent(it) }

    /**
     * Only OnViewCreated and CancellationRequest start work; any other intent, such as
     * FinishCancelTransaction, falls through to the empty else.
     */
    fun onIntent(intent: CancellationsIntent) {
        when (intent) {
            is CancellationsIntent.OnViewCreated ->
                _resultIntent.value = Lce.Content(CancellationsResultIntent.ConfigViewResultIntent)
            is CancellationsIntent.CancellationRequest -> {
                // Loading goes out first, so the view shows isLoading true with NoIntent before
                // the network call answers.
                _resultIntent.value = Lce.Loading()
                if (cancelationType == FenlebexCancelationType.LINK) cancelLink() else cancelTransaction()
            }
            else -> {}
        }
    }

    /**
     * Worked cases: Loading gives isLoading true and NoIntent, and Content(ConfigViewResultIntent)
     * gives CancellationRequest with InitLottieAnimationEffect.
     * Content(SuccessCancelTransaction(true, tx)) gives FinishCancelTransaction(true, tx), and
     * Error(NoConection(msg)) gives NoConection(msg). Error packets map exactly like Content ones,
     * with isLoading false for both.
     */
    private fun resultIntent(result: Lce<CancellationsResultIntent>): CancellationsViewState {
        val packet = when (result) {
            is Lce.Loading -> null
            is Lce.Content -> result.packet
            is Lce.Error -> result.packet
        }
        currentState = CancellationsViewState(
            dataBinding = currentState.dataBinding.copy(isLoading = result is Lce.Loading),
            nextIntent = when (packet) {
                is CancellationsResultIntent.ConfigViewResultIntent -> CancellationsIntent.CancellationRequest
                is CancellationsResultIntent.SuccessCancelTransaction ->
                    CancellationsIntent.FinishCancelTransaction(packet.successTransaction, packet.transaction)
                is CancellationsResultIntent.NoConection -> CancellationsIntent.NoConection(packet.message)
                null -> CancellationsIntent.NoIntent
            },
            cancellationsEffect = if (packet is CancellationsResultIntent.ConfigViewResultIntent)
                CancellationsEffect.InitLottieAnimationEffect else CancellationsEffect.DoNothingEffect
        )
        return currentState
    }

    // C, NC and A count as a completed cancellation, as in SimpleCancellationFragment.
    private fun postResponse(transaction: TransactionResponse?) {
        // A null body, data or inner transaction leaves status null, so success is false but the
        // result still posts as Content, not Error.
        val status = transaction?.transaction?.transStatus
        val success = status == TransStatusEnum.C.value || status == TransStatusEnum.NC.value ||
                status == TransStatusEnum.A.value
        _resultIntent.postValue(Lce.Content(CancellationsResultIntent.SuccessCancelTransaction(success, transaction)))
    }

    /**
     * A backend error still ends in FinishCancelTransaction, with success false and no
     * transaction, because resultIntent maps Error packets like Content ones.
     */
    private fun postError() =
        _resultIntent.postValue(Lce.Error(CancellationsResultIntent.SuccessCancelTransaction(false, null)))

    /**
     * A failed call (onFailure) becomes NoConection, carrying the no_network_error string from
     * resources.
     */
    private fun postNoConnection() = _resultIntent.postValue(
        Lce.Error(CancellationsResultIntent.NoConection(getApplication<Application>().getString(R.string.no_network_error)))
    )

    private fun cancelLink() {
        // transactionId is sent as the payment link id, and storeConfig supplies the token and
        // both ids.
        PaymentLinksServiceImpl.INSTANCE.cancelPaymentLinksRefound(
            storeConfig.jwt, storeConfig.storeId, storeConfig.storeBranchId, transactionId,
            object : PaymentLinksService.CancelPaymentLinksRefoundListener {
                override fun onSuccess(response: Response<Message<TransactionResponse?>>) = postResponse(response.body()?.data)
                override fun onError(error: ErrorResponse) = postError()
                override fun onFailure(t: Throwable) = postNoConnection()
            })
    }

    private fun cancelTransaction() {
        // Fourteen positional arguments whose order must match FinancialTransaction's constructor.
        // Only the second ("Credit"), third (transactionId), eighth (paymentMethod), ninth (false)
        // and eleventh (terminalId) are set; the rest are null.
        val financialTransaction = FinancialTransaction(
            null, "Credit", transactionId, null, null, null, null, paymentMethod, false, null, terminalId, null, null, null
        )
        // The store and branch ids are converted with toInt because postFinancialTransaction takes
        // Int ids.
        TransactionsServiceImpl.INSTANCE.postFinancialTransaction(
            storeConfig.jwt, storeConfig.storeId.toInt(), storeConfig.storeBranchId.toInt(), terminalId, financialTransaction,
            object : TransactionsService.TransactionsPostServiceListener {
                override fun onSuccess(response: Response<Message<TransactionResponse>>) = postResponse(response.body()?.data)
                override fun onError(error: ErrorResponse) = postError()
                override fun onFailure(t: Throwable) = postNoConnection()
            })
    }

    // pendingSignature and transType are taken as CancellationsFragment passes them; the request does not use them.
    companion object {
        /**
         * UNCHECKED_CAST covers the cast to T in create, and UNUSED_PARAMETER covers the two
         * parameters the body never reads.
         */
        @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
        fun FACTORY(
            application: Application,
            paymentMethod: Int?,
            pendingSignature: Boolean?,
            terminalId: String,
            transType: String,
            transactionId: String,
            cancelationType: FenlebexCancelationType,
            storeConfig: StoreConfig
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // modelClass is never checked: each call builds a fresh CancellationsViewModel from
            // the captured arguments and casts it to T.
            override fun <T : ViewModel> create(modelClass: Class<T>): T = CancellationsViewModel(
                application, paymentMethod, terminalId, transactionId, cancelationType, storeConfig
            ) as T
        }
    }
}
