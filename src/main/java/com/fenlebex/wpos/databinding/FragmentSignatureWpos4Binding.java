/*
 * Abstract data-binding class for the fragment_signature_wpos4 layout, the signature pad of
 * SignatureFragment. The inflate and bind overloads route to ViewDataBinding with this layout id;
 * the runtime builds the Impl.
 */
package com.fenlebex.wpos.databinding;

import android.gesture.GestureOverlayView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.R;

public abstract class FragmentSignatureWpos4Binding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton buttonContinueSignature;

  @NonNull
  public final GestureOverlayView signatureGesture;

  @NonNull
  public final TextView tvRepeatSignature;

  protected FragmentSignatureWpos4Binding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton buttonContinueSignature, GestureOverlayView
      signatureGesture, TextView tvRepeatSignature) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonContinueSignature = buttonContinueSignature;
    this.signatureGesture = signatureGesture;
    this.tvRepeatSignature = tvRepeatSignature;
  }

  @NonNull
  public static FragmentSignatureWpos4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentSignatureWpos4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentSignatureWpos4Binding>inflateInternal(inflater, R.layout.fragment_signature_wpos4, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSignatureWpos4Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentSignatureWpos4Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentSignatureWpos4Binding>inflateInternal(inflater, R.layout.fragment_signature_wpos4, null, false, component);
  }

  public static FragmentSignatureWpos4Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentSignatureWpos4Binding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentSignatureWpos4Binding)bind(component, view, R.layout.fragment_signature_wpos4);
  }
}
