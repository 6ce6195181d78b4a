/*
 * Ends the result screen after the webhook call. Success, an error response and a transport
 * failure all dismiss the loading indicator and finish the owner's activity, so the call's outcome
 * never changes what the user sees.
 */
package com.fenlebex.wpos.transaction

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.servicies.webhook.WebhookService
import retrofit2.Response

class ResultTransactionFragmentWebhookListener(private val owner: ResultTransactionFragment):
    WebhookService.WebhookListener {
    override fun onFailure(t: Throwable) {
        owner.dismissLoading()
        owner.requireActivity().finish()
    }

    override fun onSuccess(response: Response<MessageEmpty>) {
        owner.dismissLoading()
        owner.requireActivity().finish()
    }

    override fun onError(error: ErrorResponse) {
        owner.dismissLoading()
        owner.requireActivity().finish()
    }
}
