/*
 * Screen state: a loading flag plus a transaction response that stays null by default.
 */
package com.fenlebex.wpos.signature

import com.fenlebex.repository.io.transaction.TransactionResponse

data class SignatureDataBinding(
    val isLoading: Boolean = false,
    val transactionResponse: TransactionResponse? = null
)
