/*
 * Wires the promotion bottom sheet. Its constructor resolves all eighteen views in one walk of the
 * hierarchy through an id-to-slot table, then passes them in the parent's field order. A single
 * dirty-flag word records whether a binding pass is pending. No variables or observed fields exist
 * here, so a pass only clears the flag.
 */
package com.fenlebex.wpos.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.R;

public class FragmentMsiPromotionBottomSheetBindingImpl extends FragmentMsiPromotionBottomSheetBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slots 1 to 17 come from this table, with each row container followed by a text view; for
   * example, cv_3_msi is at 5 and txv3msi is at 6. Slot 0 is not listed and becomes bsContainer.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tvTitle, 1);
    sViewsWithIds.put(R.id.llPaymentMethods, 2);
    sViewsWithIds.put(R.id.cv_no_msi, 3);
    sViewsWithIds.put(R.id.txvNormalPromotion, 4);
    sViewsWithIds.put(R.id.cv_3_msi, 5);
    sViewsWithIds.put(R.id.txv3msi, 6);
    sViewsWithIds.put(R.id.cv_6_msi, 7);
    sViewsWithIds.put(R.id.txv6msi, 8);
    sViewsWithIds.put(R.id.cv_9_msi, 9);
    sViewsWithIds.put(R.id.txv9msi, 10);
    sViewsWithIds.put(R.id.cv_12_msi, 11);
    sViewsWithIds.put(R.id.txv12msi, 12);
    sViewsWithIds.put(R.id.cv_18_msi, 13);
    sViewsWithIds.put(R.id.txv18msi, 14);
    sViewsWithIds.put(R.id.constraintContinueMsiPromotionWpos, 15);
    sViewsWithIds.put(R.id.txvContinueCardTypeWpos, 16);
    sViewsWithIds.put(R.id.guideline10, 17);
  }

  public FragmentMsiPromotionBottomSheetBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count of 18 is one slot for each of the 17 listed ids, plus slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private FragmentMsiPromotionBottomSheetBindingImpl(DataBindingComponent bindingComponent,
      View root, Object[] bindings) {
    // Arguments go in the parent's alphabetical order, so the slots jump around. cv12Msi takes
    // bindings[11] and cv18Msi takes bindings[13], both ahead of cv3Msi at bindings[5], matching
    // the positions put in the table above.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (androidx.constraintlayout.widget.Guideline) bindings[17]
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[12]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[10]
        , (android.widget.TextView) bindings[16]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        );
    // Drops the tag on bsContainer, and setRootTag then records this binding on root so the
    // library can find it from that view.
    this.bsContainer.setTag(null);
    setRootTag(root);
    // Marks the binding dirty so that a first pass is scheduled.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the all-ones starting value with 1, the only flag bit used. hasPendingBindings
        // stays true until executeBindings zeroes the word.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Taking and clearing the flags inside one lock means an invalidation that races with this
      // pass is kept for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
