/*
 * TpvService over HTTP; the one instance is TpvServiceImpl.INSTANCE.
 */
package com.fenlebex.repository.servicies.tpv

import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.api.deliver
import com.fenlebex.repository.io.tpv.UpdatePaymentRequest

/**
 * The private constructor keeps INSTANCE the only instance, and the class holds no state.
 */
class TpvServiceImpl private constructor() : TpvService {

    /**
     * Creates the Api proxy through ApiClient.create on each call and passes jwt through
     * ApiClient.bearer for the Authorization header. It then lets deliver call the listener's
     * onSuccess, onError or onFailure.
     */
    override fun updatePayment(
        jwt: String,
        storeId: Long,
        storeBranchId: Long,
        reference: String,
        request: UpdatePaymentRequest,
        listener: TpvService.UpdatePaymentListener
    ) = ApiClient.create(TpvService.Api::class.java)
        .updatePayment(ApiClient.bearer(jwt), storeId, storeBranchId, reference, request)
        .deliver(listener::onSuccess, listener::onError, listener::onFailure)

    companion object {
        @JvmField
        val INSTANCE = TpvServiceImpl()
    }
}
