/*
 * Defines the closed set of effects that the card transaction flow can emit, as subtypes of
 * WPosEffect. Payload-free cases are singleton objects, so every emission of one is the same
 * instance. Data classes carry what the consumer needs to act, including callback listeners and
 * live Dialog instances. Because the hierarchy is sealed, a `when` over CardTransactionEffect can
 * be exhaustive, and adding a subtype makes every such exhaustive `when` fail to compile until it
 * handles the new case.
 */
package com.fenlebex.wpos.transaction

import android.app.Dialog
import com.fenlebex.repository.io.pagination.PageResponse
import com.fenlebex.repository.io.transaction.Transaction
import com.fenlebex.repository.io.transaction.TransactionResponse
import com.fenlebex.repository.io.transaction.refund.TransactionRefund
import com.fenlebex.wpos.core.wpos.ChipProcessWork
import com.fenlebex.wpos.core.wpos.MagneticStripeWork
import com.fenlebex.wpos.msi_promotion.DisplayCardTypeListener
import com.fenlebex.wpos.msi_promotion.DisplayMsiPromotionListener
import com.fenlebex.wpos.mvi.WPosEffect
import com.wiseasy.emvprocess.bean.PinPadConfig
import java.math.BigDecimal

sealed class CardTransactionEffect : WPosEffect() {

    object DoNothingEffect : CardTransactionEffect()
    /**
     * The response defaults to null, so a decline can be signalled without any server response
     * attached.
     */
    data class TrxDeclinedEffect(val transactionResponse: TransactionResponse? = null) :
        CardTransactionEffect()

    object ShowReverseScreen : CardTransactionEffect()
    object LoadingTrxStatusScreen : CardTransactionEffect()
    /**
     * Both codes are raw Ints, passed through unchanged, and the response may be null.
     */
    data class TrxStatusProcessReverseOnlineScreen(
        val errorCode: Int,
        val trxResult: Int,
        val response: TransactionResponse?,
    ) : CardTransactionEffect()

    data class ShowAlertDialogAndRestartTransaction(val messageRes: String) :
        CardTransactionEffect()

    /**
     * hidePaymentInfo defaults to false, so callers that omit it keep the payment info shown.
     */
    data class ShowAlertDialogAndExit(
        val messageRes: String,
        val hidePaymentInfo: Boolean = false,
    ) : CardTransactionEffect()

    data class DisplayCardTypeEffect(val displayCardTypeListener: DisplayCardTypeListener) :
        CardTransactionEffect()

    /**
     * Each installment count has its own independent flag, so the type allows any combination,
     * including all false.
     */
    data class DisplayMsiPromotionEffect(
        val displayMsiPromotionListener: DisplayMsiPromotionListener,
        val has3Msi: Boolean,
        val has6Msi: Boolean,
        val has9Msi: Boolean,
        val has12Msi: Boolean,
        val has18Msi: Boolean,
        val has24Msi: Boolean,
    ) : CardTransactionEffect()

    data class DisplayPinPadLayoutEffect(
        val displayPinPadListener: ChipProcessWork.ChipProcessResultListener.DisplayPinPadListener,
        val totalAmount: BigDecimal
    ) : CardTransactionEffect()

    /**
     * Equality of this data class covers every property, including the Dialog and listener
     * references, so two effects match only if those compare equal.
     */
    data class RefreshPINPADLayoutEffect(
        val pinPadConfig: PinPadConfig,
        val text: String,
        val numberOrder: String,
        val remainingAttempt: Int,
        val isFirstAttempt: Boolean,
        val pinPadDialog: Dialog,
        val refreshPinPadLayoutListener: ChipProcessWork.ChipProcessResultListener.RefreshPinPadLayoutListener
    ) : CardTransactionEffect()

    data class UpdatePinPadEffect(
        val pinPadDialog: Dialog,
        val text: String
    ) : CardTransactionEffect()

    data class DismissPinPadEffect(
        val pinPadDialog: Dialog
    ) : CardTransactionEffect()

    object ShowCalculatorEffect : CardTransactionEffect()
    object MerchantDoesNotSupportValesEffect : CardTransactionEffect()
    object ValeDeclinedExceptionViewEffect : CardTransactionEffect()
    object NoInternetViewEffect : CardTransactionEffect()
    object ChangePaymentMethodViewEffect : CardTransactionEffect()
    data class FinishErrorProcessEffect(val transactionResponse: TransactionResponse?) :
        CardTransactionEffect()

    object ValeraTransactionErrorScreenEffect : CardTransactionEffect()
    object ValeraTransactionDeclinedScreenResultEffect : CardTransactionEffect()
    object ReverseScreenFailResultEffect : CardTransactionEffect()
    object MagneticErrorTransactionEffect : CardTransactionEffect()

    /**
     * Holds a single PageResponse of candidates rather than a full list, together with the refund
     * being processed.
     */
    data class ProcessRefundTransactionsEffect(
        val refundCandidatesTransactions: PageResponse<Transaction>,
        val transactionRefund: TransactionRefund,
    ) : CardTransactionEffect()

    data class IsVisibleBankImageEffect(val isVisibleBankImage: Boolean) : CardTransactionEffect()
    /**
     * The consumer must report back through the CvvEnterListener, which comes from
     * MagneticStripeWork.
     */
    data class DisplayCCV(val ccvListener: MagneticStripeWork.CvvEnterListener) :
        CardTransactionEffect()

}
