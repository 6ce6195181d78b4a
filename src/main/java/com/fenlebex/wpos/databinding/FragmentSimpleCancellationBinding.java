/*
 * Abstract data-binding class for the fragment_simple_cancellation layout, the progress and
 * outcome of SimpleCancellationFragment. The inflate and bind overloads route to ViewDataBinding
 * with this layout id; the runtime builds the Impl.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos.R;

public abstract class FragmentSimpleCancellationBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView appCompatTextView2;

  @NonNull
  public final AppCompatButton btnFinishCancelTransaction;

  @NonNull
  public final LottieAnimationView lottieTransactionApproved;

  @NonNull
  public final TextView txvSuccesCancelationMessage;

  /**
   * The Impl passes bindings[1] to bindings[4] in exactly this parameter order. This order and
   * those casts must change together, or a view lands in the wrong field or a cast fails.
   */
  protected FragmentSimpleCancellationBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView appCompatTextView2, AppCompatButton
      btnFinishCancelTransaction, LottieAnimationView lottieTransactionApproved, TextView
      txvSuccesCancelationMessage) {
    // _localFieldCount is the number of observable objects the binding tracks; the Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.appCompatTextView2 = appCompatTextView2;
    this.btnFinishCancelTransaction = btnFinishCancelTransaction;
    this.lottieTransactionApproved = lottieTransactionApproved;
    this.txvSuccesCancelationMessage = txvSuccesCancelationMessage;
  }

  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default component. With attachToRoot true, the inflated root is added to
    // root rather than only sized against it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The runtime inflates R.layout.fragment_simple_cancellation and returns the binding it
    // creates for that layout, typed here as this abstract class.
    return ViewDataBinding.<FragmentSimpleCancellationBinding>inflateInternal(inflater, R.layout.fragment_simple_cancellation, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, this overload goes through the two-argument form below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentSimpleCancellationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent with attach false returns a detached root. Its XML layout params have no
    // parent to resolve against until the caller adds it somewhere.
    return ViewDataBinding.<FragmentSimpleCancellationBinding>inflateInternal(inflater, R.layout.fragment_simple_cancellation, null, false, component);
  }

  /**
   * Binds a view that was already inflated from this layout rather than inflating a new one; it
   * uses the default component.
   */
  public static FragmentSimpleCancellationBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentSimpleCancellationBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when view was inflated from fragment_simple_cancellation. The runtime
    // picks the binding class by the layout id given here.
    return (FragmentSimpleCancellationBinding)bind(component, view, R.layout.fragment_simple_cancellation);
  }
}
