/*
 * Posts the payment outcome to the integrator's webhook, at the full URL the TPV update returned.
 * The webhook's answer body is not read.
 */
package com.fenlebex.repository.servicies.webhook

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.io.webhook.WebhookRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Url

interface WebhookService {

    fun webhook(url: String?, request: WebhookRequest, listener: WebhookListener)

    interface WebhookListener {
        fun onSuccess(response: Response<MessageEmpty>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    interface Api {
        @POST
        fun webhook(@Url url: String?, @Body request: WebhookRequest): Call<ResponseBody>
    }
}
