/*
 * Wraps the msi_bottomsheet layout in an object that exposes each of its required child views as a
 * typed, non-null field. Callers get an instance from inflate, which inflates the layout and
 * passes the root to bind, or they call bind directly on a view already inflated from that layout.
 * bind looks up all twenty-one child views by resource ID before it builds anything, so an
 * instance only exists with every field filled. The first absent ID aborts the lookup with an
 * exception that names it, and the root itself must be a LinearLayoutCompat.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.fenlebex.wpos.R;

public final class MsiBottomsheetBinding implements ViewBinding {
  /**
   * Root of the inflated layout, the same view bind received; it is private and reached only
   * through getRoot.
   */
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final MaterialCardView btnNoPromotion;

  @NonNull
  public final MaterialCardView btnPayWithPromotion;

  /**
   * The cv*msi cards and the tv*msi / tv*msiAmount text views come in sets numbered 3, 6, 9, 12,
   * 18 and 24. In bind each number maps to one card ID and two text IDs: for example, cv12msi
   * comes from R.id.cv_12msi, tv12msi from R.id.tv_12msi and tv12msiAmount from
   * R.id.tv_12msi_amount.
   */
  @NonNull
  public final MaterialCardView cv12msi;

  @NonNull
  public final MaterialCardView cv18msi;

  @NonNull
  public final MaterialCardView cv24msi;

  @NonNull
  public final MaterialCardView cv3msi;

  @NonNull
  public final MaterialCardView cv6msi;

  @NonNull
  public final MaterialCardView cv9msi;

  @NonNull
  public final TextView tv12msi;

  @NonNull
  public final TextView tv12msiAmount;

  @NonNull
  public final TextView tv18msi;

  @NonNull
  public final TextView tv18msiAmount;

  @NonNull
  public final TextView tv24msi;

  @NonNull
  public final TextView tv24msiAmount;

  @NonNull
  public final TextView tv3msi;

  @NonNull
  public final TextView tv3msiAmount;

  @NonNull
  public final TextView tv6msi;

  @NonNull
  public final TextView tv6msiAmount;

  @NonNull
  public final TextView tv9msi;

  @NonNull
  public final TextView tv9msiAmount;

  @NonNull
  public final TextView tvBtnText;

  /**
   * Only bind calls this, and only after every lookup has succeeded, so no argument can be null
   * here.
   */
  private MsiBottomsheetBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull MaterialCardView btnNoPromotion, @NonNull MaterialCardView btnPayWithPromotion,
      @NonNull MaterialCardView cv12msi, @NonNull MaterialCardView cv18msi,
      @NonNull MaterialCardView cv24msi, @NonNull MaterialCardView cv3msi,
      @NonNull MaterialCardView cv6msi, @NonNull MaterialCardView cv9msi,
      @NonNull TextView tv12msi, @NonNull TextView tv12msiAmount, @NonNull TextView tv18msi,
      @NonNull TextView tv18msiAmount, @NonNull TextView tv24msi, @NonNull TextView tv24msiAmount,
      @NonNull TextView tv3msi, @NonNull TextView tv3msiAmount, @NonNull TextView tv6msi,
      @NonNull TextView tv6msiAmount, @NonNull TextView tv9msi, @NonNull TextView tv9msiAmount,
      @NonNull TextView tvBtnText) {
    this.rootView = rootView;
    this.btnNoPromotion = btnNoPromotion;
    this.btnPayWithPromotion = btnPayWithPromotion;
    this.cv12msi = cv12msi;
    this.cv18msi = cv18msi;
    this.cv24msi = cv24msi;
    this.cv3msi = cv3msi;
    this.cv6msi = cv6msi;
    this.cv9msi = cv9msi;
    this.tv12msi = tv12msi;
    this.tv12msiAmount = tv12msiAmount;
    this.tv18msi = tv18msi;
    this.tv18msiAmount = tv18msiAmount;
    this.tv24msi = tv24msi;
    this.tv24msiAmount = tv24msiAmount;
    this.tv3msi = tv3msi;
    this.tv3msiAmount = tv3msiAmount;
    this.tv6msi = tv6msi;
    this.tv6msiAmount = tv6msiAmount;
    this.tv9msi = tv9msi;
    this.tv9msiAmount = tv9msiAmount;
    this.tvBtnText = tvBtnText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static MsiBottomsheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no layout params from a container and
    // is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MsiBottomsheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and attaching below keeps the layout's own root as the value handed to bind. A
    // non-null parent still supplies the root's layout params. When attachToParent is true, parent
    // must be non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.msi_bottomsheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after the optional attach, so if a child view is missing the exception is
    // thrown even though the root is already in parent.
    return bind(root);
  }

  @NonNull
  public static MsiBottomsheetBinding bind(@NonNull View rootView) {
    // id always holds the ID of the lookup in progress, so after a failed lookup it still names
    // the view that was not found.
    int id;
    // Labelled block: every null lookup breaks out to the exception code, and only the path where
    // all lookups succeed reaches the return. Lookups run in a fixed order, so if several views
    // are missing, the message names the earliest one (btnNoPromotion before tvBtnText).
    missingId: {
      id = R.id.btnNoPromotion;
      // findChildViewById searches the children of rootView for the ID and returns null instead of
      // throwing when nothing matches.
      MaterialCardView btnNoPromotion = ViewBindings.findChildViewById(rootView, id);
      if (btnNoPromotion == null) {
        break missingId;
      }

      id = R.id.btnPayWithPromotion;
      MaterialCardView btnPayWithPromotion = ViewBindings.findChildViewById(rootView, id);
      if (btnPayWithPromotion == null) {
        break missingId;
      }

      id = R.id.cv_12msi;
      MaterialCardView cv12msi = ViewBindings.findChildViewById(rootView, id);
      if (cv12msi == null) {
        break missingId;
      }

      id = R.id.cv_18msi;
      MaterialCardView cv18msi = ViewBindings.findChildViewById(rootView, id);
      if (cv18msi == null) {
        break missingId;
      }

      id = R.id.cv_24msi;
      MaterialCardView cv24msi = ViewBindings.findChildViewById(rootView, id);
      if (cv24msi == null) {
        break missingId;
      }

      id = R.id.cv_3msi;
      MaterialCardView cv3msi = ViewBindings.findChildViewById(rootView, id);
      if (cv3msi == null) {
        break missingId;
      }

      id = R.id.cv_6msi;
      MaterialCardView cv6msi = ViewBindings.findChildViewById(rootView, id);
      if (cv6msi == null) {
        break missingId;
      }

      id = R.id.cv_9msi;
      MaterialCardView cv9msi = ViewBindings.findChildViewById(rootView, id);
      if (cv9msi == null) {
        break missingId;
      }

      id = R.id.tv_12msi;
      TextView tv12msi = ViewBindings.findChildViewById(rootView, id);
      if (tv12msi == null) {
        break missingId;
      }

      id = R.id.tv_12msi_amount;
      TextView tv12msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv12msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_18msi;
      TextView tv18msi = ViewBindings.findChildViewById(rootView, id);
      if (tv18msi == null) {
        break missingId;
      }

      id = R.id.tv_18msi_amount;
      TextView tv18msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv18msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_24msi;
      TextView tv24msi = ViewBindings.findChildViewById(rootView, id);
      if (tv24msi == null) {
        break missingId;
      }

      id = R.id.tv_24msi_amount;
      TextView tv24msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv24msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_3msi;
      TextView tv3msi = ViewBindings.findChildViewById(rootView, id);
      if (tv3msi == null) {
        break missingId;
      }

      id = R.id.tv_3msi_amount;
      TextView tv3msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv3msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_6msi;
      TextView tv6msi = ViewBindings.findChildViewById(rootView, id);
      if (tv6msi == null) {
        break missingId;
      }

      id = R.id.tv_6msi_amount;
      TextView tv6msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv6msiAmount == null) {
        break missingId;
      }

      id = R.id.tv_9msi;
      TextView tv9msi = ViewBindings.findChildViewById(rootView, id);
      if (tv9msi == null) {
        break missingId;
      }

      id = R.id.tv_9msi_amount;
      TextView tv9msiAmount = ViewBindings.findChildViewById(rootView, id);
      if (tv9msiAmount == null) {
        break missingId;
      }

      id = R.id.tvBtnText;
      TextView tvBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnText == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayoutCompat; any other root type fails here
      // with a ClassCastException, not the missing-view exception.
      return new MsiBottomsheetBinding((LinearLayoutCompat) rootView, btnNoPromotion,
          btnPayWithPromotion, cv12msi, cv18msi, cv24msi, cv3msi, cv6msi, cv9msi, tv12msi,
          tv12msiAmount, tv18msi, tv18msiAmount, tv24msi, tv24msiAmount, tv3msi, tv3msiAmount,
          tv6msi, tv6msiAmount, tv9msi, tv9msiAmount, tvBtnText);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/name form so the message is readable, for example ending in id/cv_6msi.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
