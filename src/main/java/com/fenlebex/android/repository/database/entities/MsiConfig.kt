/*
 * Which MSI (interest-free installment) terms the store offers; stored inside the StoreConfig row.
 */
package com.fenlebex.android.repository.database.entities

data class MsiConfig(
    val is3MonthsEnable: Boolean,
    val is6MonthsEnable: Boolean,
    val is9MonthsEnable: Boolean,
    val is12MonthsEnable: Boolean,
    val is18MonthsEnable: Boolean,
)
