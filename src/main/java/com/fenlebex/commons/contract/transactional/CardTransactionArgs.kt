/*
 * What a host app hands to a CardTransactionLauncher to start one card transaction.
 */
package com.fenlebex.commons.contract.transactional

import com.fenlebex.repository.io.IntegratorType
import java.math.BigDecimal

data class CardTransactionArgs(
    val amount: BigDecimal,
    val tip: BigDecimal,
    val description: String?,
    val externalId: String?,
    val versionApp: String,
    val platform: String,
    val entryModes: Set<EntryMode>,
    val integratorType: IntegratorType,
    val terminalTransactionType: TerminalTransactionType,
)
