/*
 * Wires the card type bottom sheet: it finds the layout's views in one pass using an id-to-slot
 * table, hands them to the parent constructor, and tracks pending work in a single dirty-flag
 * word. The layout has no bound variables and no observed fields, so a rebind pass only clears
 * that flag and changes no view.
 */
package com.fenlebex.wpos.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.R;

public class FragmentCardTypeBottomSheetBindingImpl extends FragmentCardTypeBottomSheetBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps each view id to its slot in the bindings array. Slots 1 to 10 are filled from this table,
   * and slot 0, which is not listed, becomes bsContainer.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.tvTitle, 1);
    sViewsWithIds.put(R.id.llPaymentMethods, 2);
    sViewsWithIds.put(R.id.cv_credit_card, 3);
    sViewsWithIds.put(R.id.txvCreditText, 4);
    sViewsWithIds.put(R.id.cv_debit_card, 5);
    sViewsWithIds.put(R.id.txvDebitText, 6);
    sViewsWithIds.put(R.id.constraintContinueCardTypeNormalWpos, 7);
    sViewsWithIds.put(R.id.txvContinueCardTypeWpos, 8);
    sViewsWithIds.put(R.id.txvAmountCardTypeNormalWpos, 9);
    sViewsWithIds.put(R.id.guideline10, 10);
  }

  public FragmentCardTypeBottomSheetBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // The count of 11 is the ten listed ids plus slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
  }
  private FragmentCardTypeBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow the parent's parameter order, not slot order. For example, the second view
    // argument, constraintContinueCardTypeNormalWpos, takes bindings[7] because the table puts
    // that id at 7. A wrong index would assign the wrong view or throw ClassCastException.
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[0]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[5]
        , (androidx.constraintlayout.widget.Guideline) bindings[10]
        , (android.widget.LinearLayout) bindings[2]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (android.widget.TextView) bindings[9]
        , (android.widget.TextView) bindings[8]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        );
    // Clears the tag on bsContainer, then setRootTag stores this binding on root, which lets the
    // library find the binding again from that view.
    this.bsContainer.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The field starts with all 64 bits set. The call from the constructor lowers it to 1, the
        // only flag bit this class uses. hasPendingBindings then reports true until
        // executeBindings resets it to 0.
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
      // Reading and zeroing the flags under the same lock means an invalidateAll that arrives
      // during this pass sets the flag again and is not lost.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
  }
  // dirty flag
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
