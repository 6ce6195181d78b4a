/*
 * Abstract data-binding class for the fragment_result_transaction layout, the result screen of
 * ResultTransactionFragment. The inflate and bind overloads route to ViewDataBinding with this
 * layout id; the runtime builds the Impl.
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
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos.R;

/**
 * Exposes the eight views that have ids and no layout variables.
 * FragmentResultTransactionBindingImpl fills them from its slot array.
 */
public abstract class FragmentResultTransactionBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatButton btnAction;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final ImageView ivResultIcon;

  @NonNull
  public final LinearLayoutCompat llAmount;

  @NonNull
  public final LottieAnimationView lottieTransactionResult;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvResultDescription;

  @NonNull
  public final TextView tvTotal;

  /**
   * The parameters come in the same order as the Impl's casts of slots 1 to 8. Changing one side
   * without the other assigns the wrong view or fails a cast.
   */
  protected FragmentResultTransactionBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatButton btnAction, AppCompatButton btnCancel, ImageView
      ivResultIcon, LinearLayoutCompat llAmount, LottieAnimationView lottieTransactionResult,
      TextView tvResult, TextView tvResultDescription, TextView tvTotal) {
    // _localFieldCount sizes the runtime's table of observed fields, and the Impl passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAction = btnAction;
    this.btnCancel = btnCancel;
    this.ivResultIcon = ivResultIcon;
    this.llAmount = llAmount;
    this.lottieTransactionResult = lottieTransactionResult;
    this.tvResult = tvResult;
    this.tvResultDescription = tvResultDescription;
    this.tvTotal = tvTotal;
  }

  /**
   * Passing a parent with attachToRoot false lets the root take layout params from that parent
   * without being added to it.
   */
  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentResultTransactionBinding>inflateInternal(inflater, R.layout.fragment_result_transaction, root, attachToRoot, component);
  }

  /**
   * Without a parent, the inflater ignores the root's XML layout params until the view is attached
   * somewhere.
   */
  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static FragmentResultTransactionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentResultTransactionBinding>inflateInternal(inflater, R.layout.fragment_result_transaction, null, false, component);
  }

  /**
   * Uses the app-wide default DataBindingComponent, which is null unless one was set through
   * DataBindingUtil.setDefaultComponent.
   */
  public static FragmentResultTransactionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static FragmentResultTransactionBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only if view is the root of fragment_result_transaction. A root of another
    // layout yields a different binding class.
    return (FragmentResultTransactionBinding)bind(component, view, R.layout.fragment_result_transaction);
  }
}
