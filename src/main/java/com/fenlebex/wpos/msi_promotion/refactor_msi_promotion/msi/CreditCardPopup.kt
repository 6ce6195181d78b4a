/*
 * Shows a dialog, which cannot be cancelled, asking whether the card is a credit card and passes
 * the tapped answer to a listener. The listener must be registered through
 * setOnCreditCardListenerPopup, and the dialog never dismisses itself, so the listener has to
 * close it.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.fenlebex.wpos.databinding.CardTypeRefactorPopupBinding

class CreditCardPopup : DialogFragment() {
    private var binding: CardTypeRefactorPopupBinding? = null
    /**
     * Stays null until it is set, and taps before then do nothing.
     */
    private var listener: CreditCardPopupListener? = null

    companion object{
        val TAG = "java"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Styles have to be set in onCreate, before the dialog and its window exist.
        setStyle(STYLE_NO_TITLE, 16973830)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = CardTypeRefactorPopupBinding.inflate(inflater, container, false)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps are ignored, so one of the two buttons is the only way
        // out.
        isCancelable = false
        binding?.btnCreditCard?.setOnClickListener {
            listener?.isCreditCard(true)
        }
        binding?.btnNoCreditCard?.setOnClickListener {
            listener?.isCreditCard(false)
        }

        return binding?.root
    }

    fun setOnCreditCardListenerPopup(listener: CreditCardPopupListener){
        this.listener = listener
    }

    interface CreditCardPopupListener{
        fun isCreditCard(isCreditCard : Boolean)
    }
}
