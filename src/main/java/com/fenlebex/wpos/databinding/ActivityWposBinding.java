/*
 * Wraps the activity_wpos layout, exposing its root ConstraintLayout (also as activityWpos) and
 * the main content FrameLayout. inflate always inflates detached, attaches only on request, then
 * binds. bind checks the single required child and throws with its resource name if it is absent.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlebex.wpos.R;

public final class ActivityWposBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activityWpos;

  @NonNull
  public final FrameLayout flContentMain;

  private ActivityWposBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activityWpos, @NonNull FrameLayout flContentMain) {
    this.rootView = rootView;
    this.activityWpos = activityWpos;
    this.flContentMain = flContentMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWposBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWposBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_wpos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWposBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the required view that is missing.
    int id;
    missingId: {
      // The root itself is the activityWpos view, so it needs no lookup and cannot be missing;
      // only fl_content_main is searched.
      ConstraintLayout activityWpos = (ConstraintLayout) rootView;

      id = R.id.fl_content_main;
      FrameLayout flContentMain = ViewBindings.findChildViewById(rootView, id);
      if (flContentMain == null) {
        break missingId;
      }

      // rootView and activityWpos are the same object; both casts throw ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ActivityWposBinding((ConstraintLayout) rootView, activityWpos, flContentMain);
    }
    // Reached only after a failed lookup, so id here always holds fl_content_main.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
