/*
 * Binds the fenlebex_toast layout and exposes its root ConstraintLayout and two required children,
 * an ImageView and a TextView. inflate creates the root view and passes it to bind. bind casts the
 * root and looks up both children by ID before any instance is built, and throws with the ID's
 * name if either is absent.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlebex.wpos.R;

public final class FenlebexToastBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout constraintToastWrapper;

  @NonNull
  public final ImageView imgvErrorNip;

  @NonNull
  public final TextView txvErrorNip;

  private FenlebexToastBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constraintToastWrapper, @NonNull ImageView imgvErrorNip,
      @NonNull TextView txvErrorNip) {
    this.rootView = rootView;
    this.constraintToastWrapper = constraintToastWrapper;
    this.imgvErrorNip = imgvErrorNip;
    this.txvErrorNip = txvErrorNip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FenlebexToastBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FenlebexToastBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately with addView, so the root returned to bind is always the
    // layout's own view. If attachToParent is true and parent is null, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.fenlebex_toast, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FenlebexToastBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The wrapper is the root itself, cast before any lookup, so constraintToastWrapper and
      // getRoot return the same view. A root that is not a ConstraintLayout fails here with a
      // ClassCastException before any ID is checked.
      ConstraintLayout constraintToastWrapper = (ConstraintLayout) rootView;

      id = R.id.imgvErrorNip;
      ImageView imgvErrorNip = ViewBindings.findChildViewById(rootView, id);
      if (imgvErrorNip == null) {
        break missingId;
      }

      id = R.id.txvErrorNip;
      TextView txvErrorNip = ViewBindings.findChildViewById(rootView, id);
      if (txvErrorNip == null) {
        break missingId;
      }

      return new FenlebexToastBinding((ConstraintLayout) rootView, constraintToastWrapper,
          imgvErrorNip, txvErrorNip);
    }
    // Reached only through a break; id names the lookup that returned null, and imgvErrorNip is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
