/*
 * Wraps an inflated fragment_call layout. A static table gives each control's id a slot,
 * mapBindings walks the view tree once to fill a seven-slot array, and the private constructor
 * casts those slots into the base class fields. The layout binds no variables and observes no
 * fields, so a rebind only clears pendingUpdateFlags. invalidateAll sets a bit and schedules
 * executeBindings, which sets the flags back to 0.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.R;

/**
 * Binding for the fragment_call layout.
 */
public class CallBinding2Impl extends CallBinding2 {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // fragment_call contains no included layouts.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.call_pick, 1);
        sViewsWithIds.put(R.id.mute_btn, 2);
        sViewsWithIds.put(R.id.voice_btn, 3);
        sViewsWithIds.put(R.id.camera_btn, 4);
        sViewsWithIds.put(R.id.end_call, 5);
        sViewsWithIds.put(R.id.newbtn, 6);
    }

    /**
     * Starts with every bit set, so hasPendingBindings reports true even before the first
     * invalidateAll.
     */
    private long pendingUpdateFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public CallBinding2Impl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at index 0 plus indexes 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private CallBinding2Impl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[1]
                , (ToggleButton) bindings[2]
                , (ToggleButton) bindings[3]
                , (AppCompatButton) bindings[4]
                , (AppCompatButton) bindings[5]
                , (AppCompatButton) bindings[6]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // The mapper has already checked the root's layout tag and mapBindings has read it, so it
        // is cleared before setRootTag records this binding on the root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Schedules the first run of executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            pendingUpdateFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingUpdateFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable field is registered, so no field change schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            pendingUpdateFlags = 0;
        }
    }
}
