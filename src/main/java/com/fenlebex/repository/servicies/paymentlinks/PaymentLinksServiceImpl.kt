/*
 * PaymentLinksService over HTTP; the one instance is PaymentLinksServiceImpl.INSTANCE.
 */
package com.fenlebex.repository.servicies.paymentlinks

import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.api.deliver

/**
 * The private constructor keeps INSTANCE the only instance, and the class holds no state of its
 * own.
 */
class PaymentLinksServiceImpl private constructor() : PaymentLinksService {

    /**
     * Each call builds the Api proxy through ApiClient.create and turns jwt into the header value
     * with ApiClient.bearer. It then lets deliver route the outcome to the listener's three
     * methods.
     */
    override fun cancelPaymentLinksRefound(
        jwt: String,
        storeId: Long,
        storeBranchId: Long,
        paymentLinksId: String,
        listener: PaymentLinksService.CancelPaymentLinksRefoundListener
    ) = ApiClient.create(PaymentLinksService.Api::class.java)
        .cancelPaymentLinksRefound(ApiClient.bearer(jwt), storeId, storeBranchId, paymentLinksId)
        .deliver(listener::onSuccess, listener::onError, listener::onFailure)

    companion object {
        @JvmField
        val INSTANCE = PaymentLinksServiceImpl()
    }
}
