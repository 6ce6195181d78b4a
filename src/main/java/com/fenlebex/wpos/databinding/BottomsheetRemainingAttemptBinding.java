/*
 * Abstract data-binding class for the bottomsheet_remaining_attempt layout, exposing the attempt
 * button, a Lottie animation view and two text views. It declares no bindable variables, so
 * callers only read its view fields. All inflate and bind overloads route to ViewDataBinding with
 * this layout id, using either the default DataBindingComponent or a caller-supplied one, and the
 * runtime returns the matching concrete subclass.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.airbnb.lottie.LottieAnimationView;
import com.fenlebex.wpos.R;

public abstract class BottomsheetRemainingAttemptBinding extends ViewDataBinding {
  @NonNull
  public final Button btnAttempt;

  @NonNull
  public final LottieAnimationView lttStatusAttampt;

  @NonNull
  public final TextView txvIncorrectNIPtitle;

  @NonNull
  public final TextView txvNipSubtitulo;

  /**
   * Receives views already resolved by the subclass in a fixed order: button, animation, title
   * text, subtitle text. Because the two text views share a type, swapping their order would
   * compile but assign the wrong views.
   */
  protected BottomsheetRemainingAttemptBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button btnAttempt, LottieAnimationView lttStatusAttampt,
      TextView txvIncorrectNIPtitle, TextView txvNipSubtitulo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnAttempt = btnAttempt;
    this.lttStatusAttampt = lttStatusAttampt;
    this.txvIncorrectNIPtitle = txvIncorrectNIPtitle;
    this.txvNipSubtitulo = txvNipSubtitulo;
  }

  @NonNull
  public static BottomsheetRemainingAttemptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Routes through the deprecated overload with the default component, so both paths inflate the
    // same layout id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static BottomsheetRemainingAttemptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BottomsheetRemainingAttemptBinding>inflateInternal(inflater, R.layout.bottomsheet_remaining_attempt, root, attachToRoot, component);
  }

  @NonNull
  public static BottomsheetRemainingAttemptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static BottomsheetRemainingAttemptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the root's XML layout parameters are not resolved against any
    // container and the caller must attach the view.
    return ViewDataBinding.<BottomsheetRemainingAttemptBinding>inflateInternal(inflater, R.layout.bottomsheet_remaining_attempt, null, false, component);
  }

  public static BottomsheetRemainingAttemptBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static BottomsheetRemainingAttemptBinding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds an existing view; the base method selects the implementation by layout id, so the view
    // must come from bottomsheet_remaining_attempt.
    return (BottomsheetRemainingAttemptBinding)bind(component, view, R.layout.bottomsheet_remaining_attempt);
  }
}
