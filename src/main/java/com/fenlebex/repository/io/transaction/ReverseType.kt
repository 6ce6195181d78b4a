/*
 * Why a transaction is reversed.
 */
package com.fenlebex.repository.io.transaction

enum class ReverseType {
    TIMEOUT_TO_HOST,
    TIMEOUT,
    APPLICATION_ERROR,
    NONE
}
