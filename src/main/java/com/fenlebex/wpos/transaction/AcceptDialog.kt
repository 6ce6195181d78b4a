/*
 * Shows a full-screen dialog with a title passed in by the caller and a single accept button. The
 * title and click callback come in through the constructor; the title is kept in the arguments, so
 * the dialog the system re-creates (rotation) through the no-argument constructor shows it again,
 * with the default callback. onCreateView sizes the window and inflates the layout, and
 * onViewCreated then fills in the title and wires up the button.
 */
package com.fenlebex.wpos.transaction

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.fenlebex.wpos.R

class AcceptDialog(title: String = "", private val onAcceptClick: () -> Unit ={}): DialogFragment() {
    init { arguments = Bundle().apply { putString("title", title) } }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        // Back presses and taps outside do not close the dialog, so the accept button is the only
        // way out.
        isCancelable = false

        return inflater.inflate(R.layout.accept_dialog,container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tvTitle).text = requireArguments().getString("title")

        view.findViewById<Button>(R.id.btnAccept).apply{
            text = requireActivity().getString(R.string.msg_accept)

            // The callback runs first and the dialog closes afterwards. With the default empty
            // lambda, a click only dismisses the dialog.
            setOnClickListener{
                onAcceptClick()
                dismiss()
            }
        }
    }
}
