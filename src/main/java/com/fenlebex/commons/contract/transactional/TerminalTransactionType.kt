/*
 * The kind of card transaction the terminal runs: a sale authorization or a refund.
 */
package com.fenlebex.commons.contract.transactional

enum class TerminalTransactionType { AUTH, REFUND }
