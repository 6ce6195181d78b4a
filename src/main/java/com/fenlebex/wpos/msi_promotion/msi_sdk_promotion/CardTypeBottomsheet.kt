/*
 * Shows a bottom sheet where the user picks one card type from a string array passed in arguments
 * and confirms with a continue button. newInstance puts the array and an amount into arguments.
 * onCreateView wraps each string in a CardTypeItem, and onViewCreated hands that list to
 * CardTypeAdapter. Each adapter tap updates creditCardSelected and positionSelected and enables
 * the button. The button's click passes those values to the CardTypeListener given to
 * setCardTypeListener, so that listener must be set before the button can report anything.
 */
package com.fenlebex.wpos.msi_promotion.msi_sdk_promotion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlebex.wpos.databinding.CardTypeBottomSheetBinding

class CardTypeBottomsheet : BottomSheetDialogFragment() {

    private var amount: Double? = null
    private var binding: CardTypeBottomSheetBinding? = null
    private var listener: CardTypeListener? = null
    private var cardTypeArray: Array<String>? = null
    private var cardTypeItemArray: ArrayList<CardTypeItem>? = null
    var creditCardSelected: Boolean = false
    var positionSelected = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CardTypeBottomSheetBinding.inflate(inflater, container, false)
        // Back presses and taps outside the sheet do not dismiss it.
        isCancelable = false

        arguments?.let {
            amount = it.getDouble(ARG_AMOUNT)
        }

        cardTypeItemArray = arrayListOf()
        // With no arguments or no array, nothing is added and the list stays empty.
        cardTypeArray = arguments?.getStringArray(ARG_CARD_TYPE_ARRAY)

        cardTypeArray?.forEach { cardType ->
            cardTypeItemArray?.add(CardTypeItem(cardType, false))
        }

        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding?.let {

            // Starts disabled; the adapter callback below enables it after the first card tap.
            binding?.btnContinue?.isEnabled = false

            // The list was built in onCreateView, which runs before onViewCreated, so it is
            // non-null here.
            it.rvCardType.adapter = CardTypeAdapter(cardTypeItemArray!!)
            it.rvCardType.layoutManager = LinearLayoutManager(requireContext())
            val adapter = it.rvCardType.adapter as CardTypeAdapter

            adapter.setOnCardTypeListener(object : CardTypeAdapter.CardTypeInterface {
                override fun cardSelected(position: Int, isSelectedCreditCard: Boolean) {
                    creditCardSelected = isSelectedCreditCard
                    positionSelected = position
                    enableContinueButton()
                }
            })

            binding?.btnContinue?.setOnClickListener {
                // Sends the last tapped position and credit flag. The sheet is not dismissed here.
                listener?.cardSelected(positionSelected, creditCardSelected)
            }
        }
    }

    companion object {
        val TAG: String = CardTypeBottomsheet::class.java.name
        val ARG_CARD_TYPE_ARRAY = "ARG_CARD_TYPE_ARRAY"
        val ARG_AMOUNT = "ARG_AMOUNT"

        /**
         * Sets no arguments, so the list is empty and amount stays null.
         */
        fun newInstance(): CardTypeBottomsheet {
            return CardTypeBottomsheet()
        }

        @JvmStatic
        fun newInstance(array: Array<String?>?, amount: Double): CardTypeBottomsheet {
            val fragment = CardTypeBottomsheet()
            val args = Bundle()
            args.putStringArray(ARG_CARD_TYPE_ARRAY, array)
            args.putDouble(ARG_AMOUNT, amount)
            fragment.arguments = args
            return fragment
        }
    }

    fun enableContinueButton() {
        binding?.btnContinue?.isEnabled = true
    }

    fun setCardTypeListener(listener: CardTypeListener) {
        this.listener = listener
    }

}
