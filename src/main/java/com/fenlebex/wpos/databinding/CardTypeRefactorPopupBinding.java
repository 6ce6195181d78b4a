/*
 * Abstract data-binding class for the card_type_refactor_popup layout, the credit or no-credit
 * question of CreditCardPopup. The inflate and bind overloads route to ViewDataBinding with this
 * layout id; the runtime builds the Impl.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.R;

public abstract class CardTypeRefactorPopupBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCreditCard;

  @NonNull
  public final AppCompatButton btnNoCreditCard;

  protected CardTypeRefactorPopupBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCreditCard, AppCompatButton btnNoCreditCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCreditCard = btnCreditCard;
    this.btnNoCreditCard = btnNoCreditCard;
  }

  @NonNull
  public static CardTypeRefactorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static CardTypeRefactorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CardTypeRefactorPopupBinding>inflateInternal(inflater, R.layout.card_type_refactor_popup, root, attachToRoot, component);
  }

  @NonNull
  public static CardTypeRefactorPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static CardTypeRefactorPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<CardTypeRefactorPopupBinding>inflateInternal(inflater, R.layout.card_type_refactor_popup, null, false, component);
  }

  public static CardTypeRefactorPopupBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static CardTypeRefactorPopupBinding bind(@NonNull View view, @Nullable Object component) {
    return (CardTypeRefactorPopupBinding)bind(component, view, R.layout.card_type_refactor_popup);
  }
}
