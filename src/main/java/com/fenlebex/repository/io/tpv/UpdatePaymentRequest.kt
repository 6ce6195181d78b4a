/*
 * Body of the TPV payment update: a TpvStatus name and the host transaction id.
 */
package com.fenlebex.repository.io.tpv

data class UpdatePaymentRequest(val status: String, val transactionId: String?)
