/*
 * Closes the loading dialog whatever the webhook call returns, whether success, error response or
 * failure. The outcome itself is ignored and no caller waits on it.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.servicies.webhook.WebhookService
import retrofit2.Response

class WebhookResultListener(private val work: ContactlessProcessWork) :
    WebhookService.WebhookListener {
    override fun onFailure(t: Throwable) {
       work.dismissLoadingDialog()
    }

    override fun onSuccess(response: Response<MessageEmpty>) {
        work.dismissLoadingDialog()
    }

    override fun onError(error: ErrorResponse) {
        work.dismissLoadingDialog()
    }

}
