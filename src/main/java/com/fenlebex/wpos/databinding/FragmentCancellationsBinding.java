/*
 * Abstract data-binding class for the fragment_cancellations layout, with the viewEvents and
 * viewModel variables of CancellationsFragment. The inflate and bind overloads route to
 * ViewDataBinding with this layout id; the runtime builds the Impl.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos.R;
import com.fenlebex.wpos.cancellations.CancellationsEvents;
import com.fenlebex.wpos.cancellations.CancellationsViewModel;

/**
 * Holds the three views that have ids and the two layout variables.
 * FragmentCancellationsBindingImpl supplies the setters and the bindings that use the variables.
 */
public abstract class FragmentCancellationsBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnFinishCancelTransaction;

  @NonNull
  public final LottieAnimationView lottieTransactionApproved;

  @NonNull
  public final TextView txvSuccesCancelationMessage;

  /**
   * Written by setViewEvents in the Impl and read by executeBindings to wire the finish button.
   */
  @Bindable
  protected CancellationsEvents mViewEvents;

  /**
   * Returned by getViewModel. The Impl stores it without binding any view to it.
   */
  @Bindable
  protected CancellationsViewModel mViewModel;

  /**
   * The views arrive already cast from the slot array built by the Impl, so these parameter types
   * must match the view types in the layout.
   */
  protected FragmentCancellationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnFinishCancelTransaction, LottieAnimationView lottieTransactionApproved,
      TextView txvSuccesCancelationMessage) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnFinishCancelTransaction = btnFinishCancelTransaction;
    this.lottieTransactionApproved = lottieTransactionApproved;
    this.txvSuccesCancelationMessage = txvSuccesCancelationMessage;
  }

  /**
   * Abstract so the Impl can mark the listener dirty and schedule a rebind when the value changes.
   */
  public abstract void setViewEvents(@Nullable CancellationsEvents viewEvents);

  @Nullable
  public CancellationsEvents getViewEvents() {
    return mViewEvents;
  }

  public abstract void setViewModel(@Nullable CancellationsViewModel viewModel);

  @Nullable
  public CancellationsViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * With attachToRoot false, root only supplies layout params, and the caller adds the returned
   * root view itself.
   */
  @NonNull
  public static FragmentCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCancellationsBinding>inflateInternal(inflater, R.layout.fragment_cancellations, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCancellationsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the inflater does not apply the root's XML layout params until
    // the view is added to a parent.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentCancellationsBinding>inflateInternal(inflater, R.layout.fragment_cancellations, null, false, component);
  }

  /**
   * view must be the root of a fragment_cancellations layout. The result is cast from the
   * runtime's binding for that layout id.
   */
  public static FragmentCancellationsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentCancellationsBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentCancellationsBinding)bind(component, view, R.layout.fragment_cancellations);
  }
}
