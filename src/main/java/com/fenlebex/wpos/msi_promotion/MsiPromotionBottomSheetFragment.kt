/*
 * Shows a bottom sheet where the user picks one Promotion for a purchase amount: a normal payment
 * or 3, 6, 9, 12 or 18 MSI. The amount travels from newInstance through the fragment arguments. It
 * is read back in onCreate and sent to MsiPromotionViewModel as a SetupView event once the view
 * exists. The view model answers with an MsiPromotionState that decides which cards are visible
 * and whether the sheet can be dismissed. Taps on a card go straight to the
 * PromotionBottomSheetListener, which the caller must attach with setMsiPromotionListener before
 * any tap.
 */
package com.fenlebex.wpos.msi_promotion

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.fenlebex.repository.io.transaction.Promotion
import com.fenlebex.wpos.databinding.FragmentMsiPromotionBottomSheetBinding
import com.fenlebex.wpos.mvi.WPosState
import com.fenlebex.wpos.util.WposUtils
import java.math.BigDecimal

/*
 * Bundle key for the amount argument, visible only inside this file.
 */
private const val ARG_AMOUNT = "arg.amount"

class MsiPromotionBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Receives every card tap. It is lateinit, so a tap before setMsiPromotionListener has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var promotionBottomSheetListener: PromotionBottomSheetListener

    private lateinit var viewModel: MsiPromotionViewModel
    /**
     * Set in onCreate by getDataFromBundle, so it is always initialised before onViewCreated sends
     * it to the view model.
     */
    private lateinit var amount: BigDecimal

    /**
     * Written only by setPromotion and the isSelected methods, which also paint the matching card;
     * it stays null until one of them runs.
     */
    private var promotion: Promotion? = null

    /**
     * Assigned in onCreateView, and every method that touches the cards or the continue button
     * depends on that having happened first.
     */
    private lateinit var binding: FragmentMsiPromotionBottomSheetBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before onViewCreated reads amount, because amount is lateinit and reading it
        // uninitialised throws.
        getDataFromBundle()
        // Scoping the provider to this fragment keeps the same view model, and with it its state,
        // across configuration changes of the sheet.
        viewModel = ViewModelProvider(this).get(MsiPromotionViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the dialog itself places the returned root into its
        // window.
        binding = FragmentMsiPromotionBottomSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The continue button starts disabled, and only enableContinueMsiButton turns it on,
        // together with its green background.
        binding.constraintContinueMsiPromotionWpos.isEnabled = false

        // Each card handler only forwards its fixed Promotion to the listener. Nothing in these
        // handlers changes the card highlighting or the promotion field.
        binding.cvNoMsi.setOnClickListener {
            promotionBottomSheetListener.onPromotionSelected(Promotion.A_NORMAL)
        }

        binding.cv3Msi.setOnClickListener {
            promotionBottomSheetListener.onPromotionSelected(Promotion.A_3MSI)
        }

        binding.cv6Msi.setOnClickListener {
            promotionBottomSheetListener.onPromotionSelected(Promotion.A_6MSI)
        }

        binding.cv9Msi.setOnClickListener {
            promotionBottomSheetListener.onPromotionSelected(Promotion.A_9MSI)
        }

        binding.cv12Msi.setOnClickListener {
            promotionBottomSheetListener.onPromotionSelected(Promotion.A_12MSI)
        }

        binding.cv18Msi.setOnClickListener {
            promotionBottomSheetListener.onPromotionSelected(Promotion.A_18MSI)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observing with viewLifecycleOwner ties updates to the current view, so a destroyed view
        // and its binding receive no further state.
        viewModel.state.observe(viewLifecycleOwner, ::renderState)

        // Sent each time a view is created, so a recreated view asks the view model to set up
        // again for the same amount.
        viewModel.onEvent(MsiPromotionEvent.SetupView(amount))
    }

    /**
     * States of any other WPosState type are ignored. The no-MSI card has no visibility switch, so
     * it always stays shown. Each MSI card follows its own flag: for example, a state where only
     * msi3Active is true leaves the normal and 3 MSI cards on screen and removes the other four.
     */
    private fun renderState(state: WPosState) {
        if (state is MsiPromotionState) {
            showMsi3(state.viewState.msi3Active)
            showMsi6(state.viewState.msi6Active)
            showMsi9(state.viewState.msi9Active)
            showMsi12(state.viewState.msi12Active)
            showMsi18(state.viewState.msi18Active)

            // setCancelable decides whether a back press or a touch outside the sheet dismisses
            // it.
            isCancelableBottomSheet(state.viewState.isCancelable)
        }
    }

    private fun setPromotion(promotion: Promotion) {
        this.promotion = promotion
    }

    /**
     * Marks one card as chosen. The chosen card gets a purple background and white text, and the
     * other five get a white background and purple text. It then records the promotion and enables
     * continue. Each isSelected method repeats this for its own card, so adding a card means
     * updating all six methods together. A false argument leaves every view and field untouched.
     */
    private fun isSelectedNormalPromotion(isSelected: Boolean) {
        if (isSelected) {
            promotion = Promotion.A_NORMAL
            val purpleBacground = WposUtils.getBackgroundPurpleItemSelected(requireContext())
            val whiteTextColor = WposUtils.getWhiteColor(requireContext())
            ViewCompat.setBackground(binding.cvNoMsi, purpleBacground)
            binding.txvNormalPromotion.setTextColor(whiteTextColor)

            val whiteBackground = WposUtils.getBackgroundWhiteItemNoSelected(requireContext())
            val purpleTextColor = WposUtils.getPurpleColor(requireContext())
            ViewCompat.setBackground(binding.cv3Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv6Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv9Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv12Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv18Msi, whiteBackground)
            binding.txv3msi.setTextColor(purpleTextColor)
            binding.txv6msi.setTextColor(purpleTextColor)
            binding.txv9msi.setTextColor(purpleTextColor)
            binding.txv12msi.setTextColor(purpleTextColor)
            binding.txv18msi.setTextColor(purpleTextColor)

            enableContinueMsiButton()
        }
    }

    /**
     * Follows the same pattern with cv3Msi as the chosen card, while cvNoMsi joins the four other
     * cards that are reset to white with purple text.
     */
    private fun isSelected3MsiPromotion(isSelected: Boolean) {
        if (isSelected) {
            promotion = Promotion.A_3MSI
            val purpleBacground = WposUtils.getBackgroundPurpleItemSelected(requireContext())
            val whiteTextColor = WposUtils.getWhiteColor(requireContext())
            ViewCompat.setBackground(binding.cv3Msi, purpleBacground)
            binding.txv3msi.setTextColor(whiteTextColor)

            val whiteBackground = WposUtils.getBackgroundWhiteItemNoSelected(requireContext())
            val purpleTextColor = WposUtils.getPurpleColor(requireContext())
            ViewCompat.setBackground(binding.cvNoMsi, whiteBackground)
            ViewCompat.setBackground(binding.cv6Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv9Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv12Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv18Msi, whiteBackground)
            binding.txvNormalPromotion.setTextColor(purpleTextColor)
            binding.txv6msi.setTextColor(purpleTextColor)
            binding.txv9msi.setTextColor(purpleTextColor)
            binding.txv12msi.setTextColor(purpleTextColor)
            binding.txv18msi.setTextColor(purpleTextColor)

            enableContinueMsiButton()
        }
    }

    private fun isSelected6MsiPromotion(isSelected: Boolean) {
        if (isSelected) {
            promotion = Promotion.A_6MSI
            val purpleBacground = WposUtils.getBackgroundPurpleItemSelected(requireContext())
            val whiteTextColor = WposUtils.getWhiteColor(requireContext())
            ViewCompat.setBackground(binding.cv6Msi, purpleBacground)
            binding.txv6msi.setTextColor(whiteTextColor)

            val whiteBackground = WposUtils.getBackgroundWhiteItemNoSelected(requireContext())
            val purpleTextColor = WposUtils.getPurpleColor(requireContext())
            ViewCompat.setBackground(binding.cvNoMsi, whiteBackground)
            ViewCompat.setBackground(binding.cv3Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv9Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv12Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv18Msi, whiteBackground)
            binding.txvNormalPromotion.setTextColor(purpleTextColor)
            binding.txv3msi.setTextColor(purpleTextColor)
            binding.txv9msi.setTextColor(purpleTextColor)
            binding.txv12msi.setTextColor(purpleTextColor)
            binding.txv18msi.setTextColor(purpleTextColor)

            enableContinueMsiButton()
        }
    }

    private fun isSelected9MsiPromotion(isSelected: Boolean) {
        if (isSelected) {
            promotion = Promotion.A_9MSI
            val purpleBacground = WposUtils.getBackgroundPurpleItemSelected(requireContext())
            val whiteTextColor = WposUtils.getWhiteColor(requireContext())
            ViewCompat.setBackground(binding.cv9Msi, purpleBacground)
            binding.txv9msi.setTextColor(whiteTextColor)

            val whiteBackground = WposUtils.getBackgroundWhiteItemNoSelected(requireContext())
            val purpleTextColor = WposUtils.getPurpleColor(requireContext())
            ViewCompat.setBackground(binding.cvNoMsi, whiteBackground)
            ViewCompat.setBackground(binding.cv3Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv6Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv12Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv18Msi, whiteBackground)
            binding.txvNormalPromotion.setTextColor(purpleTextColor)
            binding.txv3msi.setTextColor(purpleTextColor)
            binding.txv6msi.setTextColor(purpleTextColor)
            binding.txv12msi.setTextColor(purpleTextColor)
            binding.txv18msi.setTextColor(purpleTextColor)

            enableContinueMsiButton()
        }
    }

    private fun isSelected12MsiPromotion(isSelected: Boolean) {
        if (isSelected) {
            promotion = Promotion.A_12MSI

            val purpleBacground = WposUtils.getBackgroundPurpleItemSelected(requireContext())
            val whiteTextColor = WposUtils.getWhiteColor(requireContext())
            ViewCompat.setBackground(binding.cv12Msi, purpleBacground)
            binding.txv12msi.setTextColor(whiteTextColor)

            val whiteBackground = WposUtils.getBackgroundWhiteItemNoSelected(requireContext())
            val purpleTextColor = WposUtils.getPurpleColor(requireContext())
            ViewCompat.setBackground(binding.cvNoMsi, whiteBackground)
            ViewCompat.setBackground(binding.cv3Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv6Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv9Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv18Msi, whiteBackground)
            binding.txvNormalPromotion.setTextColor(purpleTextColor)
            binding.txv3msi.setTextColor(purpleTextColor)
            binding.txv6msi.setTextColor(purpleTextColor)
            binding.txv9msi.setTextColor(purpleTextColor)
            binding.txv18msi.setTextColor(purpleTextColor)

            enableContinueMsiButton()
        }
    }

    /**
     * Follows the same pattern for the last card, cv18Msi, resetting the normal, 3, 6, 9 and 12
     * MSI cards.
     */
    private fun isSelected18MsiPromotion(isSelected: Boolean) {
        if (isSelected) {
            promotion = Promotion.A_18MSI
            val purpleBacground = WposUtils.getBackgroundPurpleItemSelected(requireContext())
            val whiteTextColor = WposUtils.getWhiteColor(requireContext())
            ViewCompat.setBackground(binding.cv18Msi, purpleBacground)
            binding.txv18msi.setTextColor(whiteTextColor)

            val whiteBackground = WposUtils.getBackgroundWhiteItemNoSelected(requireContext())
            val purpleTextColor = WposUtils.getPurpleColor(requireContext())
            ViewCompat.setBackground(binding.cvNoMsi, whiteBackground)
            ViewCompat.setBackground(binding.cv3Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv6Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv9Msi, whiteBackground)
            ViewCompat.setBackground(binding.cv12Msi, whiteBackground)
            binding.txvNormalPromotion.setTextColor(purpleTextColor)
            binding.txv3msi.setTextColor(purpleTextColor)
            binding.txv6msi.setTextColor(purpleTextColor)
            binding.txv9msi.setTextColor(purpleTextColor)
            binding.txv12msi.setTextColor(purpleTextColor)

            enableContinueMsiButton()
        }
    }

    /**
     * Called by every isSelected method. Once the button is enabled, no code in this fragment
     * disables it again.
     */
    private fun enableContinueMsiButton() {
        ViewCompat.setBackground(
            binding.constraintContinueMsiPromotionWpos,
            WposUtils.getBackgroundGreenContinueButton(requireContext()))
        binding.constraintContinueMsiPromotionWpos.isEnabled = true
    }

    /**
     * Kept as a wrapper so renderState drives dismissal through the same call style as the card
     * visibility helpers.
     */
    private fun isCancelableBottomSheet(isCancelable: Boolean) {
        this.setCancelable(isCancelable)
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden card takes no space and the remaining cards
     * close up.
     */
    private fun showMsi3(isVisible: Boolean) {
        binding.cv3Msi.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun showMsi6(isVisible: Boolean) {
        binding.cv6Msi.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun showMsi9(isVisible: Boolean) {
        binding.cv9Msi.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun showMsi12(isVisible: Boolean) {
        binding.cv12Msi.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    private fun showMsi18(isVisible: Boolean) {
        binding.cv18Msi.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The host must call this before the user can tap a card, because promotionBottomSheetListener
     * is read without a check.
     */
    fun setMsiPromotionListener(promotionBottomSheetListener: PromotionBottomSheetListener) {
        this.promotionBottomSheetListener = promotionBottomSheetListener
    }

    /**
     * If the value stored under the key is not a BigDecimal, the cast throws ClassCastException
     * instead of falling back to zero.
     */
    private fun getDataFromBundle() {
        // Falls back to zero when no arguments or no amount were supplied
        arguments.let {
            this.amount = it?.getSerializable(ARG_AMOUNT) as BigDecimal? ?: BigDecimal(0.0)
        }
    }

    companion object {
        /**
         * Stores the amount under the same arg.amount key that getDataFromBundle reads. Arguments
         * are kept when the fragment is recreated, so the amount comes back in onCreate. A
         * fragment built with the bare constructor has no arguments, and its amount becomes zero.
         */
        fun newInstance(amount: BigDecimal): MsiPromotionBottomSheetFragment {
            val fragment = MsiPromotionBottomSheetFragment()

            fragment.arguments = Bundle().apply {
                putSerializable(ARG_AMOUNT, amount)
            }
            return fragment
        }
    }
}
