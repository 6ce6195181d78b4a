/*
 * Outcomes of voucher loading and signature sending; only a voucher success carries data.
 */
package com.fenlebex.wpos.signature

import com.fenlebex.repository.io.transaction.TransactionResponse

sealed class SignatureResultIntent {

    /**
     * The response may still be null even on success.
     */
    data class SuccessGetVoucherDataResultIntent(val response : TransactionResponse?) : SignatureResultIntent()
    object SuccessSendSignatureResultIntent : SignatureResultIntent()
    object ErrorSendSignature : SignatureResultIntent()
    object ErrorVoucher : SignatureResultIntent()
}
