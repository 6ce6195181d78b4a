/*
 * Adds the API key given by FenlebexPos.Builder.setApiKey to every backend request.
 */
package com.fenlebex.repository.api

import okhttp3.Interceptor
import okhttp3.Response

object ApiKeyInterceptor : Interceptor {
    const val HEADER = "X-Api-Key"

    @Volatile
    private var apiKey: String = ""

    fun setAuthHeaders(apiKey: String) {
        this.apiKey = apiKey
    }

    fun getApiKey(): String = apiKey

    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header(HEADER, apiKey).build())
}
