/*
 * Abstract data-binding class for one card_type_item row, exposing its MaterialCardView, radio
 * button and text view plus a bindable String, cardTypeItem. Setting that variable is left to the
 * concrete subclass, which marks the binding dirty so the value is written to the text view on a
 * later binding pass. getCardTypeItem only reads the stored field. The inflate and bind overloads
 * route to ViewDataBinding with this layout id.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;
import com.fenlebex.wpos.R;

public abstract class CardTypeItemBinding extends ViewDataBinding {
  @NonNull
  public final MaterialCardView cv;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final AppCompatTextView text;

  /**
   * Holds the last value given to setCardTypeItem; it is null until set and is read by the
   * subclass when bindings run.
   */
  @Bindable
  protected String mCardTypeItem;

  protected CardTypeItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      MaterialCardView cv, RadioButton radioButton, AppCompatTextView text) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cv = cv;
    this.radioButton = radioButton;
    this.text = text;
  }

  /**
   * Implementations store the value and schedule a rebind, so the text updates on the next binding
   * pass, not during this call.
   */
  public abstract void setCardTypeItem(@Nullable String cardTypeItem);

  /**
   * Returns the stored value even if the view has not yet been rebound to it.
   */
  @Nullable
  public String getCardTypeItem() {
    return mCardTypeItem;
  }

  @NonNull
  public static CardTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static CardTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<CardTypeItemBinding>inflateInternal(inflater, R.layout.card_type_item, root, attachToRoot, component);
  }

  @NonNull
  public static CardTypeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static CardTypeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the caller must attach the returned root, for example to a
    // list container.
    return ViewDataBinding.<CardTypeItemBinding>inflateInternal(inflater, R.layout.card_type_item, null, false, component);
  }

  public static CardTypeItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static CardTypeItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind chooses the implementation from the layout id, so the view must be inflated
    // from card_type_item.
    return (CardTypeItemBinding)bind(component, view, R.layout.card_type_item);
  }
}
