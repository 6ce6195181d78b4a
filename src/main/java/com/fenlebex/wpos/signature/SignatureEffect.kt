/*
 * Outcomes of voucher loading and signature sending, each success or error, plus DoNotEffect for
 * no outcome.
 */
package com.fenlebex.wpos.signature

sealed class SignatureEffect {

    object DoNotEffect : SignatureEffect()
    object SuccessVoucher : SignatureEffect()
    object ErrorVoucher : SignatureEffect()
    object SuccessSignature : SignatureEffect()
    object ErrorSignature : SignatureEffect()
}
