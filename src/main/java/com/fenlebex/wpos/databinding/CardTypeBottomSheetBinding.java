/*
 * Gives typed access to the card_type_bottom_sheet layout: a LinearLayoutCompat root holding a
 * card-type RecyclerView and a continue CardView with its label text. inflate always creates the
 * tree detached, attaches it only on request, and passes it to bind. bind resolves the three
 * children in a fixed order and throws on the first one that is absent, so a returned binding has
 * every field set.
 */
package com.fenlebex.wpos.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.fenlebex.wpos.R;

public final class CardTypeBottomSheetBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final CardView btnContinue;

  @NonNull
  public final RecyclerView rvCardType;

  @NonNull
  public final TextView tvBtnText;

  private CardTypeBottomSheetBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull CardView btnContinue, @NonNull RecyclerView rvCardType, @NonNull TextView tvBtnText) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.rvCardType = rvCardType;
    this.tvBtnText = tvBtnText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static CardTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CardTypeBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is still passed so the root's layout parameters are built for it, while attaching is
    // left to the addView call below.
    View root = inflater.inflate(R.layout.card_type_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardTypeBottomSheetBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The lookup order btnContinue, rvCardType, tvBtnText decides which id the exception names
    // when several views are missing.
    missingId: {
      id = R.id.btnContinue;
      CardView btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.rvCardType;
      RecyclerView rvCardType = ViewBindings.findChildViewById(rootView, id);
      if (rvCardType == null) {
        break missingId;
      }

      id = R.id.tvBtnText;
      TextView tvBtnText = ViewBindings.findChildViewById(rootView, id);
      if (tvBtnText == null) {
        break missingId;
      }

      // The root cast requires the layout's top view to be a LinearLayoutCompat, otherwise
      // ClassCastException is thrown.
      return new CardTypeBottomSheetBinding((LinearLayoutCompat) rootView, btnContinue, rvCardType,
          tvBtnText);
    }
    // getResourceName returns the full package:type/name form of the id, so the message identifies
    // the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
