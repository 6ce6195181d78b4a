/*
 * Holds direct references to the eleven views of the fragment_card_type_bottom_sheet layout and
 * offers static factories that either inflate that layout or attach to a view that was already
 * inflated. Every factory ends in ViewDataBinding.inflateInternal or ViewDataBinding.bind with
 * this layout id. The subclass the library creates for that layout passes the looked-up views into
 * the protected constructor, which stores them in final fields. The class declares no bindable
 * variables, so it serves only as typed view lookup for the card type sheet.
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

public abstract class FragmentCardTypeBottomSheetBinding extends ViewDataBinding {
  /**
   * Each view field is final and assigned once in the constructor, so a field keeps pointing at
   * the same view for the life of the binding.
   */
  @NonNull
  public final LinearLayout bsContainer;

  @NonNull
  public final ConstraintLayout constraintContinueCardTypeNormalWpos;

  @NonNull
  public final ConstraintLayout cvCreditCard;

  @NonNull
  public final ConstraintLayout cvDebitCard;

  @NonNull
  public final Guideline guideline10;

  @NonNull
  public final LinearLayout llPaymentMethods;

  @NonNull
  public final AppCompatTextView tvTitle;

  @NonNull
  public final TextView txvAmountCardTypeNormalWpos;

  @NonNull
  public final TextView txvContinueCardTypeWpos;

  @NonNull
  public final AppCompatTextView txvCreditText;

  @NonNull
  public final AppCompatTextView txvDebitText;

  /**
   * The view parameters follow alphabetical field order, not layout order, so a subclass must pass
   * them in exactly this sequence; the three AppCompatTextView parameters share a type, and a swap
   * would compile but wire the wrong view.
   */
  protected FragmentCardTypeBottomSheetBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout bsContainer,
      ConstraintLayout constraintContinueCardTypeNormalWpos, ConstraintLayout cvCreditCard,
      ConstraintLayout cvDebitCard, Guideline guideline10, LinearLayout llPaymentMethods,
      AppCompatTextView tvTitle, TextView txvAmountCardTypeNormalWpos,
      TextView txvContinueCardTypeWpos, AppCompatTextView txvCreditText,
      AppCompatTextView txvDebitText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bsContainer = bsContainer;
    this.constraintContinueCardTypeNormalWpos = constraintContinueCardTypeNormalWpos;
    this.cvCreditCard = cvCreditCard;
    this.cvDebitCard = cvDebitCard;
    this.guideline10 = guideline10;
    this.llPaymentMethods = llPaymentMethods;
    this.tvTitle = tvTitle;
    this.txvAmountCardTypeNormalWpos = txvAmountCardTypeNormalWpos;
    this.txvContinueCardTypeWpos = txvContinueCardTypeWpos;
    this.txvCreditText = txvCreditText;
    this.txvDebitText = txvDebitText;
  }

  @NonNull
  public static FragmentCardTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent. When attachToRoot is false, root only supplies layout
    // params and the returned view is not attached to it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCardTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This overload lets the caller choose the component, and the three-argument inflate delegates
    // here.
    return ViewDataBinding.<FragmentCardTypeBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_card_type_bottom_sheet, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCardTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentCardTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false for attachment, so the view gets no layout params from a
    // parent until the caller adds it somewhere.
    return ViewDataBinding.<FragmentCardTypeBottomSheetBinding>inflateInternal(inflater, R.layout.fragment_card_type_bottom_sheet, null, false, component);
  }

  public static FragmentCardTypeBottomSheetBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCardTypeBottomSheetBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Attaches to a view already inflated from fragment_card_type_bottom_sheet, and the cast
    // assumes the library returns a binding of this layout's type.
    return (FragmentCardTypeBottomSheetBinding)bind(component, view, R.layout.fragment_card_type_bottom_sheet);
  }
}
