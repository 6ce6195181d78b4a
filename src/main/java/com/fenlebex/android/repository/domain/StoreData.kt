/*
 * The credentials a backend call is made with: the store's token and its ids as text.
 */
package com.fenlebex.android.repository.domain

data class StoreData(
    val jwt: String,
    val storeId: String,
    val storeBranchId: String,
)
