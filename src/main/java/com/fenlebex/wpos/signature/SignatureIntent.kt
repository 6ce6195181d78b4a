/*
 * Requests to the signature flow, keyed by store, branch and transaction.
 */
package com.fenlebex.wpos.signature

import okhttp3.MultipartBody

sealed class SignatureIntent {
    object NoIntent: SignatureIntent()
    data class GetVoucherData(val storeBranchId :String,val storeId: Long, val transactionId:String, val token:String): SignatureIntent()
    /**
     * Unlike GetVoucherData, token may be null and storeBranchId is a Long.
     */
    data class SendSignature(val storeBranchId :Long,val storeId: Long, val transactionId:String, val token:String?, val digitalSignature: MultipartBody.Part) : SignatureIntent()
}
