/*
 * Wraps an inflated fragment_calling layout, whose header comes from an included new_header layout
 * and is bound as a binding of its own. The header acts as a child. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each pass on to toolbar. The parent
 * therefore counts as pending while either binding is, and running its bindings runs the header's
 * too.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.taltatro.videochat.livechat.BR;
import com.taltatro.videochat.livechat.R;

/**
 * Binding for the fragment_calling layout. It observes the included header.
 */
public class CallingBindingImpl extends CallingBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The new_header include sits under the root, and its binding lands at index 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        sIncludes.setIncludes(0, new String[]{"new_header"}, new int[]{1}, new int[]{R.layout.new_header});
        sViewsWithIds = new SparseIntArray();
        // fladplaceholder and CallBtn become adContainer and callBtn, at slots 2 and 3.
        sViewsWithIds.put(R.id.fladplaceholder, 2);
        sViewsWithIds.put(R.id.CallBtn, 3);
    }

    // 0x1L: header changed, 0x2L: full rebind requested
    private long pendingUpdateFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public CallingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root at index 0 plus indexes 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private CallingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One local field, index 0, which onFieldChange treats as the header.
        super(bindingComponent, root, 1
                , (ToolbarBindingBase) bindings[1]
                , (FrameLayout) bindings[2]
                , (AppCompatTextView) bindings[3]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Requests a full rebind of this layout, then invalidates the header so that both are
            // refreshed in the next pass.
            pendingUpdateFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingUpdateFlags != 0) {
                return true;
            }
        }
        // Even when this binding's own flags are clear, a header that is still waiting keeps the
        // whole binding pending.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The header gets the same owner, so its bindings follow the same lifecycle as this
        // layout's.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Example: with the flags at 0, a change to the header reported as BR._all sets them to 0x1
     * and returns true, which makes the binding schedule a rebind; any other field or id returns
     * false and leaves the flags as they were.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included header.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized (this) {
                pendingUpdateFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            pendingUpdateFlags = 0;
        }
        // The header's bindings run straight after this layout's flags are cleared, in the same
        // pass.
        executeBindingsOn(toolbar);
    }
}
