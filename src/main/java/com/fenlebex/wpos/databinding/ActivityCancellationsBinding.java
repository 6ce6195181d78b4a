/*
 * Abstract data-binding class for the activity_cancellations layout, exposing its FrameLayout
 * content container. Every inflate and bind overload funnels into ViewDataBinding with this
 * layout's id, using either the default DataBindingComponent or one passed as Object. The
 * data-binding runtime picks the concrete subclass from that layout id, which is why the static
 * methods can return this abstract type.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.R;

public abstract class ActivityCancellationsBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout cancellationsContent;

  /**
   * _localFieldCount tells the base class how many observable fields this binding tracks; the
   * subclass passes it along with the container view it resolved.
   */
  protected ActivityCancellationsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout cancellationsContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cancellationsContent = cancellationsContent;
  }

  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default component, which stays null unless one was set through
    // DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityCancellationsBinding>inflateInternal(inflater, R.layout.activity_cancellations, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ActivityCancellationsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent and no attach, so the caller must add the returned root to a hierarchy
    // itself.
    return ViewDataBinding.<ActivityCancellationsBinding>inflateInternal(inflater, R.layout.activity_cancellations, null, false, component);
  }

  public static ActivityCancellationsBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ActivityCancellationsBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_cancellations, since the base
    // bind uses the layout id to choose the implementation.
    return (ActivityCancellationsBinding)bind(component, view, R.layout.activity_cancellations);
  }
}
