/*
 * The one Retrofit client of the backend services. baseUrl is the backend's address: the system
 * property fenlebex.api.url, else http://localhost:8080/; a run or a test may set it at any time.
 * Each call is sorted here: a 2xx answer goes to onSuccess, any other status to onError with its
 * body read as ErrorResponse, a transport failure (the exception itself) to onFailure. Callbacks
 * arrive on the main thread, as Retrofit does on Android.
 */
package com.fenlebex.repository.api

import android.os.Handler
import android.os.Looper
import com.fenlebex.repository.io.ErrorResponse
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    @Volatile
    var baseUrl: String = System.getProperty("fenlebex.api.url") ?: "http://localhost:8080/"

    private val gson = Gson()
    private val client by lazy { OkHttpClient.Builder().addInterceptor(ApiKeyInterceptor).build() }
    private var retrofit: Pair<String, Retrofit>? = null

    @Synchronized
    private fun retrofit(): Retrofit {
        val url = baseUrl
        retrofit?.let { if (it.first == url) return it.second }
        val built = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
        retrofit = url to built
        return built
    }

    fun <T> create(api: Class<T>): T = retrofit().create(api)

    fun bearer(jwt: String) = "Bearer $jwt"

    fun errorOf(response: Response<*>): ErrorResponse {
        val parsed = try {
            response.errorBody()?.charStream()?.use { gson.fromJson(it, ErrorResponse::class.java) }
        } catch (e: Exception) {
            null
        }
        return ErrorResponse(response.code(), parsed?.message ?: response.message(), parsed?.exception)
    }
}

internal fun <T> Call<T>.deliver(
    onSuccess: (Response<T>) -> Unit,
    onError: (ErrorResponse) -> Unit,
    onFailure: (Throwable) -> Unit
) = enqueue(object : Callback<T> {
    override fun onResponse(call: Call<T>, response: Response<T>) {
        if (response.isSuccessful) onSuccess(response) else onError(ApiClient.errorOf(response))
    }

    override fun onFailure(call: Call<T>, t: Throwable) = onFailure(t)
})
