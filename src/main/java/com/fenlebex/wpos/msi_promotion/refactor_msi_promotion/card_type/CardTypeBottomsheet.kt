/*
 * Presents the card-type names passed in its arguments as a list in a bottom sheet and relays the
 * user's choice. onCreateView turns the argument string array into CardTypeItem rows.
 * onViewCreated gives those rows to CardTypeAdapter, whose taps store the chosen position and
 * credit flag here and enable the continue button. Pressing continue sends the stored pair to the
 * CardTypeListener. setCardTypeListener must be called before then, or the choice reaches no one.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlebex.wpos.databinding.CardTypeBottomSheetBinding

class CardTypeBottomsheet : BottomSheetDialogFragment() {

    private var binding: CardTypeBottomSheetBinding? = null
    private var cardTypeItemArray: ArrayList<CardTypeItem>? = null
    private var cardTypeArray: Array<String>? = null
    private var amount: Double? = null
    private var listener: CardTypeListener? = null
    /**
     * Last values reported by the adapter; positionSelected stays -1 until a row is tapped.
     */
    var creditCardSelected = false
    var positionSelected = -1

    companion object {
        val TAG = CardTypeBottomsheet::class.java.name
        val ARG_CARD_TYPE_ARRAY = "ARG_CARD_TYPE_ARRAY"
        val ARG_AMOUNT = "ARG_AMOUNT"

        /**
         * Sets no arguments, so the list comes out empty and amount stays null.
         */
        fun newInstance(): CardTypeBottomsheet {
            return CardTypeBottomsheet()
        }

        @JvmStatic
        fun newInstance(array: Array<String>?, amount: Double): CardTypeBottomsheet {
            val bottomsheet = CardTypeBottomsheet()
            val bundle = Bundle()
            bundle.putStringArray(ARG_CARD_TYPE_ARRAY, array)
            bundle.putDouble(ARG_AMOUNT, amount)
            bottomsheet.arguments = bundle
            return bottomsheet
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CardTypeBottomSheetBinding.inflate(inflater, container, false)

        // The back press and a tap outside do not dismiss the sheet; it stays open until it is
        // closed in code.
        isCancelable = false

        amount = arguments?.getDouble(ARG_AMOUNT)
        // Rebuilt from the arguments each time the view is created; a null array leaves it empty,
        // and every row starts unselected.
        cardTypeItemArray = arrayListOf()
        cardTypeArray = arguments?.getStringArray(ARG_CARD_TYPE_ARRAY)
        cardTypeArray?.forEach {
            cardTypeItemArray?.add(CardTypeItem(it, false))
        }
        return binding?.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.run {
            // Enabled only after a row tap has stored its position, so continue never sends -1.
            btnContinue.isEnabled = false
            rvCardType.run {
                adapter = CardTypeAdapter(cardTypeItemArray!!).also {
                    it.setOnCardTypeListener(object : CardTypeAdapter.CardTypeInterface {
                        override fun cardSelected(position: Int, isSelectedCreditCard: Boolean) {

                            creditCardSelected = isSelectedCreditCard
                            positionSelected = position
                            enableContinueButton()
                        }
                    })
                }
                layoutManager = LinearLayoutManager(requireContext())
            }
            btnContinue.setOnClickListener {
                listener?.cardSelected(positionSelected, creditCardSelected)
            }
        }
    }

    internal fun enableContinueButton() {
        binding?.btnContinue?.isEnabled = true
    }

    fun setCardTypeListener(listener: CardTypeListener) {
        this.listener = listener
    }
}
