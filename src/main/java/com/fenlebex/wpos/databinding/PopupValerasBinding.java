/*
 * Declares the typed view fields and the inflate and bind entry points for the popup_valeras
 * layout through the data binding library. Every overload ends in a ViewDataBinding helper, either
 * directly with a caller-given component or through DataBindingUtil's default component. The
 * concrete subclass supplies the views to the constructor.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.R;

public abstract class PopupValerasBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final AppCompatButton btnConfirmPurchase;

  @NonNull
  public final ImageView ivCreditCard;

  @NonNull
  public final TextView tvConfirmPurchase;

  @NonNull
  public final TextView tvValerasDescription;

  /**
   * Subclasses pass in views they have already resolved. _localFieldCount is the number of
   * observable fields the subclass tracks.
   */
  protected PopupValerasBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCancel, AppCompatButton btnConfirmPurchase, ImageView ivCreditCard,
      TextView tvConfirmPurchase, TextView tvValerasDescription) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.btnConfirmPurchase = btnConfirmPurchase;
    this.ivCreditCard = ivCreditCard;
    this.tvConfirmPurchase = tvConfirmPurchase;
    this.tvValerasDescription = tvValerasDescription;
  }

  @NonNull
  public static PopupValerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Shorthand that passes DataBindingUtil's default component to the four-argument overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupValerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates popup_valeras into root, honouring attachToRoot, and returns the
    // binding for the inflated view.
    return ViewDataBinding.<PopupValerasBinding>inflateInternal(inflater, R.layout.popup_valeras, root, attachToRoot, component);
  }

  @NonNull
  public static PopupValerasBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PopupValerasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the four-argument form with no parent and no attaching, so the caller must add the
    // root to a container itself.
    return ViewDataBinding.<PopupValerasBinding>inflateInternal(inflater, R.layout.popup_valeras, null, false, component);
  }

  public static PopupValerasBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static PopupValerasBinding bind(@NonNull View view, @Nullable Object component) {
    // Resolves the binding for an existing view under the popup_valeras layout ID; the result is
    // cast to this class.
    return (PopupValerasBinding)bind(component, view, R.layout.popup_valeras);
  }
}
