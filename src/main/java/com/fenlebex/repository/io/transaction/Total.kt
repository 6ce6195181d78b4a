/*
 * Amounts of a transaction.
 */
package com.fenlebex.repository.io.transaction

import java.math.BigDecimal

/**
 * Every amount is nullable; cashBack defaults to null when left out.
 */
data class Total(
    val amount: BigDecimal?,
    val tip: BigDecimal?,
    val cashBack: BigDecimal? = null
)
