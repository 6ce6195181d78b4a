/*
 * Immutable screen state: a loading flag and the transaction, once one is loaded.
 */
package com.fenlebex.wpos.cancellation

import com.fenlebex.repository.io.transaction.TransactionResponse

data class SimpleCancellationDataBinding(
    val isLoading: Boolean = false,
    val transaction: TransactionResponse? = null
)
