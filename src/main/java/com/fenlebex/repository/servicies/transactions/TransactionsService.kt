/*
 * The backend's transaction calls: post a financial transaction, query its status by control
 * number, look up a BIN, get a voucher, send a signature and search refundable transactions.
 * Api holds the HTTP paths.
 */
package com.fenlebex.repository.servicies.transactions

import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.pagination.PageRequest
import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Each method takes a raw token and a listener, returns nothing, and reports later through a
 * listener type of its own. The listeners differ only in the body type that onSuccess receives.
 * Ids are Int for posting and status and Long for the rest, so callers holding Long ids must
 * convert them.
 */
interface TransactionsService {

    /**
     * terminalId travels as the X-Terminal-Id header, not in the path, and financialTransaction is
     * the request body. CancellationsViewModel posts a "Credit" transaction through here to cancel
     * a payment.
     */
    fun postFinancialTransaction(
        jwt: String,
        storeId: Int,
        storeBranchId: Int,
        terminalId: String,
        financialTransaction: FinancialTransaction,
        listener: TransactionsPostServiceListener
    )

    /**
     * controlNumber fills the {controlNumber} path segment of a GET, and the answer has the same
     * TransactionResponse type as the post.
     */
    fun statusTransaction(
        jwt: String,
        storeId: Int,
        storeBranchId: Int,
        controlNumber: String,
        listener: TransactionsStatusServiceListener
    )

    /**
     * storeJWT feeds the Authorization header and branchId the {storeBranchId} segment. bin fills
     * the last path segment.
     */
    fun getBankData(
        storeJWT: String,
        storeId: Long,
        branchId: Long,
        bin: String,
        listener: TransactionsBankDataServiceListener
    )

    /**
     * codeTransaction fills the {transactionId} path segment, and the voucher comes back as a
     * TransactionResponse.
     */
    fun getVoucher(
        token: String,
        storeId: Long,
        storeBranchId: Long,
        codeTransaction: String,
        listener: TransactionsGetVoucherServiceListener
    )

    /**
     * The parameter order differs from the Api: storeBranchId comes before storeId here, and the
     * implementation swaps them back. image is sent as a multipart part.
     */
    fun sendSignatureImage(
        storeBranchId: Long,
        storeId: Long,
        codeTransaction: String,
        token: String,
        image: MultipartBody.Part,
        listener: SendSignatureImageServiceListener
    )

    /**
     * transactionRefund goes as the POST body, while pageRequest is split into page and size query
     * parameters. The PageResponse that comes back can be turned into a TransactionPage with
     * toTransactionPage.
     */
    fun getRefundableTransactions(
        jwt: String,
        storeId: Long,
        storeBranchId: Long,
        transactionRefund: TransactionRefund,
        pageRequest: PageRequest,
        listener: TransactionsRefundableServiceListener
    )

    interface TransactionsPostServiceListener {
        fun onSuccess(response: Response<Message<TransactionResponse>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    interface TransactionsStatusServiceListener {
        fun onSuccess(response: Response<Message<TransactionResponse>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    interface TransactionsBankDataServiceListener {
        fun onSuccess(response: Response<Message<BinesResponse>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    interface TransactionsGetVoucherServiceListener {
        fun onSuccess(response: Response<Message<TransactionResponse>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    /**
     * The signature endpoint answers with a Message whose data is a String.
     */
    interface SendSignatureImageServiceListener {
        fun onSuccess(response: Response<Message<String>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    interface TransactionsRefundableServiceListener {
        fun onSuccess(response: Response<Message<PageResponse<Transaction>>>)
        fun onError(error: ErrorResponse)
        fun onFailure(t: Throwable)
    }

    /**
     * Retrofit builds the HTTP calls from these annotations. Every path starts with
     * stores/{storeId}/branches/{storeBranchId}, and every call sends the Authorization header.
     */
    interface Api {
        @POST("stores/{storeId}/branches/{storeBranchId}/transactions")
        fun postFinancialTransaction(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Int,
            @Path("storeBranchId") storeBranchId: Int,
            @Header("X-Terminal-Id") terminalId: String,
            @Body financialTransaction: FinancialTransaction
        ): Call<Message<TransactionResponse>>

        @GET("stores/{storeId}/branches/{storeBranchId}/transactions/control/{controlNumber}")
        fun statusTransaction(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Int,
            @Path("storeBranchId") storeBranchId: Int,
            @Path("controlNumber") controlNumber: String
        ): Call<Message<TransactionResponse>>

        @GET("stores/{storeId}/branches/{storeBranchId}/bines/{bin}")
        fun getBankData(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Long,
            @Path("storeBranchId") storeBranchId: Long,
            @Path("bin") bin: String
        ): Call<Message<BinesResponse>>

        @GET("stores/{storeId}/branches/{storeBranchId}/transactions/{transactionId}/voucher")
        fun getVoucher(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Long,
            @Path("storeBranchId") storeBranchId: Long,
            @Path("transactionId") transactionId: String
        ): Call<Message<TransactionResponse>>

        @Multipart
        @POST("stores/{storeId}/branches/{storeBranchId}/transactions/{transactionId}/signature")
        fun sendSignatureImage(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Long,
            @Path("storeBranchId") storeBranchId: Long,
            @Path("transactionId") transactionId: String,
            @Part image: MultipartBody.Part
        ): Call<Message<String>>

        /**
         * This POST carries the search criteria in the body, and page and size become query
         * parameters: for example, page 0 and size 20 give ?page=0&size=20.
         */
        @POST("stores/{storeId}/branches/{storeBranchId}/transactions/refundable")
        fun getRefundableTransactions(
            @Header("Authorization") authorization: String,
            @Path("storeId") storeId: Long,
            @Path("storeBranchId") storeBranchId: Long,
            @Query("page") page: Int,
            @Query("size") size: Int,
            @Body transactionRefund: TransactionRefund
        ): Call<Message<PageResponse<Transaction>>>
    }
}
