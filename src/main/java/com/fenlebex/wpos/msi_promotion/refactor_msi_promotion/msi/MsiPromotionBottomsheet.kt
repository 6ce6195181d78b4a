/*
 * Shows a bottom sheet that offers installment plans of 3, 6, 9, 12 or 18 payments for one amount
 * and reports the chosen Promotion to a listener. newInstance packs the amount and the per-plan
 * flags into the arguments, and onCreate reads them back. onViewCreated combines those flags with
 * the store's MSI config and sends a SetupView event to the view model. Its observed state
 * switches on the matching cards. Tapping a card records the plan and enables the pay button;
 * either button then calls the listener and dismisses.
 */
package com.fenlebex.wpos.msi_promotion.refactor_msi_promotion.msi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.card.MaterialCardView
import com.fenlebex.android.repository.database.repository.StoreConfigRepository
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.wpos.databinding.MsiBottomsheetBinding
import com.fenlebex.wpos.msi_promotion.MsiPromotionState
import com.fenlebex.wpos.mvi.WPosState
import dagger.hilt.android.AndroidEntryPoint
import java.math.BigDecimal
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/*
 * Holds private argument keys for the amount and the six plan flags, matching the fields of
 * SetupView.
 */
private const val ARG_AMOUNT = "arg.amount"
private const val ARG_3MSI = "arg.3msi"
private const val ARG_6MSI = "arg.6msi"
private const val ARG_9MSI = "arg.9msi"
private const val ARG_12MSI = "arg.12msi"
private const val ARG_18MSI = "arg.18msi"
private const val ARG_24MSI = "arg.24msi"

/**
 * Hilt injects storeConfigRepository when the fragment is attached, so it is set before
 * onViewCreated launches the config lookup.
 */
@AndroidEntryPoint
class MsiPromotionBottomsheet : Hilt_MsiPromotionBottomsheet() {
    /**
     * Created in onCreate; renderState and the SetupView event rely on it existing by then.
     */
    private lateinit var viewModel: MsiPromotionBottomsheetViewModel

    /**
     * Flags come from the arguments; each one is ANDed with the store config's matching flag
     * before it reaches the view model.
     */
    private var isEnabled3Msi: Boolean = false
    private var isEnabled6Msi: Boolean = false
    private var isEnabled9Msi: Boolean = false
    private var isEnabled12Msi: Boolean = false
    private var isEnabled18Msi: Boolean = false
    private var isEnabled24Msi: Boolean = false
    /**
     * Stays null until a card is tapped, and the pay button does nothing while it is null.
     */
    private var promotion: Promotion? = null
    /**
     * Card currently outlined as selected, so the next tap can reset its stroke.
     */
    private var currentCardSelected: MaterialCardView? = null
    /**
     * Set in onCreate from the arguments, and zero when the argument is missing; each active plan
     * divides it by its number of payments.
     */
    private lateinit var amount: BigDecimal
    /**
     * Must be assigned through setMsiPromotionListener before either button is clicked, or reading
     * this lateinit throws.
     */
    private lateinit var promotionBottomSheetListener: PromotionBottomSheetListener

    private lateinit var binding: MsiBottomsheetBinding

    @Inject
    lateinit var storeConfigRepository: StoreConfigRepository

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read first, so amount and the flags are ready before any view or state
        // uses them.
        getDataFromBundle()
        viewModel = ViewModelProvider(this).get(MsiPromotionBottomsheetViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The sheet cannot be dismissed by back press or an outside tap, so only the two buttons
        // close it.
        isCancelable = false
        binding = MsiBottomsheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops rendering once the view is destroyed, so binding
        // is never touched afterward.
        viewModel.state.observe(viewLifecycleOwner) { renderState(it) }
        lifecycleScope.launch(Dispatchers.Main) {
            val msiConfig = storeConfigRepository.getMsiConfig()
            // A plan is offered only when both the argument flag and the config agree; a null
            // config gives false for plans 3 to 18 because null == true is false.
            viewModel.onEvent(
                MsiPromotionBottomsheetEvent.SetupView(
                    amount,
                    isEnabled3Msi && msiConfig?.is3MonthsEnable == true,
                    isEnabled6Msi && msiConfig?.is6MonthsEnable == true,
                    isEnabled9Msi && msiConfig?.is9MonthsEnable == true,
                    isEnabled12Msi && msiConfig?.is12MonthsEnable == true,
                    isEnabled18Msi && msiConfig?.is18MonthsEnable == true,
                    isEnabled24Msi
                )
            )
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Choosing no promotion always reports Promotion.A_NORMAL before closing.
        binding.btnNoPromotion.setOnClickListener {
            promotionBottomSheetListener.onPromotionSelected(Promotion.A_NORMAL)
            dismiss()
        }

        binding.btnPayWithPromotion.setOnClickListener {
            // A click before any card is chosen is ignored, and the sheet stays open.
            promotion?.let {
                promotionBottomSheetListener.onPromotionSelected(it)
                dismiss()
            }
        };

        // Expanded
        val d = dialog as BottomSheetDialog
        // design_bottom_sheet is the Material dialog's sheet container; forcing STATE_EXPANDED
        // shows every card without dragging, and the !! throws if that view is absent.
        val bottomsheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val behavior = BottomSheetBehavior.from(bottomsheet!!)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun renderState(state: WPosState) {
        // Other WPosState types are ignored, and this only switches cards on, never off.
        if (state is MsiPromotionState) {
            if (state.viewState.msi3Active)
                // Example: an amount of 1200 gives 1200 / 3 = 400.0, formatted as "$400.00" and
                // placed into msi_formatter.
                setMsiEnableCardView(
                    binding.cv3msi,
                    binding.tv3msi,
                    binding.tv3msiAmount,
                    getString(com.fenlebex.wpos.R.string.msi_formatter, amountFormat(amount.toDouble() / 3)),
                    onClick = {
                        promotion = Promotion.A_3MSI
                    }
                )
            if (state.viewState.msi6Active)
                setMsiEnableCardView(
                    binding.cv6msi,
                    binding.tv6msi,
                    binding.tv6msiAmount,
                    getString(com.fenlebex.wpos.R.string.msi_formatter, amountFormat(amount.toDouble() / 6)),
                    onClick = {
                        promotion = Promotion.A_6MSI
                    }
                )
            if (state.viewState.msi9Active)
                setMsiEnableCardView(
                    binding.cv9msi,
                    binding.tv9msi,
                    binding.tv9msiAmount,
                    getString(com.fenlebex.wpos.R.string.msi_formatter, amountFormat(amount.toDouble() / 9)),
                    onClick = {
                        promotion = Promotion.A_9MSI
                    }
                )
            if (state.viewState.msi12Active)
                setMsiEnableCardView(
                    binding.cv12msi,
                    binding.tv12msi,
                    binding.tv12msiAmount,
                    getString(com.fenlebex.wpos.R.string.msi_formatter, amountFormat(amount.toDouble() / 12)),
                    onClick = {
                        promotion = Promotion.A_12MSI
                    }
                )
            if (state.viewState.msi18Active)
                setMsiEnableCardView(
                    binding.cv18msi,
                    binding.tv18msi,
                    binding.tv18msiAmount,
                    getString(com.fenlebex.wpos.R.string.msi_formatter, amountFormat(amount.toDouble() / 18)),
                    onClick = {
                        promotion = Promotion.A_18MSI
                    }
                )
        }
    }

    private fun setMsiEnableCardView(
        cardView: MaterialCardView,
        msiMonths: TextView,
        msiValue: TextView,
        msiAmount: String,
        onClick: () -> Unit
    ) {
        // Recolors the card and its labels to the active palette and fills in the per-payment
        // amount.
        cardView.setBackgroundColor(
            ContextCompat.getColor(
                requireContext(),
                com.fenlebex.wpos.R.color.colorWhite
            )
        )
        msiMonths.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                com.fenlebex.wpos.R.color.colorPrimaryDark
            )
        )
        msiValue.setTextColor(ContextCompat.getColor(requireContext(), com.fenlebex.wpos.R.color.black_panther))
        msiValue.text = msiAmount

        // Selection is exclusive: the previous card's stroke goes back to solitude_color, and this
        // card gets colorPrimaryDark.
        cardView.setOnClickListener {
            currentCardSelected?.apply {
                strokeColor = ContextCompat.getColor(requireContext(), com.fenlebex.wpos.R.color.solitude_color)
            }

            cardView.apply {
                strokeColor = ContextCompat.getColor(requireContext(), com.fenlebex.wpos.R.color.colorPrimaryDark)
            }

            currentCardSelected = cardView
            // The pay button is enabled here, at the same moment onClick sets promotion.
            binding.btnPayWithPromotion.isEnabled = true
            onClick()
        }
    }

    /**
     * The format uses the default locale, so grouping follows it; in English, 1234.5 becomes
     * "$1,234.50", and null prints "$0.00".
     */
    private fun amountFormat(amount: Double?): String =
        String.format("$%,.2f", amount ?: 0.00)

    fun setMsiPromotionListener(promotionBottomSheetListener: PromotionBottomSheetListener) {
        this.promotionBottomSheetListener = promotionBottomSheetListener
    }

    private fun getDataFromBundle() {
        // A missing or null amount falls back to zero, so every plan would show $0.00.
        amount = arguments?.getSerializable(ARG_AMOUNT) as BigDecimal? ?: BigDecimal(0.0)
        // A missing key yields false, so plans not passed in are never offered.
        isEnabled3Msi = arguments?.getBoolean(ARG_3MSI) ?: false
        isEnabled6Msi = arguments?.getBoolean(ARG_6MSI) ?: false
        isEnabled9Msi = arguments?.getBoolean(ARG_9MSI) ?: false
        isEnabled12Msi = arguments?.getBoolean(ARG_12MSI) ?: false
        isEnabled18Msi = arguments?.getBoolean(ARG_18MSI) ?: false
        isEnabled24Msi = arguments?.getBoolean(ARG_24MSI) ?: false
    }

    companion object {
        fun newInstance(
            amount: BigDecimal,
            isEnabled3Msi: Boolean,
            isEnabled6Msi: Boolean,
            isEnabled9Msi: Boolean,
            isEnabled12Msi: Boolean,
            isEnabled18Msi: Boolean,
            isEnabled24Msi: Boolean
        ): MsiPromotionBottomsheet {
            // These keys must match the ones read in getDataFromBundle; because they live in
            // arguments, a recreated sheet gets the same amount and flags.
            return MsiPromotionBottomsheet().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_AMOUNT, amount)
                    putSerializable(ARG_3MSI, isEnabled3Msi)
                    putSerializable(ARG_6MSI, isEnabled6Msi)
                    putSerializable(ARG_9MSI, isEnabled9Msi)
                    putSerializable(ARG_12MSI, isEnabled12Msi)
                    putSerializable(ARG_18MSI, isEnabled18Msi)
                    putSerializable(ARG_24MSI, isEnabled24Msi)
                }
            }
        }
    }
}
