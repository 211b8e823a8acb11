/*
 * Binds a snackbar layout made of a LinearLayout root, a text view and a button. The constructor
 * maps them into a three-slot array and passes the button and text view to SnackbarBindingBase.
 * pendingUpdateFlags, under the instance lock, records a pending rebind: invalidateAll sets it and
 * requests one, hasPendingBindings checks it, and executeBindings clears it with no view updates.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.R;

public class SnackbarBinding extends SnackbarBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // tv_snackbar takes slot 1 and btn_snackbar slot 2, since slot 0 is the root.
        sViewsWithIds.put(R.id.tv_snackbar, 1);
        sViewsWithIds.put(R.id.btn_snackbar, 2);
    }

    private long pendingUpdateFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public SnackbarBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots: the root and the two ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private SnackbarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The button (slot 2) goes first and the text view (slot 1) second, matching the base
        // constructor.
        super(bindingComponent, root, 0
                , (AppCompatButton) bindings[2]
                , (AppCompatTextView) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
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
        // Any id is accepted and nothing is stored.
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            pendingUpdateFlags = 0;
        }
    }
}
