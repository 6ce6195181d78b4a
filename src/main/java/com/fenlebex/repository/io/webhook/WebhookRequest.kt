/*
 * Body posted to the integrator's webhook URL after a TPV payment update.
 */
package com.fenlebex.repository.io.webhook

data class WebhookRequest(
    val storeId: Long,
    val storeBranchId: Long,
    val terminalId: String?,
    val reference: String?,
    val transactionId: String,
    val createdAt: String,
    val transactionEnablerFailureReason: String?
)
