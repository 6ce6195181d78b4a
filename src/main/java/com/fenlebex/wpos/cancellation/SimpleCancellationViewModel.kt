/*
 * Runs the cancellation of a transaction, either a payment link or a card-present payment, and
 * turns the outcome into view states. The UI sends an intent to onEvent, which picks one of two
 * service calls. Each call's listener posts a Lce result into _resultIntent. viewState is a map
 * over that LiveData, so every posted result passes through resultIntent, which folds it into
 * currentState and returns the new state. Credentials are read once at construction and shared by
 * both requests.
 */
package com.fenlebex.wpos.cancellation

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.fenlebex.android.repository.database.repository.StoreUserRepository
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.paymentlinks.PaymentLinksService
import com.fenlebex.repository.servicies.paymentlinks.PaymentLinksServiceImpl
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos.mvi.Lce
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.runBlocking
import retrofit2.Response

@HiltViewModel
class SimpleCancellationViewModel @Inject constructor(
    val storeUserRepository: StoreUserRepository
) : ViewModel() {

    /**
     * Credentials sent with every cancellation request; they stay fixed for the ViewModel's
     * lifetime because only the first init block sets them.
     */
    val jwt: String
    val storeId: Long
    val storeBranchId: Long

    init {
        // Session data is loaded synchronously so every request below has credentials
        val storeUser = runBlocking { storeUserRepository.getStoreUser() }
        // A missing store user leaves an empty jwt and zero ids, and requests are still sent with
        // these values.
        jwt = storeUser?.jwt ?: ""
        storeId = storeUser?.storeId ?: 0
        storeBranchId = storeUser?.storeBranchId ?: 0
    }

    /**
     * Last state emitted. Each result is copied onto it, so fields a result does not touch carry
     * over, such as the transaction from an earlier success.
     */
    private var currentState: SimpleCancellationViewState = SimpleCancellationViewState()

    /**
     * Only Cancellation triggers work; every other intent is ignored.
     */
    fun onEvent(intent: SimpleCancellationIntent) {
        when (intent) {

            is SimpleCancellationIntent.Cancellation -> {
                cancellation(intent.transactionId, intent.terminalId, intent.fromPaymentLinks)
            }

            else -> {

            }
        }
    }

    /**
     * Service callbacks write this with postValue, so values reach the main thread later and only
     * the last of several quick posts is delivered.
     */
    private val _resultIntent = MutableLiveData<Lce<SimpleCancellationResultIntent>>()

    val viewState: LiveData<SimpleCancellationViewState>


    /**
     * Declared after _resultIntent because init blocks and initializers run in source order;
     * placed earlier, the map would read an uninitialized field.
     */
    init {
        viewState = _resultIntent.map { resultIntent(it) }
    }

    /**
     * Every branch clears nextIntent. Every branch turns off the loading flag except Loading,
     * which turns it on. An effect is set only for a matching success or fail packet. Example:
     * Content(OnCancellationSuccess(t)) gives isLoading false, transaction t and effect
     * OnSuccessFinancialTransaction(t).
     */
    private fun resultIntent(resultIntent: Lce<SimpleCancellationResultIntent>): SimpleCancellationViewState {
        currentState = when (resultIntent) {
            is Lce.Loading -> {
                currentState.copy(
                    dataBinding = currentState.dataBinding.copy(isLoading = true),
                    nextIntent = SimpleCancellationIntent.NoIntent,
                    effect = SimpleCancellationEffect.DoNotEffect
                )
            }

            is Lce.Content -> {
                // A Content carrying any other packet just stops loading, with no effect.
                if (resultIntent.packet is SimpleCancellationResultIntent.OnCancellationSuccess) {
                    val transaction = resultIntent.packet.transaction

                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false, transaction = transaction),
                        nextIntent = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.OnSuccessFinancialTransaction(transaction)
                    )
                } else {
                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.DoNotEffect
                    )
                }
            }

            is Lce.Error -> {
                // Likewise, an Error without OnCancellationFail shows no error effect.
                if (resultIntent.packet is SimpleCancellationResultIntent.OnCancellationFail) {
                    val error = resultIntent.packet.error
                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.OnErrorFinancialTransaction(error)
                    )
                } else {
                    currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SimpleCancellationIntent.NoIntent,
                        effect = SimpleCancellationEffect.DoNotEffect
                    )
                }
            }
        }


        // The returned value and the stored currentState are the same object, so the next result
        // builds on it.
        return currentState
    }

    /**
     * fromPaymentLinks chooses the service; terminalId is used only on the card-present path.
     */
    private fun cancellation(transactionId: String, terminalId: String?, fromPaymentLinks: Boolean) {
        if (fromPaymentLinks) {
            Log.d("ticket_TG", "   Cancelando Link V2...")
            cancelLinkTransaction(transactionId)
        } else {
            Log.d("ticket_TG", "   Cancelando Transacción Tarjeta Presente")
            cancelTransaction(transactionId, terminalId, fromPaymentLinks)
        }
    }

    private fun cancelLinkTransaction(transactionId: String) {
        Log.e("ticket_TG", "**********        EMPEZANDO REQUEST CANCELACION PAGO LINK       **********")
        val service = PaymentLinksServiceImpl.INSTANCE

        service.cancelPaymentLinksRefound(
            jwt = jwt,
            storeId = storeId,
            storeBranchId = storeBranchId,
            paymentLinksId = transactionId,
            object : PaymentLinksService.CancelPaymentLinksRefoundListener {
                override fun onFailure(t: Throwable) {
                    _resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail()))
                }

                // A missing body or missing data yields a success with a null transaction, not an
                // error.
                override fun onSuccess(response: Response<Message<TransactionResponse?>>) {
                    _resultIntent.postValue(
                        Lce.Content(SimpleCancellationResultIntent.OnCancellationSuccess(
                            transaction = response.body()?.data
                        ))
                    )
                }

                override fun onError(error: ErrorResponse) {
                    Log.e("ticket_TG", "onError: ${error.message}")
                    // Both branches post the same message, so a 401 is treated like any other
                    // error here.
                    if (error.statusCode == 401) {
                        _resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail("Ocurrió un error desconocido")))
                    } else {
                        _resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail("Ocurrió un error desconocido")))
                    }
                }
            }
        )
    }

    private fun cancelTransaction(transactionId: String, terminalId: String?, fromPaymentLinks: Boolean) {
        Log.e("ticket_TG", "**********        EMPEZANDO REQUEST CANCELACION TARJETA PRESENTE       **********")

        // Positional arguments to FinancialTransaction: the literal "Credit", the id being
        // cancelled, 1, false and the terminal id; all others are null.
        val financialTransaction = FinancialTransaction(
            null,
            "Credit",
            transactionId,
            null,
            null,
            null,
            null,
            1,
            false,
            null,
            terminalId,
            null,
            null,
            null,
        )

        Log.e("TAG_DAT", "Se enviara para cancelar: ${financialTransaction}")
        val service = TransactionsServiceImpl.INSTANCE

        // The Long ids are narrowed with toInt, which keeps the low 32 bits, and a null terminalId
        // is sent as an empty string.
        service.postFinancialTransaction(jwt, storeId.toInt(), storeBranchId.toInt(), terminalId.orEmpty(), financialTransaction,
            listener = object : TransactionsService.TransactionsPostServiceListener {
                // Transport failures post a fail packet with no message argument, so it takes the
                // default.
                override fun onFailure(t: Throwable) {
                    Log.e("CANCEL_T", "onFailure Transacción normal...")
                    _resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail()))
                }

                override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                    _resultIntent.postValue(
                        Lce.Content(SimpleCancellationResultIntent.OnCancellationSuccess(
                            transaction = response.body()?.data
                        ))
                    )
                }

                // A 401 posts the same fail as any other error.
                override fun onError(error: ErrorResponse) {
                    Log.e("CANCEL_T", "onError Transacción normal...")
                    if (error.statusCode == 401) {
                        Log.e("CANCEL_T", "onError Transacción normal 1")
                        _resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail("Ocurrió un error desconocido")))
                    } else {
                        Log.e("CANCEL_T", "onError Transacción normal 2")
                        _resultIntent.postValue(Lce.Error(SimpleCancellationResultIntent.OnCancellationFail("Ocurrió un error desconocido")))
                    }
                }
            })


    }
}
