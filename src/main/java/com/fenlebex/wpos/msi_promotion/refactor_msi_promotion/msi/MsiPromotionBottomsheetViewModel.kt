/*
 * Drives a bottom sheet where the user picks an MSI term of 3, 6, 9, 12, 18 or 24, or no
 * promotion. A SetupView event works out which terms the amount and the enable flags allow, and
 * each click event posts a result into resultState. The public state LiveData passes every result
 * through a reducer that rebuilds currentState and keeps at most one selection flag set. The click
 * handlers read currentState to ignore ineligible or repeated clicks, so SetupView must be reduced
 * before clicks take effect.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel

import com.fenlebex.wpos.msi_promotion.MsiPromotionResultState
import com.fenlebex.wpos.msi_promotion.MsiPromotionState
import com.fenlebex.wpos.msi_promotion.MsiPromotionViewState
import com.fenlebex.wpos.mvi.Lce
import com.fenlebex.wpos.mvi.WPosEvent
import com.fenlebex.wpos.mvi.WPosResultState
import com.fenlebex.wpos.mvi.WPosState

import java.math.BigDecimal

class MsiPromotionBottomsheetViewModel : ViewModel() {

	companion object {
		/**
		 * Minimum amounts for each term, compared against the amount converted to double; for 650,
		 * the 3 and 6 thresholds pass and 9 (900) fails.
		 */
		const val MIN_AMOUNT_3_MSI_PROMOTION = 300
		const val MIN_AMOUNT_6_MSI_PROMOTION = 600
		const val MIN_AMOUNT_9_MSI_PROMOTION = 900
		const val MIN_AMOUNT_12_MSI_PROMOTION = 1200
		const val MIN_AMOUNT_18_MSI_PROMOTION = 1800
		const val MIN_AMOUNT_24_MSI_PROMOTION = -1
	}

	/**
	 * Eligibility worked out by setupViewEvent and sent in SetupViewResultState; the click guards
	 * read the copies in currentState, not these fields.
	 */
	private var msi3Active: Boolean = false
	private var msi6Active: Boolean = false
	private var msi9Active: Boolean = false
	private var msi12Active: Boolean = false
	private var msi18Active: Boolean = false
	private var msi24Active: Boolean = false

	/**
	 * Transformations.map runs the reducer only while state has an active observer, so
	 * currentState, and with it the click guards, stays stale if nothing observes state.
	 */
	private val resultState: MutableLiveData<Lce<WPosResultState>> = MutableLiveData()
	val state: LiveData<WPosState> = Transformations.map(resultState) { resultState(it) }
	/**
	 * Starts from a default ViewState, so clicks that arrive before the first setup result is
	 * reduced are checked against default flags.
	 */
	private var currentState: MsiPromotionState = MsiPromotionState(MsiPromotionViewState.ViewState())

	/**
	 * Reducer with a side effect: it stores its result in currentState before returning it.
	 * Loading, Error and unrecognised packets leave the state unchanged. A setup result replaces
	 * all six eligibility flags and clears every selection. Each selection result sets its own
	 * flag and clears the other six, so at most one option is selected.
	 */
	private fun resultState(resultState: Lce<WPosResultState>): WPosState {
		this.currentState = when (resultState) {
			is Lce.Loading -> this.currentState
			is Lce.Content -> {
				when (val packet = resultState.packet) {
					is MsiPromotionResultState.SetupViewResultState -> this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							msi3Active = packet.isEnabledMsi3,
							msi6Active = packet.isEnabledMsi6,
							msi9Active = packet.isEnabledMsi9,
							msi12Active = packet.isEnabledMsi12,
							msi18Active = packet.isEnabledMsi18,
							msi24Active = packet.isEnabledMsi24,
							isSelectedNoPromotion = false,
							isSelected3Msi = false,
							isSelected6Msi = false,
							isSelected9Msi = false,
							isSelected12Msi = false,
							isSelected18Msi = false,
							isSelected24Msi = false
						)
					)
					is MsiPromotionResultState.SelectedNoPromotion -> this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							isSelectedNoPromotion = true,
							isSelected3Msi = false,
							isSelected6Msi = false,
							isSelected9Msi = false,
							isSelected12Msi = false,
							isSelected18Msi = false,
							isSelected24Msi = false
						)
					)
					is MsiPromotionResultState.Selected3Msi -> this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							isSelectedNoPromotion = false,
							isSelected3Msi = true,
							isSelected6Msi = false,
							isSelected9Msi = false,
							isSelected12Msi = false,
							isSelected18Msi = false,
							isSelected24Msi = false
						)
					)
					is MsiPromotionResultState.Selected6Msi -> this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							isSelectedNoPromotion = false,
							isSelected3Msi = false,
							isSelected6Msi = true,
							isSelected9Msi = false,
							isSelected12Msi = false,
							isSelected18Msi = false,
							isSelected24Msi = false
						)
					)
					is MsiPromotionResultState.Selected9Msi -> this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							isSelectedNoPromotion = false,
							isSelected3Msi = false,
							isSelected6Msi = false,
							isSelected9Msi = true,
							isSelected12Msi = false,
							isSelected18Msi = false,
							isSelected24Msi = false
						)
					)
					is MsiPromotionResultState.Selected12Msi -> this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							isSelectedNoPromotion = false,
							isSelected3Msi = false,
							isSelected6Msi = false,
							isSelected9Msi = false,
							isSelected12Msi = true,
							isSelected18Msi = false,
							isSelected24Msi = false
						)
					)
					is MsiPromotionResultState.Selected18Msi ->	this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							isSelectedNoPromotion = false,
							isSelected3Msi = false,
							isSelected6Msi = false,
							isSelected9Msi = false,
							isSelected12Msi = false,
							isSelected18Msi = true,
							isSelected24Msi = false
						)
					)
					is MsiPromotionResultState.Selected24Msi ->this.currentState.copy(
						viewState = this.currentState.viewState.copy(
							isSelectedNoPromotion = false,
							isSelected3Msi = false,
							isSelected6Msi = false,
							isSelected9Msi = false,
							isSelected12Msi = false,
							isSelected18Msi = false,
							isSelected24Msi = true
						)
					)
					else ->	this.currentState
				}

			}
			is Lce.Error -> this.currentState
		}
		return this.currentState
	}

	/**
	 * Routes bottom sheet events to their handlers; any other WPosEvent falls through the when and
	 * is ignored.
	 */
	fun onEvent(event: WPosEvent){
		when (event){
			is MsiPromotionBottomsheetEvent.SetupView -> setupViewEvent(event.amount, event.isEnabled3Msi, event.isEnabled6Msi, event.isEnabled9Msi, event.isEnabled12Msi, event.isEnabled18Msi, event.isEnabled24Msi)
			is MsiPromotionBottomsheetEvent.OnClickNoPromotion -> onClickNoPromotion()
			is MsiPromotionBottomsheetEvent.OnClick3Msi -> onClick3Msi()
			is MsiPromotionBottomsheetEvent.OnClick6Msi -> onClick6Msi()
			is MsiPromotionBottomsheetEvent.OnClick9Msi -> onClick9Msi()
			is MsiPromotionBottomsheetEvent.OnClick12Msi -> onClick12Msi()
			is MsiPromotionBottomsheetEvent.OnClick18Msi -> onClick18Msi()
			is MsiPromotionBottomsheetEvent.OnClick24Msi -> onClick24Msi()
		}

	}

	private fun setupViewEvent(amount: BigDecimal, isEnabled3Msi: Boolean, isEnabled6Msi: Boolean, isEnabled9Msi: Boolean, isEnabled12Msi: Boolean, isEnabled18Msi: Boolean, isEnabled24Msi: Boolean){
		// Each term is eligible when the amount reaches its threshold; for 950, terms 3, 6 and 9
		// become true while 12 (1200) and 18 (1800) become false.
		msi3Active = amount.toDouble() >= MIN_AMOUNT_3_MSI_PROMOTION
		msi6Active = amount.toDouble() >= MIN_AMOUNT_6_MSI_PROMOTION
		msi9Active = amount.toDouble() >= MIN_AMOUNT_9_MSI_PROMOTION
		msi12Active = amount.toDouble() >= MIN_AMOUNT_12_MSI_PROMOTION
		msi18Active = amount.toDouble() >= MIN_AMOUNT_18_MSI_PROMOTION
		msi24Active = amount.toDouble() >= MIN_AMOUNT_24_MSI_PROMOTION

		// The enable flags can only clear eligibility, never grant it, so with isEnabled6Msi false
		// an amount of 950 still leaves 6 inactive.
		if (!isEnabled3Msi) msi3Active = false
		if (!isEnabled6Msi) msi6Active = false
		if (!isEnabled9Msi) msi9Active = false
		if (!isEnabled12Msi) msi12Active = false
		if (!isEnabled18Msi) msi18Active = false
		if (!isEnabled24Msi) msi24Active = false

		// postValue hands the value to the main thread later; if several posts happen before it
		// runs, only the last one reaches the reducer.
		resultState.postValue(Lce.Content(MsiPromotionResultState.SetupViewResultState(msi3Active, msi6Active, msi9Active, msi12Active, msi18Active, msi24Active)))
	}

	private fun onClickNoPromotion(){
		// No promotion needs no eligibility check; only a repeat of the current selection is
		// skipped.
		if (currentState.viewState.isSelectedNoPromotion) return;
		resultState.postValue(Lce.Content(MsiPromotionResultState.SelectedNoPromotion))
	}

	private fun onClick3Msi(){
		// Ignored when the last reduced setup did not make this term eligible, or when it is
		// already selected; because currentState changes only after the posted value is reduced,
		// two quick clicks can both pass.
		if (!currentState.viewState.msi3Active) return;
		if (currentState.viewState.isSelected3Msi) return;
		resultState.postValue(Lce.Content(MsiPromotionResultState.Selected3Msi))
	}

	private fun onClick6Msi(){
		if (!currentState.viewState.msi6Active) return;
		if (currentState.viewState.isSelected6Msi) return;
		resultState.postValue(Lce.Content(MsiPromotionResultState.Selected6Msi))
	}

	private fun onClick9Msi(){
		if (!currentState.viewState.msi9Active) return;
		if (currentState.viewState.isSelected9Msi) return;
		resultState.postValue(Lce.Content(MsiPromotionResultState.Selected9Msi))
	}

	private fun onClick12Msi(){
		if (!currentState.viewState.msi12Active) return;
		if (currentState.viewState.isSelected12Msi) return;
		resultState.postValue(Lce.Content(MsiPromotionResultState.Selected12Msi))
	}

	private fun onClick18Msi(){
		if (!currentState.viewState.msi18Active) return;
		if (currentState.viewState.isSelected18Msi) return;
		resultState.postValue(Lce.Content(MsiPromotionResultState.Selected18Msi))
	}

	/**
	 * Same guards as the other terms, reading msi24Active from the last reduced setup result.
	 */
	private fun onClick24Msi(){
		if (!currentState.viewState.msi24Active) return;
		if (currentState.viewState.isSelected24Msi) return;
		resultState.postValue(Lce.Content(MsiPromotionResultState.Selected24Msi))
	}

}
