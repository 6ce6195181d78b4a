/*
 * Resolves Android data-binding objects for this module's thirteen layouts. A layout resource id
 * is first translated through INTERNAL_LAYOUT_ID_LOOKUP into a local number from 1 to 13. The
 * switch in getDataBinder then checks the root view's tag against the one expected string for that
 * layout and constructs the matching binding class. getLayoutId works the other way, from tag
 * string to resource id, through InnerLayoutIdLookup, and convertBrIdToString turns numeric
 * bindable ids into names through InnerBrLookup. collectDependencies names the two further
 * mappers, from the base adapters library and the commons module, that sit alongside this one.
 */
package com.fenlebex.wpos;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.databinding.ActivityCancellationsBindingImpl;
import com.fenlebex.wpos.databinding.BottomsheetRemainingAttemptBindingImpl;
import com.fenlebex.wpos.databinding.CardTypeItemBindingImpl;
import com.fenlebex.wpos.databinding.CardTypeRefactorPopupBindingImpl;
import com.fenlebex.wpos.databinding.DialogCvvBindingImpl;
import com.fenlebex.wpos.databinding.FragmentCancellationsBindingImpl;
import com.fenlebex.wpos.databinding.FragmentCardTypeBottomSheetBindingImpl;
import com.fenlebex.wpos.databinding.FragmentMsiPromotionBottomSheetBindingImpl;
import com.fenlebex.wpos.databinding.FragmentReadCardBindingImpl;
import com.fenlebex.wpos.databinding.FragmentResultTransactionBindingImpl;
import com.fenlebex.wpos.databinding.FragmentSignatureWpos4BindingImpl;
import com.fenlebex.wpos.databinding.FragmentSimpleCancellationBindingImpl;
import com.fenlebex.wpos.databinding.PopupValerasBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local layout numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0
   * means the layout is not one of this mapper's. Each number must stay unique and have its own
   * case in getDataBinder.
   */
  private static final int LAYOUT_ACTIVITYCANCELLATIONS = 1;

  private static final int LAYOUT_BOTTOMSHEETREMAININGATTEMPT = 2;

  private static final int LAYOUT_CARDTYPEITEM = 3;

  private static final int LAYOUT_CARDTYPEREFACTORPOPUP = 4;

  private static final int LAYOUT_DIALOGCVV = 5;

  private static final int LAYOUT_FRAGMENTCANCELLATIONS = 6;

  private static final int LAYOUT_FRAGMENTCARDTYPEBOTTOMSHEET = 7;

  private static final int LAYOUT_FRAGMENTMSIPROMOTIONBOTTOMSHEET = 8;

  private static final int LAYOUT_FRAGMENTREADCARD = 9;

  private static final int LAYOUT_FRAGMENTRESULTTRANSACTION = 10;

  private static final int LAYOUT_FRAGMENTSIGNATUREWPOS4 = 11;

  private static final int LAYOUT_FRAGMENTSIMPLECANCELLATION = 12;

  private static final int LAYOUT_POPUPVALERAS = 13;

  /**
   * Maps a generated R.layout id to a local number above, sized for the 13 puts below. Adding a
   * layout means adding a constant, a put here, a switch case and a tag entry in
   * InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_cancellations, LAYOUT_ACTIVITYCANCELLATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.bottomsheet_remaining_attempt, LAYOUT_BOTTOMSHEETREMAININGATTEMPT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_type_item, LAYOUT_CARDTYPEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.card_type_refactor_popup, LAYOUT_CARDTYPEREFACTORPOPUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_cvv, LAYOUT_DIALOGCVV);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cancellations, LAYOUT_FRAGMENTCANCELLATIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_card_type_bottom_sheet, LAYOUT_FRAGMENTCARDTYPEBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_msi_promotion_bottom_sheet, LAYOUT_FRAGMENTMSIPROMOTIONBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_read_card, LAYOUT_FRAGMENTREADCARD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_result_transaction, LAYOUT_FRAGMENTRESULTTRANSACTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_signature_wpos4, LAYOUT_FRAGMENTSIGNATUREWPOS4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_simple_cancellation, LAYOUT_FRAGMENTSIMPLECANCELLATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.popup_valeras, LAYOUT_POPUPVALERAS);
  }

  /**
   * Builds the binding for a single-root layout. For a layoutId not among the 13 here it returns
   * null without reading the tag. For a known layout it throws RuntimeException if the view has no
   * tag, and IllegalArgumentException if the tag is not the exact expected string.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown id comes back as 0, which the check below treats as not handled here.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: R.layout.dialog_cvv looks up to 5, so case LAYOUT_DIALOGCVV is taken, and only
      // the tag "layout/dialog_cvv_0" yields a DialogCvvBindingImpl. Any other tag, even one
      // belonging to another layout, throws.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCANCELLATIONS: {
          // equals is called on the literal, so any tag object can be compared, and a tag that is
          // not a String never matches.
          if ("layout/activity_cancellations_0".equals(tag)) {
            return new ActivityCancellationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_cancellations is invalid. Received: " + tag);
        }
        case  LAYOUT_BOTTOMSHEETREMAININGATTEMPT: {
          if ("layout/bottomsheet_remaining_attempt_0".equals(tag)) {
            return new BottomsheetRemainingAttemptBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for bottomsheet_remaining_attempt is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDTYPEITEM: {
          if ("layout/card_type_item_0".equals(tag)) {
            return new CardTypeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_type_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CARDTYPEREFACTORPOPUP: {
          if ("layout/card_type_refactor_popup_0".equals(tag)) {
            return new CardTypeRefactorPopupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for card_type_refactor_popup is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCVV: {
          if ("layout/dialog_cvv_0".equals(tag)) {
            return new DialogCvvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_cvv is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCANCELLATIONS: {
          if ("layout/fragment_cancellations_0".equals(tag)) {
            return new FragmentCancellationsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_cancellations is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTCARDTYPEBOTTOMSHEET: {
          if ("layout/fragment_card_type_bottom_sheet_0".equals(tag)) {
            return new FragmentCardTypeBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_card_type_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTMSIPROMOTIONBOTTOMSHEET: {
          if ("layout/fragment_msi_promotion_bottom_sheet_0".equals(tag)) {
            return new FragmentMsiPromotionBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_msi_promotion_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREADCARD: {
          if ("layout/fragment_read_card_0".equals(tag)) {
            return new FragmentReadCardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_read_card is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTRESULTTRANSACTION: {
          if ("layout/fragment_result_transaction_0".equals(tag)) {
            return new FragmentResultTransactionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_result_transaction is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIGNATUREWPOS4: {
          if ("layout/fragment_signature_wpos4_0".equals(tag)) {
            return new FragmentSignatureWpos4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_signature_wpos4 is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSIMPLECANCELLATION: {
          if ("layout/fragment_simple_cancellation_0".equals(tag)) {
            return new FragmentSimpleCancellationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_simple_cancellation is invalid. Received: " + tag);
        }
        case  LAYOUT_POPUPVALERAS: {
          if ("layout/popup_valeras_0".equals(tag)) {
            return new PopupValerasBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for popup_valeras is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since every stored value 1 to
    // 13 has a case that either returns or throws.
    return null;
  }

  /**
   * Multi-root variant. A null or empty array returns null at once. For a known layout it only
   * checks that the first view carries a tag, throwing if it does not. Every path that completes
   * returns null, because this mapper builds no binding from several root views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of the tag check in getDataBinder. A tag such as "layout/popup_valeras_0" gives
   * R.layout.popup_valeras, while a null or unlisted tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // HashMap.get yields null for an unknown tag, and that null is turned into 0 instead of being
    // unboxed into a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name for a bindable id, so 3 gives "viewModel". Ids outside 0 to 4 give null,
   * since SparseArray.get is called without a default.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Creates a new instance of each dependent mapper on every call. The capacity of 2 matches the
   * two adds.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.fenlebex.commons.DataBinderMapperImpl());
    return result;
  }

  /**
   * By the Java class-loading rules, a nested holder's table is filled only on the first access to
   * its sKeys, not when DataBinderMapperImpl itself loads.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(5);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "cardTypeItem");
      sKeys.put(2, "viewEvents");
      sKeys.put(3, "viewModel");
      sKeys.put(4, "viewModels");
    }
  }

  /**
   * Each tag here must be the same literal that getDataBinder compares against, or getLayoutId and
   * getDataBinder will disagree about the layout. The capacity of 13 matches the number of puts.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/activity_cancellations_0", com.fenlebex.wpos.R.layout.activity_cancellations);
      sKeys.put("layout/bottomsheet_remaining_attempt_0", com.fenlebex.wpos.R.layout.bottomsheet_remaining_attempt);
      sKeys.put("layout/card_type_item_0", com.fenlebex.wpos.R.layout.card_type_item);
      sKeys.put("layout/card_type_refactor_popup_0", com.fenlebex.wpos.R.layout.card_type_refactor_popup);
      sKeys.put("layout/dialog_cvv_0", com.fenlebex.wpos.R.layout.dialog_cvv);
      sKeys.put("layout/fragment_cancellations_0", com.fenlebex.wpos.R.layout.fragment_cancellations);
      sKeys.put("layout/fragment_card_type_bottom_sheet_0", com.fenlebex.wpos.R.layout.fragment_card_type_bottom_sheet);
      sKeys.put("layout/fragment_msi_promotion_bottom_sheet_0", com.fenlebex.wpos.R.layout.fragment_msi_promotion_bottom_sheet);
      sKeys.put("layout/fragment_read_card_0", com.fenlebex.wpos.R.layout.fragment_read_card);
      sKeys.put("layout/fragment_result_transaction_0", com.fenlebex.wpos.R.layout.fragment_result_transaction);
      sKeys.put("layout/fragment_signature_wpos4_0", com.fenlebex.wpos.R.layout.fragment_signature_wpos4);
      sKeys.put("layout/fragment_simple_cancellation_0", com.fenlebex.wpos.R.layout.fragment_simple_cancellation);
      sKeys.put("layout/popup_valeras_0", com.fenlebex.wpos.R.layout.popup_valeras);
    }
  }
}
