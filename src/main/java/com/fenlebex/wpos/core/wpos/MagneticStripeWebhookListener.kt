/*
 * Closes the loading dialog once the webhook call finishes, whatever the outcome. Success, a
 * thrown failure and an error response all end in dismissLoadingDialog, so no outcome leaves it
 * open.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.servicies.webhook.WebhookService

import retrofit2.Response

internal class MagneticStripeWebhookListener(private val stripeWork: MagneticStripeWork) :
    WebhookService.WebhookListener {

    override fun onSuccess(response: Response<MessageEmpty>) {
        stripeWork.dismissLoadingDialog()
    }

    override fun onFailure(t: Throwable) {
        stripeWork.dismissLoadingDialog()
    }

    override fun onError(error: ErrorResponse) {
        stripeWork.dismissLoadingDialog()
    }
}
