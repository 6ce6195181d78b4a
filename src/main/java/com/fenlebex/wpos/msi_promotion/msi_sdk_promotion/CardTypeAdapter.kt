/*
 * Shows card-type names as selectable cards with a radio button, keeps one highlighted row and
 * reports each tap to a registered listener. A tap stores the tapped row in rowIndex and sorts the
 * bound name into credit or debit. It then calls the listener and redraws every row. On that
 * redraw only the row equal to rowIndex gets the highlight stroke and a checked radio button.
 */
package com.fenlebex.wpos.msi_promotion.msi_sdk_promotion

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenlebex.wpos.R
import com.fenlebex.wpos.databinding.CardTypeItemBinding

class CardTypeAdapter(private val data: ArrayList<CardTypeItem>) :
    RecyclerView.Adapter<CardTypeAdapter.ViewHolder>() {

    /**
     * Adapter position of the tapped row. It starts at -1, so no row is highlighted before the
     * first tap.
     */
    private var rowIndex = -1

    interface CardTypeInterface {
        fun cardSelected(position: Int, isSelectedCreditCard: Boolean)
    }

    inner class ViewHolder(private val _binding: CardTypeItemBinding) :
        RecyclerView.ViewHolder(_binding.root) {
        val binding: CardTypeItemBinding
            get() = _binding

        fun bind(cardTypeItem: String) {
            _binding.cardTypeItem = cardTypeItem
        }

    }

    private var listener: CardTypeInterface? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cardTypeItem = CardTypeItemBinding.inflate(inflater, parent, false)

        return ViewHolder(cardTypeItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position].cardTypeName)

        holder.binding.cv.setOnClickListener {
            Log.d("click_tg","click: $position")
            // Stored before notifyDataSetChanged, so the rebind marks this row and clears the one
            // marked before.
            rowIndex = holder.adapterPosition
            val itemText = holder.binding.cardTypeItem!!
            // Substrings are checked in order. A name holding both words, for example
            // "CREDITO/DEBITO", matches the first branch and reports true.
            when {
                itemText.contains("CREDITO") -> {
                    listener?.cardSelected(position, true)
                }
                itemText.contains("DEBITO") -> {
                    listener?.cardSelected(position, false)
                }
                else -> {
                    // Card types that are neither credit nor debit are treated as credit
                    listener?.cardSelected(position, true)
                }
            }
            // Rebinds all rows, so the old selection loses its stroke and check.
            notifyDataSetChanged()
        }

        if (rowIndex == position) {
            holder.binding.cv.strokeColor =
                ContextCompat.getColor(holder.binding.cv.context, R.color.royal_blue)
            holder.binding.radioButton.isChecked = true
        } else {
            holder.binding.cv.strokeColor =
                ContextCompat.getColor(holder.binding.cv.context, R.color.solitude_color)
            holder.binding.radioButton.isChecked = false
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setOnCardTypeListener(listener: CardTypeInterface) {
        this.listener = listener
    }

}
