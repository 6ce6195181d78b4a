/*
 * Handles the reply to a TPV payment update. A successful body with a valid webhook URL passes the
 * store ids, terminal, reference, transaction id and creation time to the owner's webhook call,
 * and the loading indicator stays up. Every other outcome dismisses the indicator and finishes the
 * activity.
 */
package com.fenlebex.wpos.transaction

import android.webkit.URLUtil
import com.fenlebex.android.repository.database.entities.StoreUser
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.tpv.UpdatePaymentResponse
import com.fenlebex.repository.servicies.tpv.TpvService
import retrofit2.Response

class ResultTransactionFragmentUpdatePaymentListener(private val owner: ResultTransactionFragment, private val storeUser: StoreUser?, private val transactionId: String?):
    TpvService.UpdatePaymentListener {
    override fun onFailure(t: Throwable) {
        owner.dismissLoading()
        owner.requireActivity().finish()
    }

    override fun onSuccess(response: Response<Message<UpdatePaymentResponse>>) {
        val webhook = response.body()?.data?.webhook
        // A missing terminal id or reference becomes an empty string, while webhook and createdAt
        // stay nullable.
        val terminalId = response.body()?.data?.terminalId ?: ""
        val reference = response.body()?.data?.reference ?: ""
        val createdAt = response.body()?.data?.createdAt

        // isNullOrEmpty rules out null before URLUtil checks that the text is a well-formed URL.
        if (!webhook.isNullOrEmpty() && URLUtil.isValidUrl(webhook)) {
            // With no store user, both ids fall back to -1 and are widened, so storeId becomes
            // -1L.
            val storeId = (storeUser?.storeId ?: -1).toLong()
            val storeBranchId = (storeUser?.storeBranchId ?: -1).toLong()
            owner.webhook(storeId, storeBranchId, webhook, terminalId, reference, transactionId, createdAt)
        } else {
            owner.dismissLoading()
            owner.requireActivity().finish()
        }
    }

    override fun onError(error: ErrorResponse) {
        owner.dismissLoading()
        owner.requireActivity().finish()
    }
}
