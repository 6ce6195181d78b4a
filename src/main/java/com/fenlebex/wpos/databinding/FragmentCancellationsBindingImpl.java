/*
 * Concrete binding for fragment_cancellations: it maps the three views by id and the root (slot 0)
 * by its layout tag. The one expression, onClick="@{viewEvents::wpostFinishCancellation}", is run
 * in executeBindings: the finish button calls viewEvents.wpostFinishCancellation(view). No
 * expression reads viewModel, so setViewModel only stores it.
 */
package com.fenlebex.wpos.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenlebex.wpos.BR;
import com.fenlebex.wpos.R;
import com.fenlebex.wpos.cancellations.CancellationsEvents;
import com.fenlebex.wpos.cancellations.CancellationsViewModel;

/**
 * Created by the data-binding runtime for fragment_cancellations. Its only live binding is the
 * click listener on the finish button.
 */
public class FragmentCancellationsBindingImpl extends FragmentCancellationsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Slots 1 to 3 go to the finish button, the Lottie view and the message text. Slot 0 is
        // the ConstraintLayout root, so mapBindings needs 4 slots.
        sViewsWithIds.put(R.id.btn_finish_cancel_transaction, 1);
        sViewsWithIds.put(R.id.lottie_transaction_approved, 2);
        sViewsWithIds.put(R.id.txv_succes_cancelation_message, 3);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * Created on the first pass with a non-null viewEvents and kept afterwards, so later passes
     * swap its target instead of allocating a new listener.
     */
    @Nullable
    private OnClickListenerImpl mViewEventsWpostFinishCancellationAndroidViewViewOnClickListener;

    public FragmentCancellationsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentCancellationsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatButton) bindings[1]
            , (com.airbnb.lottie.LottieAnimationView) bindings[2]
            , (android.widget.TextView) bindings[3]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Starts with the invalidate-all flag set, so the first pass wires the button even if
        // setViewEvents was never called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the invalidate-all bit and 0x1 is the viewEvents bit. executeBindings
                // tests both through the mask 0x3.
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
        // Routes by BR id. An id that matches neither variable returns false, and a value of the
        // wrong type fails at the cast.
        if (BR.viewEvents == variableId) {
            setViewEvents((CancellationsEvents) variable);
        }
        else if (BR.viewModel == variableId) {
            setViewModel((CancellationsViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewEvents(@Nullable CancellationsEvents ViewEvents) {
        this.mViewEvents = ViewEvents;
        synchronized(this) {
            // ORs in the viewEvents bit so a pending invalidate-all is kept. notifyPropertyChanged
            // then tells observers of this binding, and requestRebind schedules executeBindings.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewEvents);
        super.requestRebind();
    }

    @Override
    public void setViewModel(@Nullable CancellationsViewModel ViewModel) {
        // Sets no dirty bit and schedules nothing, since no expression in the layout reads
        // viewModel.
        this.mViewModel = ViewModel;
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
        CancellationsEvents viewEvents = mViewEvents;
        View.OnClickListener viewEventsWpostFinishCancellationAndroidViewViewOnClickListener = null;

        // Example: after setViewEvents(events) the flags are 0x1, and 0x1 & 0x3 is nonzero, so the
        // listener is pointed at events. With no flags set, this block is skipped and the button
        // keeps its current listener.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewEvents != null) {
                    // Reuses one listener object and points it at the current viewEvents.
                    viewEventsWpostFinishCancellationAndroidViewViewOnClickListener = (((mViewEventsWpostFinishCancellationAndroidViewViewOnClickListener == null) ? (mViewEventsWpostFinishCancellationAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mViewEventsWpostFinishCancellationAndroidViewViewOnClickListener).setValue(viewEvents));
                }
            // When viewEvents is null the listener stays null, so this call removes the button's
            // click listener rather than leaving one tied to an old events object.
            this.btnFinishCancelTransaction.setOnClickListener(viewEventsWpostFinishCancellationAndroidViewViewOnClickListener);
        }
    }
    // Listener Stub Implementations
    public static class OnClickListenerImpl implements View.OnClickListener{
        /**
         * The click target, reset through setValue on each pass that rewires the button.
         */
        private CancellationsEvents value;
        public OnClickListenerImpl setValue(CancellationsEvents value) {
            this.value = value;
            // Returning null for a null value lets a caller pass the result straight to
            // setOnClickListener to clear the listener.
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            // Forwards the clicked view. executeBindings only calls setValue with a non-null
            // viewEvents, so a listener it installs never holds null here.
            this.value.wpostFinishCancellation(arg0);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewEvents
        flag 1 (0x2L): null
    flag mapping end*/
}
