/*
 * Shows card-type names as selectable rows and keeps one row selected at a time. A tap records
 * that row, tells the registered listener whether the name reads as credit, and redraws every row
 * so that only the recorded row shows the highlighted stroke and a checked radio button.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.card_type

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.fenlebex.wpos.R
import com.fenlebex.wpos.databinding.CardTypeItemBinding

class CardTypeAdapter(private val data: ArrayList<CardTypeItem>) :
    RecyclerView.Adapter<CardTypeAdapter.ViewHolder>() {

    /**
     * Position of the selected row; -1 means none, so no row starts highlighted.
     */
    private var rowIndex = -1
    private var listener: CardTypeInterface? = null

    inner class ViewHolder(val binding: CardTypeItemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {
            binding.cardTypeItem = item
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val cardTypeItem = CardTypeItemBinding.inflate(inflater, parent, false)
        return ViewHolder(cardTypeItem)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.bind(item.cardTypeName)
        holder.binding.cv.setOnClickListener {
            // Stored before the full refresh so that the next bind pass highlights this row.
            rowIndex = holder.adapterPosition
            // The card is treated as a credit card when its name says so
            with(holder.binding.cardTypeItem!!) {
                // Names containing the credit wording report true; every other name reports false.
                when {
                    contains("CREDITO") || contains("CRÉDITO") -> {
                        listener?.cardSelected(position, true)
                    }
                    contains("DEBITO") || contains("DÉDITO") -> {
                        listener?.cardSelected(position, false)

                    }
                    else -> listener?.cardSelected(position, false)
                }
            }
            // Rebinds every row so the row selected before loses its highlight.
            notifyDataSetChanged()
        }

        // Both branches set the stroke and radio state because a recycled holder keeps whatever
        // its previous row left.
        if (rowIndex == position) {
            holder.binding.cv.setStrokeColor(
                ContextCompat.getColor(
                    holder.binding.cv.context,
                    R.color.royal_blue
                )
            )
            holder.binding.radioButton.isChecked = true
        } else {
            holder.binding.cv.setStrokeColor(
                ContextCompat.getColor(
                    holder.binding.cv.context,
                    R.color.solitude_color
                )
            )
            holder.binding.radioButton.isChecked = false
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    interface CardTypeInterface {
        fun cardSelected(position: Int, isSelectedCreditCard: Boolean)
    }

    /**
     * Until this is called, taps still move the highlight but notify no one.
     */
    fun setOnCardTypeListener(listener: CardTypeInterface) {
        this.listener = listener
    }
}
