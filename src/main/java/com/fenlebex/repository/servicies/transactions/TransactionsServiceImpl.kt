/*
 * TransactionsService over HTTP; the one instance is TransactionsServiceImpl.INSTANCE.
 */
package com.fenlebex.repository.servicies.transactions

import com.fenlebex.repository.api.ApiClient
import com.fenlebex.repository.api.deliver
import com.fenlebex.repository.io.pagination.PageRequest
import com.fenlebex.repository.io.transaction.FinancialTransaction
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import okhttp3.MultipartBody

/**
 * Holds no state beyond the api getter. Each override maps its arguments onto the matching Api
 * method and hands the listener's three methods to deliver.
 */
class TransactionsServiceImpl private constructor() : TransactionsService {

    /**
     * This is a getter, not a stored value: every access calls ApiClient.create again, so no proxy
     * is kept in this class.
     */
    private val api: TransactionsService.Api get() = ApiClient.create(TransactionsService.Api::class.java)

    /**
     * jwt goes through ApiClient.bearer for the Authorization header, and terminalId is passed on
     * for the X-Terminal-Id header.
     */
    override fun postFinancialTransaction(
        jwt: String,
        storeId: Int,
        storeBranchId: Int,
        terminalId: String,
        financialTransaction: FinancialTransaction,
        listener: TransactionsService.TransactionsPostServiceListener
    ) = api.postFinancialTransaction(ApiClient.bearer(jwt), storeId, storeBranchId, terminalId, financialTransaction)
        .deliver(listener::onSuccess, listener::onError, listener::onFailure)

    override fun statusTransaction(
        jwt: String,
        storeId: Int,
        storeBranchId: Int,
        controlNumber: String,
        listener: TransactionsService.TransactionsStatusServiceListener
    ) = api.statusTransaction(ApiClient.bearer(jwt), storeId, storeBranchId, controlNumber)
        .deliver(listener::onSuccess, listener::onError, listener::onFailure)

    /**
     * storeJWT and branchId are only renamed on the way to the Api's authorization and
     * storeBranchId arguments.
     */
    override fun getBankData(
        storeJWT: String,
        storeId: Long,
        branchId: Long,
        bin: String,
        listener: TransactionsService.TransactionsBankDataServiceListener
    ) = api.getBankData(ApiClient.bearer(storeJWT), storeId, branchId, bin)
        .deliver(listener::onSuccess, listener::onError, listener::onFailure)

    /**
     * codeTransaction is passed as the Api's transactionId path value.
     */
    override fun getVoucher(
        token: String,
        storeId: Long,
        storeBranchId: Long,
        codeTransaction: String,
        listener: TransactionsService.TransactionsGetVoucherServiceListener
    ) = api.getVoucher(ApiClient.bearer(token), storeId, storeBranchId, codeTransaction)
        .deliver(listener::onSuccess, listener::onError, listener::onFailure)

    /**
     * Swaps the id order: this method receives storeBranchId first, but the Api takes storeId
     * first. Passing them in the order received would put each id in the other's path segment.
     */
    override fun sendSignatureImage(
        storeBranchId: Long,
        storeId: Long,
        codeTransaction: String,
        token: String,
        image: MultipartBody.Part,
        listener: TransactionsService.SendSignatureImageServiceListener
    ) = api.sendSignatureImage(ApiClient.bearer(token), storeId, storeBranchId, codeTransaction, image)
        .deliver(listener::onSuccess, listener::onError, listener::onFailure)

    /**
     * Unpacks pageRequest into separate page and size arguments and puts transactionRefund last,
     * matching the Api's parameter order.
     */
    override fun getRefundableTransactions(
        jwt: String,
        storeId: Long,
        storeBranchId: Long,
        transactionRefund: TransactionRefund,
        pageRequest: PageRequest,
        listener: TransactionsService.TransactionsRefundableServiceListener
    ) = api.getRefundableTransactions(
        ApiClient.bearer(jwt), storeId, storeBranchId, pageRequest.page, pageRequest.size, transactionRefund
    ).deliver(listener::onSuccess, listener::onError, listener::onFailure)

    companion object {
        // @JvmField makes INSTANCE a static field that Java code reads directly.
        @JvmField
        val INSTANCE = TransactionsServiceImpl()
    }
}
