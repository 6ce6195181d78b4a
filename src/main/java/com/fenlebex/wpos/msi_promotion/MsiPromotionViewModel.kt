/*
 * Turns a purchase amount into flags for which MSI promotion terms (3, 6, 9, 12 and 18) are
 * offered, and exposes them as view state. onEvent hands the amount to setupViewEvent, which posts
 * an Lce.Content result. The mapped state LiveData then runs resultState, which merges that result
 * into currentState, kept between results.
 */
package com.fenlebex.wpos.msi_promotion

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.fenlebex.wpos.mvi.Lce
import com.fenlebex.wpos.mvi.WPosEvent
import com.fenlebex.wpos.mvi.WPosResultState
import com.fenlebex.wpos.mvi.WPosState
import java.math.BigDecimal

class MsiPromotionViewModel : ViewModel() {

    /**
     * Results are posted here, and observers of state see nothing until one is posted.
     */
    private val resultState = MutableLiveData<Lce<WPosResultState>>()

    val state: LiveData<WPosState> = Transformations.map(resultState, this::resultState)

    private var currentState = MsiPromotionState(MsiPromotionViewState.ViewState())
    private var msi3Active: Boolean = false
    private var msi6Active: Boolean = false
    private var msi9Active: Boolean = false
    private var msi12Active: Boolean = false
    private var msi18Active: Boolean = false

    /**
     * Only a SetupViewResultState changes the state. It replaces the five availability flags and
     * sets isCancelable to false, and the selection flags keep their values. Loading, error and
     * other results re-emit the last state.
     */
    internal fun resultState(resultState: Lce<WPosResultState>): WPosState {
        currentState = when(resultState) {
            is Lce.Loading -> currentState
            is Lce.Content -> {
                when(resultState.packet) {
                        is MsiPromotionResultState.SetupViewResultState -> {
                            currentState.copy(viewState = currentState.viewState.copy(
                                msi3Active = resultState.packet.isEnabledMsi3,
                                msi6Active = resultState.packet.isEnabledMsi6,
                                msi9Active = resultState.packet.isEnabledMsi9,
                                msi12Active = resultState.packet.isEnabledMsi12,
                                msi18Active = resultState.packet.isEnabledMsi18,
                                isCancelable = false
                            ))
                        }
                        else -> {
                            currentState
                        }
                    }
                }
            is Lce.Error -> currentState
        }
        return currentState
    }

    fun onEvent(event: WPosEvent) {
        when(event) {
            is MsiPromotionEvent.SetupView -> setupViewEvent(event.amount)
        }
    }

    /**
     * Each minimum is inclusive. An amount of 950 turns on 3, 6 and 9 and leaves 12 and 18 off,
     * and exactly 300 turns on 3. postValue delivers later on the main thread.
     */
    private fun setupViewEvent(amount: BigDecimal) {
        msi3Active = amount.toDouble() >= MIN_AMOUNT_3_MSI_PROMOTION
        msi6Active = amount.toDouble() >= MIN_AMOUNT_6_MSI_PROMOTION
        msi9Active = amount.toDouble() >= MIN_AMOUNT_9_MSI_PROMOTION
        msi12Active = amount.toDouble() >= MIN_AMOUNT_12_MSI_PROMOTION
        msi18Active = amount.toDouble() >= MIN_AMOUNT_18_MSI_PROMOTION

        resultState.postValue(Lce.Content(MsiPromotionResultState.SetupViewResultState(msi3Active, msi6Active, msi9Active, msi12Active, msi18Active)))
    }

    /**
     * Minimum amount needed for each term, in the units of the amount passed in.
     */
    companion object {
        private const val MIN_AMOUNT_3_MSI_PROMOTION = 300
        private const val MIN_AMOUNT_6_MSI_PROMOTION = 600
        private const val MIN_AMOUNT_9_MSI_PROMOTION = 900
        private const val MIN_AMOUNT_12_MSI_PROMOTION = 1200
        private const val MIN_AMOUNT_18_MSI_PROMOTION = 1800
    }
}
