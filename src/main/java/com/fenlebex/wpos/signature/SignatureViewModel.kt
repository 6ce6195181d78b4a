/*
 * Turns signature-screen intents into calls on the shared transactions service, and turns the
 * service callbacks into screen state. onEvent starts either a voucher fetch or a signature
 * upload. Each listener posts an Lce result into resultIntent, and viewState maps every posted
 * result through resultIntent(), which folds it into currentState and returns the new value. The
 * sequence is: event, asynchronous callback, post, then state reduction on the main thread while
 * viewState is observed.
 */
package com.fenlebex.wpos.signature

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.repository.servicies.transactions.TransactionsServiceImpl
import com.fenlebex.wpos.mvi.Lce
import okhttp3.MultipartBody
import retrofit2.Response

class SignatureViewModel: ViewModel() {

    /**
     * Holds the last reduced state. Each result builds on it with copy, so fields a branch does
     * not touch, such as transactionResponse after a signature upload, carry over between results.
     */
    private var currentState = SignatureViewState()
    private val resultIntent = MutableLiveData<Lce<SignatureResultIntent>>()
    /**
     * map runs its function only while viewState has an active observer, and a new observer
     * receives the latest mapped state.
     */
    val viewState: LiveData<SignatureViewState> =
        resultIntent.map {
            resultIntent(it)
        }

    fun onEvent(intent: SignatureIntent) {
        // Only voucher and signature intents start work; any other intent, including NoIntent, is
        // ignored.
        when(intent){
            is SignatureIntent.GetVoucherData -> {
                getVoucher(intent.storeBranchId, intent.storeId, intent.transactionId, intent.token)
            }

            is SignatureIntent.SendSignature -> {
                sendSignatureImage(
                    intent.storeBranchId,
                    intent.storeId,
                    intent.transactionId,
                    intent.token.orEmpty(),
                    intent.digitalSignature)
            }

            else -> {}
        }
    }

    /**
     * Every branch sets nextIntent to NoIntent and chooses one effect, which stays in the state
     * until the next result replaces it. For example, Content(SuccessGetVoucherDataResultIntent)
     * gives isLoading false, the response as transactionResponse, and SuccessVoucher.
     */
    private fun resultIntent(resultIntent: Lce<SignatureResultIntent>): SignatureViewState {
        currentState = when (resultIntent) {
            is Lce.Loading -> {
                // Keeps any voucher data already loaded and only raises the loading flag.
                currentState.copy(
                    dataBinding = currentState.dataBinding.copy(isLoading = true),
                    nextIntent = SignatureIntent.NoIntent,
                    effect = SignatureEffect.DoNotEffect
                )
            }
            is Lce.Content -> {
                when (resultIntent.packet) {
                    is SignatureResultIntent.SuccessGetVoucherDataResultIntent -> {
                        currentState.copy(
                            dataBinding = currentState.dataBinding.copy(isLoading = false, transactionResponse = resultIntent.packet.response),
                            nextIntent = SignatureIntent.NoIntent,
                            effect = SignatureEffect.SuccessVoucher
                        )
                    }
                    is SignatureResultIntent.SuccessSendSignatureResultIntent -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.SuccessSignature
                    )
                    else -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.DoNotEffect
                    )
                }
            }
            is Lce.Error -> {
                when (resultIntent.packet) {
                    is SignatureResultIntent.ErrorVoucher -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.ErrorVoucher
                    )
                    is SignatureResultIntent.ErrorSendSignature -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.ErrorSignature
                    )
                    else -> currentState.copy(
                        dataBinding = currentState.dataBinding.copy(isLoading = false),
                        nextIntent = SignatureIntent.NoIntent,
                        effect = SignatureEffect.DoNotEffect
                    )
                }
            }
        }
        return currentState
    }

    private fun getVoucher(
        storeBranchId: String,
        storeId: Long,
        codeTransaction: String,
        token: String
    ) {
        val transactionsService = TransactionsServiceImpl.INSTANCE
        // storeBranchId arrives as a String and is converted here, so a non-numeric value throws
        // NumberFormatException before any request starts. This call takes the token first, unlike
        // sendSignatureImage.
        transactionsService.getVoucher(token, storeId, storeBranchId.toLong(), codeTransaction, object : TransactionsService.TransactionsGetVoucherServiceListener {
            override fun onError(error: ErrorResponse) {
                Log.e("OnErrorVoucher", "\n${error.message}\n${error.exception}")
                // postValue may be called from whichever thread runs the listener; values posted
                // before the main thread handles them collapse into the last one.
                resultIntent.postValue(Lce.Error(SignatureResultIntent.ErrorVoucher))
            }

            override fun onFailure(t: Throwable) {
                Log.e("onFailure", "\n message: ${t.message}\n t: $t")
                // Error responses and transport failures both end as ErrorVoucher, so the screen
                // cannot tell them apart.
                resultIntent.postValue(Lce.Error(SignatureResultIntent.ErrorVoucher))
            }

            override fun onSuccess(response: Response<Message<TransactionResponse>>) {
                // A missing body or missing data yields a null transactionResponse rather than an error.
                resultIntent.postValue(Lce.Content(SignatureResultIntent.SuccessGetVoucherDataResultIntent(response.body()?.data)))
            }
        })
    }

    private fun sendSignatureImage(storeBranchId: Long, storeId: Long , codeTransaction: String, token: String, image: MultipartBody.Part) {
        val transactionsService = TransactionsServiceImpl.INSTANCE
        // The same flow as getVoucher, except that the ids come before the token in this service
        // call.
        transactionsService.sendSignatureImage(storeBranchId, storeId, codeTransaction, token, image, object : TransactionsService.SendSignatureImageServiceListener{
            override fun onError(error: ErrorResponse) {
                Log.e("OnErrorVoucher", "\n${error.message}\n${error.exception}")
                resultIntent.postValue(Lce.Error(SignatureResultIntent.ErrorSendSignature))
            }

            override fun onFailure(t: Throwable) {
                Log.e("onFailure", "\n message: ${t.message}\n t: $t")
                resultIntent.postValue(Lce.Error(SignatureResultIntent.ErrorSendSignature))
            }

            override fun onSuccess(response: Response<Message<String>>) {
                Log.e("onSuccess", "send signature response $response")
                // The response body is not read; every success callback reports
                // SuccessSendSignatureResultIntent.
                resultIntent.postValue(Lce.Content(SignatureResultIntent.SuccessSendSignatureResultIntent))
            }

        })
    }
}
