/*
 * Closes the ChipProcessWork loading dialog when a webhook call ends, whether it fails, returns an
 * error or succeeds. The response content is never inspected.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.servicies.webhook.WebhookService

import retrofit2.Response

class WebhookCallback(private val chipProcessWork: ChipProcessWork) : WebhookService.WebhookListener {
    override fun onFailure(t: Throwable) {
        chipProcessWork.dismissLoadingDialog()
    }

    override fun onSuccess(response: Response<MessageEmpty>) {
        chipProcessWork.dismissLoadingDialog()
    }

    override fun onError(error: ErrorResponse) {
        chipProcessWork.dismissLoadingDialog()
    }
}
