/*
 * Gives each transaction outcome a fixed integer code, 0 through 8, in declaration order.
 */
package com.fenlebex.wpos6.model

enum class TransactionResult(val value: Int) {
    /**
     * Approved
     */
    APPROVED(0),

    /**
     * Error
     */
    ERROR(1),

    /**
     * Online Declined
     */
    ONLINE_DECLINED(2),

    /**
     * Invalid
     */
    INVALID(3),

    /**
     * Offline Declined
     */
    OFFLINE_DECLINED(4),
    UNSUCCESSFUL_OPERATION(5),
    BLOCKED_CARD(6),
    OPERATION_IN_PROGRESS(7),
    /**
     * Each value equals the constant's ordinal, so reordering entries would break that match.
     */
    OPERATION_IN_PROGRESS_CONTACTLESS(8);
}
