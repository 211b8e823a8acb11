/*
 * Binds the shared header layout, whose root is itself a Toolbar, to ToolbarBindingBase with no
 * data variables. mapBindings collects the back button, subtitle and title by the ids in the
 * static block, and the private constructor passes them, along with the root toolbar, to the base.
 * The binding's only state is the pending flag, which executeBindings clears without changing any
 * view.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.R;

/**
 * Binding for the new_header layout: the toolbar of the list, profile and call screens.
 */
public class NewHeaderBinding extends ToolbarBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.backbtn, 1);
        sViewsWithIds.put(R.id.tv_sub_title, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
    }

    private long pendingUpdateFlags = -1L;

    public NewHeaderBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root at index 0 plus indexes 1 to 3.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private NewHeaderBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The base takes the views in this order: back button, root toolbar, slot 2, then slot 3.
        // The root comes second rather than first, and swapping the last two would put the title
        // where the subtitle belongs.
        super(bindingComponent, root, 0
                , (ImageButton) bindings[1]
                , (Toolbar) bindings[0]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[3]
        );
        ((Toolbar) bindings[0]).setTag(null);
        // No private root field is kept here. The root toolbar's plain tag was cleared through a
        // one-off cast just above, and setRootTag now attaches this binding to it.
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
