/*
 * A WebhookService listener whose callbacks are all empty, so webhook success, error responses and
 * failures are ignored.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.servicies.webhook.WebhookService
import retrofit2.Response

class CardReadViewModelWebhookListener : WebhookService.WebhookListener {
    override fun onSuccess(response: Response<MessageEmpty>) {}
    override fun onError(error: ErrorResponse) {}
    override fun onFailure(t: Throwable) {}
}
