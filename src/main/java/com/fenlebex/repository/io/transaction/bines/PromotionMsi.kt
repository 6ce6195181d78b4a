/*
 * MSI promotion a bank offers for a BIN; code is the number of months.
 */
package com.fenlebex.repository.io.transaction.bines

enum class PromotionMsi(val code: Int) {
    PROMOTION_3MSI(3),
    PROMOTION_6MSI(6),
    PROMOTION_9MSI(9),
    PROMOTION_12MSI(12),
    PROMOTION_18MSI(18),
    PROMOTION_24MSI(24)
}
