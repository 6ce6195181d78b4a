/*
 * The updated TPV payment, with the webhook URL to notify, if any.
 */
package com.fenlebex.repository.io.tpv

data class UpdatePaymentResponse(
    val webhook: String?,
    val terminalId: String?,
    val reference: String?,
    val createdAt: String?
)
