/*
 * Gives typed access to the eighteen views of the fragment_msi_promotion_bottom_sheet layout.
 * Static inflate and bind factories route through ViewDataBinding with that layout id. The
 * subclass the library builds for the layout feeds the looked-up views into the protected
 * constructor, and from then on the fields are fixed references that callers read directly. The
 * views include six ConstraintLayout rows, cvNoMsi and cv3Msi through cv18Msi, with matching text
 * views txvNormalPromotion and txv3msi through txv18msi. No bindable variables are declared.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.R;

public abstract class FragmentMsiPromotionBottomSheetBinding extends ViewDataBinding {
  /**
   * Final and set only in the constructor, so each field names the same view for as long as the
   * binding lives.
   */
  @NonNull
  public final LinearLayout bsContainer;

  @NonNull
  public final ConstraintLayout constraintContinueMsiPromotionWpos;

  /**
   * The numbered rows sort as text, so cv12Msi and cv18Msi come before cv3Msi here and in the
   * constructor. Keep that order in mind when matching fields to the rows they represent.
   */
  @NonNull
  public final ConstraintLayout cv12Msi;

  @NonNull
  public final ConstraintLayout cv18Msi;

  @NonNull
  public final ConstraintLayout cv3Msi;

  @NonNull
  public final ConstraintLayout cv6Msi;

  @NonNull
  public final ConstraintLayout cv9Msi;

  @NonNull
  public final ConstraintLayout cvNoMsi;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final LinearLayout llPaymentMethods;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final AppCompatTextView txv12msi;

  @NonNull
  public final AppCompatTextView txv18msi;

  @NonNull
  public final AppCompatTextView txv3msi;

  @NonNull
  public final AppCompatTextView txv6msi;

  @NonNull
  public final AppCompatTextView txv9msi;

  @NonNull
  public final TextView txvContinueCardTypeWpos;

  @NonNull
  public final AppCompatTextView txvNormalPromotion;

  /**
   * Parameters follow the alphabetical field order, and subclasses must pass the views in exactly
   * this sequence. Six ConstraintLayout parameters and six AppCompatTextView parameters sit in
   * runs of the same type, so a swap would compile but attach a field to the wrong row.
   */
  protected FragmentMsiPromotionBottomSheetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bsContainer,
      ConstraintLayout constraintContinueMsiPromotionWpos, ConstraintLayout cv12Msi,
      ConstraintLayout cv18Msi, ConstraintLayout cv3Msi, ConstraintLayout cv6Msi,
      ConstraintLayout cv9Msi, ConstraintLayout cvNoMsi, Guideline guideline10,
      LinearLayout llPaymentMethods, AppCompatTextView tvTitle, AppCompatTextView txv12msi,
      AppCompatTextView txv18msi, AppCompatTextView txv3msi, AppCompatTextView txv6msi,
      AppCompatTextView txv9msi, TextView txvContinueCardTypeWpos,
      AppCompatTextView txvNormalPromotion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bsContainer = bsContainer;
    this.constraintContinueMsiPromotionWpos = constraintContinueMsiPromotionWpos;
    this.cv12Msi = cv12Msi;
    this.cv18Msi = cv18Msi;
    this.cv3Msi = cv3Msi;
    this.cv6Msi = cv6Msi;
    this.cv9Msi = cv9Msi;
    this.cvNoMsi = cvNoMsi;
    this.guideline10 = guideline10;
    this.llPaymentMethods = llPaymentMethods;
    this.tvTitle = tvTitle;
    this.txv12msi = txv12msi;
    this.txv18msi = txv18msi;
    this.txv3msi = txv3msi;
    this.txv6msi = txv6msi;
    this.txv9msi = txv9msi;
    this.txvContinueCardTypeWpos = txvContinueCardTypeWpos;
    this.txvNormalPromotion = txvNormalPromotion;
  }

  @NonNull
  public static FragmentMsiPromotionBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent. With attachToRoot false, root only lends layout
    // params and the view comes back unattached.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMsiPromotionBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This overload lets the caller choose the component, and the three-argument inflate lands
    // here.
    return ViewDataBinding.<FragmentMsiPromotionBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_msi_promotion_bottom_sheet, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMsiPromotionBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMsiPromotionBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attachment, so the inflated root has no parent layout
    // params until the caller places it.
    return ViewDataBinding.<FragmentMsiPromotionBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_msi_promotion_bottom_sheet, null, false, component);
  }

  public static FragmentMsiPromotionBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMsiPromotionBottomSheetBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches to a view inflated from fragment_msi_promotion_bottom_sheet, and the cast assumes
    // the library returns a binding for this layout.
    return (FragmentMsiPromotionBottomSheetBinding)bind(component, view, R.layout.fragment_msi_promotion_bottom_sheet);
  }
}
