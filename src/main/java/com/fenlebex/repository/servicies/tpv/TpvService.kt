/*
 * The backend's TPV call: report the outcome of a payment started by an integrator, found by its
 * reference. Api holds the HTTP path.
 */
package com.fenlebex.repository.servicies.tpv

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.tpv.UpdatePaymentRequest
import com.fenlebex.repository.io.tpv.UpdatePaymentResponse
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Callers give the raw JWT, the ids, the payment reference and the update body, and the
 * implementation reports back through UpdatePaymentListener, so updatePayment returns nothing.
 */
interface TpvService {

    fun updatePayment(
        jwt: String,
        storeId: Long,
        storeBranchId: Long,
        reference: String,
        request: UpdatePaymentRequest,
        listener: UpdatePaymentListener
    )

    /**
     * onSuccess receives the whole Retrofit Response, so callers read the UpdatePaymentResponse
     * through body() and its Message.
     */
    interface UpdatePaymentListener {
        fun onSuccess(response: Response<Message<UpdatePaymentResponse>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    interface Api {
        /**
         * This is a PUT: reference fills the last path segment and the UpdatePaymentRequest is
         * sent as the body.
         */
        @PUT("stores/{storeId}/branches/{storeBranchId}/tpv/payments/{reference}")
        fun updatePayment(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Long,
            @Path("storeBranchId") storeBranchId: Long,
            @Path("reference") reference: String,
            @Body request: UpdatePaymentRequest
        ): Call<Message<UpdatePaymentResponse>>
    }
}
