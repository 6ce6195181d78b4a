/*
 * Shows a bottom sheet that asks whether the card is credit or debit and reports the choice as a
 * boolean through CardTypeBottomSheetListener. Call setCardTypeListener before the sheet's views
 * are set up. The click handlers read the lateinit listener, so a tap with no listener set throws
 * UninitializedPropertyAccessException.
 */
package com.fenlebex.wpos.msi_promotion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlebex.wpos.databinding.FragmentCardTypeBottomSheetBinding

class CardTypeBottomSheetFragment : BottomSheetDialogFragment() {
    private lateinit var cardTypeBottomSheetListener: CardTypeBottomSheetListener
    private lateinit var binding: FragmentCardTypeBottomSheetBinding

    companion object {
        fun newInstance() = CardTypeBottomSheetFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCardTypeBottomSheetBinding.inflate(inflater, container, false)

        // Back press and outside taps do not close the sheet, so it only goes away once one of the
        // two cards is chosen.
        isCancelable = false

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        binding.cvCreditCard.setOnClickListener { cardTypeBottomSheetListener.onCreditCardSelected(true) }
        binding.cvDebitCard.setOnClickListener { cardTypeBottomSheetListener.onCreditCardSelected(false) }
    }

    fun setCardTypeListener(cardTypeBottomSheetListener: CardTypeBottomSheetListener) {
        this.cardTypeBottomSheetListener = cardTypeBottomSheetListener
    }
}
