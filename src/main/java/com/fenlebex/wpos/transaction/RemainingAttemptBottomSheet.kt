/*
 * Shows a bottom sheet with the number of attempts left before the card is blocked, plus a retry
 * button. newInstance puts the count into the fragment arguments, onCreate reads it back, and
 * onViewCreated writes it into the subtitle. A retry tap goes to the AttemptListener set through
 * setAttemptListener.
 */
package com.fenlebex.wpos.transaction

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlebex.wpos.databinding.BottomsheetRemainingAttemptBinding

class RemainingAttemptBottomSheet : BottomSheetDialogFragment() {

    private lateinit var binding: BottomsheetRemainingAttemptBinding

    private var attemptListener: AttemptListener? = null
    private var attempt: Int = 0

    interface AttemptListener {
        fun intentAgain()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the count stored by newInstance; with no argument bundle the count stays 0.
        attempt = arguments?.let {
            it.getInt(ATTEMPT_ARG)
        } ?: 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = BottomsheetRemainingAttemptBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If no listener was set, the tap does nothing.
        binding.btnAttempt.setOnClickListener {
            attemptListener?.intentAgain()
        }

        binding.txvNipSubtitulo.text =
            "Inténtalo nuevamente, tienes $attempt intentos antes de que tu tarjeta sea bloqueada."

        binding.lttStatusAttampt.setMinFrame(424)
        binding.lttStatusAttampt.setMaxFrame(613)

    }

    /**
     * The listener is kept only in this field, not in the arguments, so it must be set again
     * whenever the fragment is recreated.
     */
    fun setAttemptListener(listener: AttemptListener) {
        attemptListener = listener
    }

    companion object {
        val TAG = RemainingAttemptBottomSheet::class.java.name
        val ATTEMPT_ARG: String = "ATTEMPT_ARG"

        fun newInstance(attempt: Int): RemainingAttemptBottomSheet {
            return RemainingAttemptBottomSheet().apply {
                arguments = Bundle().apply {
                    putInt(ATTEMPT_ARG, attempt)
                }
            }
        }
    }

}
