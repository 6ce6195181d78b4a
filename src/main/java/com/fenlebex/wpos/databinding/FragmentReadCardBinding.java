/*
 * Exposes the fourteen views of the fragment_read_card layout together with a CardReadViewModel
 * property. Static inflate and bind factories resolve the layout through ViewDataBinding, and the
 * constructor of the concrete subclass stores each view in a final field. A caller inflates or
 * binds first and then supplies the model through setViewModel. Until something assigns the model,
 * getViewModel returns null.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos.R;
import com.fenlebex.wpos.core.wpos.CardReadViewModel;

public abstract class FragmentReadCardBinding extends ViewDataBinding {
  /**
   * Like the other view fields, this is final and set once in the constructor, so it always refers
   * to the same view.
   */
  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final ConstraintLayout cardTransaction;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final LinearLayoutCompat llAmount;

  @NonNull
  public final LinearLayoutCompat llRecoverTransactionsStatus;

  @NonNull
  public final FrameLayout loadingBackground;

  /**
   * Both lottieAnimation and progressBar are LottieAnimationView instances from the Lottie
   * library, so the progress indicator here is an animation view, not a ProgressBar widget.
   */
  @NonNull
  public final LottieAnimationView lottieAnimation;

  @NonNull
  public final LottieAnimationView progressBar;

  @NonNull
  public final TextView tvDoNotCloseApp;

  @NonNull
  public final TextView tvInsertOrApproachCard;

  @NonNull
  public final TextView tvRecoverTransactionStatus;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTotal;

  @NonNull
  public final TextView tvTotalTitle;

  @Bindable
  protected CardReadViewModel mViewModel;

  /**
   * Parameters follow alphabetical field order, and subclasses must keep that sequence. Six
   * TextView parameters sit together at the end, so a swap would compile but show text in the
   * wrong place.
   */
  protected FragmentReadCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatButton btnCancel, ConstraintLayout cardTransaction, Guideline guideline2,
      LinearLayoutCompat llAmount, LinearLayoutCompat llRecoverTransactionsStatus,
      FrameLayout loadingBackground, LottieAnimationView lottieAnimation,
      LottieAnimationView progressBar, TextView tvDoNotCloseApp, TextView tvInsertOrApproachCard,
      TextView tvRecoverTransactionStatus, TextView tvTitle, TextView tvTotal,
      TextView tvTotalTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCancel = btnCancel;
    this.cardTransaction = cardTransaction;
    this.guideline2 = guideline2;
    this.llAmount = llAmount;
    this.llRecoverTransactionsStatus = llRecoverTransactionsStatus;
    this.loadingBackground = loadingBackground;
    this.lottieAnimation = lottieAnimation;
    this.progressBar = progressBar;
    this.tvDoNotCloseApp = tvDoNotCloseApp;
    this.tvInsertOrApproachCard = tvInsertOrApproachCard;
    this.tvRecoverTransactionStatus = tvRecoverTransactionStatus;
    this.tvTitle = tvTitle;
    this.tvTotal = tvTotal;
    this.tvTotalTitle = tvTotalTitle;
  }

  /**
   * Left abstract so the concrete binding decides how a new model is stored and when views
   * refresh. Null is accepted.
   */
  public abstract void setViewModel(@Nullable CardReadViewModel viewModel);

  @Nullable
  public CardReadViewModel getViewModel() {
    // Returns the field as it is, without a check, so callers must handle null before a model has
    // been assigned.
    return mViewModel;
  }

  @NonNull
  public static FragmentReadCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent. With attachToRoot false, the parent only provides
    // layout params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentReadCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // This overload lets the caller pick the component, and the three-argument inflate delegates
    // here.
    return ViewDataBinding.<FragmentReadCardBinding>inflateInternal(inflater, R.layout.fragment_read_card, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentReadCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentReadCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with a null parent and no attachment, leaving placement of the root view to the
    // caller.
    return ViewDataBinding.<FragmentReadCardBinding>inflateInternal(inflater, R.layout.fragment_read_card, null, false, component);
  }

  public static FragmentReadCardBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentReadCardBinding bind(@NonNull View view, @Nullable Object component) {
    // Attaches to a view inflated from fragment_read_card, and the cast assumes the library
    // returns a binding of this type.
    return (FragmentReadCardBinding)bind(component, view, R.layout.fragment_read_card);
  }
}
