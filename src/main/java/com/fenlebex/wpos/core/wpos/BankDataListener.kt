/*
 * Handles the reply of the bank-data lookup for a card BIN and resumes the waiting coroutine with
 * the parsed data, or with null on failure or error. On success it first marks vale cards and
 * decides the vale popup, possibly closing the card reader. It then sets one flag per installment
 * term before resuming, so the caller sees every flag already set.
 */
package com.fenlebex.wpos.core.wpos

import com.fenlebex.android.repository.logs.MovementType
import com.fenlebex.repository.io.ErrorResponse
import com.fenlebex.repository.io.Message
import com.fenlebex.repository.io.transaction.bines.BinesResponse
import com.fenlebex.repository.io.transaction.bines.PromotionMsi
import com.fenlebex.repository.servicies.transactions.TransactionsService

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

import retrofit2.Response

class BankDataListener(
    private val chipProcessWork: ChipProcessWork,
    private val continuation: Continuation<BinesResponse?>,
    private val merchantSupportValeCard: Ref.BooleanRef,
    private val showValerasPopup: Ref.BooleanRef,
    private val has3Msi: Ref.BooleanRef,
    private val has6Msi: Ref.BooleanRef,
    private val has9Msi: Ref.BooleanRef,
    private val has12Msi: Ref.BooleanRef,
    private val has18Msi: Ref.BooleanRef,
    private val has24Msi: Ref.BooleanRef
) : TransactionsService.TransactionsBankDataServiceListener {
    /**
     * Both failure paths log with an unknown movement type and resume with null, leaving every
     * flag holder as the caller set it.
     */
    override fun onFailure(t: Throwable) {
        chipProcessWork.saveLogs(movementType = MovementType.UNKNOWN)
        continuation.resume(null)
    }

    override fun onError(error: ErrorResponse) {
        chipProcessWork.saveLogs(movementType = MovementType.UNKNOWN)
        continuation.resume(null)
    }

    override fun onSuccess(response: Response<Message<BinesResponse>>) {
        val bankDataResponse = response.body()?.data

        // The flag is only set to true here, never cleared, so a true value set earlier stays
        // true.
        if (bankDataResponse?.isVale == true) {
            chipProcessWork.isValeraCard = true
        }

        // A missing body or field counts as no vale support.
        merchantSupportValeCard.element = bankDataResponse?.merchantSupportValeCard ?: false

        // Three cases: a vale card with merchant support shows the popup; a vale card without
        // support records the error, closes the reader and hides the popup; any other card hides
        // it.
        if (chipProcessWork.isValeraCard) {
            if (!merchantSupportValeCard.element) {
                chipProcessWork.typeTransactionError =
                    TypeTransactionError.VALERA_BIN_SERVICE_EXCEPTION
                chipProcessWork.closeCardReader()
                showValerasPopup.element = false
            } else {
                showValerasPopup.element = true
            }
        } else {
            showValerasPopup.element = false
        }

        val msiConfig = chipProcessWork.storeConfig.msiConfig

        // A term is offered only when the bank lists its promotion code and the store's MSI config
        // enables that term; a null config or a null promotion list gives false. For example, if
        // the bank lists 3 and 6 but the config enables only 6, has3Msi is false and has6Msi is
        // true.
        has3Msi.element = bankDataResponse?.promotions?.find {
            it.code == PromotionMsi.PROMOTION_3MSI.code
        } != null && msiConfig?.is3MonthsEnable == true

        has6Msi.element = bankDataResponse?.promotions?.find {
            it.code == PromotionMsi.PROMOTION_6MSI.code
        } != null && msiConfig?.is6MonthsEnable == true

        has9Msi.element = bankDataResponse?.promotions?.find {
            it.code == PromotionMsi.PROMOTION_9MSI.code
        } != null && msiConfig?.is9MonthsEnable == true

        has12Msi.element = bankDataResponse?.promotions?.find {
            it.code == PromotionMsi.PROMOTION_12MSI.code
        } != null && msiConfig?.is12MonthsEnable == true

        has18Msi.element = bankDataResponse?.promotions?.find {
            it.code == PromotionMsi.PROMOTION_18MSI.code
        } != null && msiConfig?.is18MonthsEnable == true

        has24Msi.element = bankDataResponse?.promotions?.find {
            it.code == PromotionMsi.PROMOTION_24MSI.code
        } != null

        // Also resumes when the body is null, so the caller gets null just as on failure.
        continuation.resume(bankDataResponse)
    }
}
