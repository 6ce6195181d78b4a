/*
 * Concrete binding for card_type_item that writes the cardTypeItem string into the text view.
 * setCardTypeItem stores the value, sets dirty bit 0x1 and requests a rebind. executeBindings
 * later takes and clears the flags under the lock and, if bit 0x1 or the full-invalidate bit 0x2
 * is set, calls WposUtils.bindCardTypeText with the current value.
 */
package com.fenlebex.wpos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.BR;
import com.fenlebex.wpos.R;

public class CardTypeItemBindingImpl extends CardTypeItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the radio button is listed by id; slots 0 and 1 are filled by mapBindings without
        // an entry here, so three slots are requested.
        sViewsWithIds.put(R.id.radioButton, 2);
    }

    public CardTypeItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private CardTypeItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (android.widget.RadioButton) bindings[2]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
            );
        // Clears the tags of the card and text views after mapping, then records this binding on
        // the root.
        this.cv.setTag(null);
        this.text.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 marks a full refresh; it lies inside the 0x3 mask, so the first pass after
                // construction sets the text even if no value was given.
                mDirtyFlags = 0x2L;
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
        // Only the cardTypeItem id is accepted and any other id returns false; a non-String value
        // throws ClassCastException on the cast.
        if (BR.cardTypeItem == variableId) {
            setCardTypeItem((String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCardTypeItem(@Nullable String CardTypeItem) {
        this.mCardTypeItem = CardTypeItem;
        synchronized(this) {
            // OR-ing keeps bits already pending, such as 0x2 from invalidateAll, so one pass
            // handles both.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.cardTypeItem);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Reads the field after clearing the flags; a set that happens meanwhile raises a new bit
        // and causes another pass.
        java.lang.String cardTypeItem = mCardTypeItem;
        // The 0x3 mask covers the variable bit and the full-refresh bit. For example, after
        // setCardTypeItem alone, the flags are 0x1 and 0x1 & 0x3 = 1, so the text is rebound.
        if ((dirtyFlags & 0x3L) != 0) {
            com.fenlebex.wpos.util.WposUtils.bindCardTypeText(this.text, cardTypeItem);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): cardTypeItem
        flag 1 (0x2L): null
    flag mapping end*/
}
