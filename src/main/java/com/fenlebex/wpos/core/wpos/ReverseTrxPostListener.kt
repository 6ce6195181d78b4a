/*
 * Receives the outcome of a reversal post and maps it to a result state for the magnetic stripe
 * listener. deleteReverseTrx runs first when the host answered, so the stored reversal is cleared
 * whether the post succeeded or was rejected; it is kept when the post failed. Apart from connection failures, which report no
 * internet, every path reports ShowErrorTrxResult, with code and message chosen by reverseType.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.ReverseType
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.servicies.transactions.TransactionsService
import com.fenlebex.wpos.transaction.WposErrorCode
import com.fenlebex.wpos6.model.TransactionResult
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response

/**
 * Handles the reversal post response: the stored reversal is deleted once the host answers, then an error result
 * is reported according to [reverseType].
 */
class ReverseTrxPostListener(
    private val magneticStripeWork: MagneticStripeWork,
    private val reverseType: ReverseType,
    private val listener: MagneticStripeWork.MagneticStripeWorkListener,
) : TransactionsService.TransactionsPostServiceListener {
    /**
     * A rejected reversal still ends in an error screen; the host's ErrorResponse is not
     * inspected.
     */
    override fun onError(error: ErrorResponse) {
        magneticStripeWork.deleteReverseTrx()
        // TIMEOUT_TO_HOST maps to 10016 with OPERATION_IN_PROGRESS; any other type maps to 10015
        // with OPERATION_IN_PROGRESS_CONTACTLESS.
        if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
            listener.magneticStripeResult(
                MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                    WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                    TransactionResult.OPERATION_IN_PROGRESS.value,
                ),
            )
        } else {
            listener.magneticStripeResult(
                MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                    WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                    TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value,
                ),
            )
        }
    }

    /**
     * Network exceptions are split from other throwables: only unknown-host and connect failures
     * map to NoInternetResult.
     */
    override fun onFailure(t: Throwable) {
        // No answer reached the host, so the stored reversal is kept.
        when (t) {
            is UnknownHostException, is ConnectException -> {
                // Only this branch posts its result through a new Main-dispatcher coroutine; the
                // other branches call the listener on the current thread.
                CoroutineScope(Dispatchers.Main).launch {
                    listener.magneticStripeResult(
                        MagneticStripeWork.MagneticStripeResultState.TransactionResultState.NoInternetResult,
                    )
                }
            }

            else -> {
                // Other throwables fall back to the same type-based codes as onError.
                if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
                    listener.magneticStripeResult(
                        MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                            WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                            TransactionResult.OPERATION_IN_PROGRESS.value,
                        ),
                    )
                } else {
                    listener.magneticStripeResult(
                        MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                            WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                            TransactionResult.OPERATION_IN_PROGRESS_CONTACTLESS.value,
                        ),
                    )
                }
            }
        }
    }

    /**
     * Even a completed reversal reports ShowErrorTrxResult; the response body is not read.
     */
    override fun onSuccess(response: Response<Message<TransactionResponse>>) {
        magneticStripeWork.deleteReverseTrx()
        if (reverseType == ReverseType.TIMEOUT_TO_HOST) {
            listener.magneticStripeResult(
                MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                    WposErrorCode.ERR_TIME_OUT_HOST_TO_HOST,
                    TransactionResult.OPERATION_IN_PROGRESS.value,
                ),
            )
        } else {
            // Unlike onError and onFailure, a non-timeout success reports UNSUCCESSFUL_OPERATION
            // rather than the contactless in-progress message.
            listener.magneticStripeResult(
                MagneticStripeWork.MagneticStripeResultState.TransactionResultState.ShowErrorTrxResult(
                    WposErrorCode.ERR_OPERATION_IN_PROGRESS_CONTACTLESS,
                    TransactionResult.UNSUCCESSFUL_OPERATION.value,
                ),
            )
        }
    }
}
