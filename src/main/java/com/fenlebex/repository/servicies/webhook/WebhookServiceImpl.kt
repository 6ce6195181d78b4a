/*
 * WebhookService over HTTP; the one instance is WebhookServiceImpl.INSTANCE.
 */
package com.fenlebex.repository.servicies.webhook

import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.api.deliver
import com.fenlebex.repository.io.MessageEmpty
import com.fenlebex.repository.io.webhook.WebhookRequest
import retrofit2.Response

class WebhookServiceImpl private constructor() : WebhookService {

    /**
     * The Api answers with a raw ResponseBody that is never read. On success the listener instead
     * gets Response.success wrapping an empty MessageEmpty and the raw OkHttp response, so the
     * status and headers stay available. url may be null and is passed on as is.
     */
    override fun webhook(url: String?, request: WebhookRequest, listener: WebhookService.WebhookListener) =
        ApiClient.create(WebhookService.Api::class.java).webhook(url, request).deliver(
            { listener.onSuccess(Response.success(MessageEmpty(), it.raw())) },
            listener::onError,
            listener::onFailure
        )

    companion object {
        @JvmField
        val INSTANCE = WebhookServiceImpl()
    }
}
