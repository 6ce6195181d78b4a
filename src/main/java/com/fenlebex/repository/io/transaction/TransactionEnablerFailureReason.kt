/*
 * Why a transaction failed, as reported to the webhook and the host app.
 */
package com.fenlebex.repository.io.transaction

enum class TransactionEnablerFailureReason {
    TIMEOUT_TO_HOST,
    TRANSACTION_REJECTED,
    TIME_OUT,
    UNKNOWN,
    OPERATION_IN_PROGRESS,
    TRANSACTION_CANCELED
}
