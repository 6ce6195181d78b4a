/*
 * Cancels (refunds) a payment made through a payment link. Api holds the HTTP path.
 */
package com.fenlebex.repository.servicies.paymentlinks

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.TransactionResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Callers give the raw JWT and the store, branch and link ids, and the implementation answers
 * later through the listener, so the method itself returns nothing.
 */
interface PaymentLinksService {

    fun cancelPaymentLinksRefound(
        jwt: String,
        storeId: Long,
        storeBranchId: Long,
        paymentLinksId: String,
        listener: CancelPaymentLinksRefoundListener
    )

    /**
     * CancellationsViewModel treats onSuccess as a cancellation result whose data may be null,
     * onError as a failed cancellation and onFailure as a lost network.
     */
    interface CancelPaymentLinksRefoundListener {
        fun onSuccess(response: Response<Message<TransactionResponse?>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    interface Api {
        /**
         * This is a POST with no body: the three ids only fill the path segments, and jwt becomes
         * the Authorization header.
         */
        @POST("stores/{storeId}/branches/{storeBranchId}/payment-links/{paymentLinksId}/refund")
        fun cancelPaymentLinksRefound(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Long,
            @Path("storeBranchId") storeBranchId: Long,
            @Path("paymentLinksId") paymentLinksId: String
        ): Call<Message<TransactionResponse?>>
    }
}
