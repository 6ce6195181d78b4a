/*
 * Holds view state: an optional transaction response and a flag named authNIP, false by default.
 */
package com.fenlebex.wpos.transaction

import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.wpos.mvi.WPosViewDataState

data class CardTransactionDataState(
    val transactionResponse: TransactionResponse? = null,
    val authNIP: Boolean = false
): WPosViewDataState()
