/*
 * Binds the login layout without any data variables. mapBindings gathers the six views named in
 * the static block, the private constructor casts them into GenderLoginBinding by index, and the
 * root linear layout is kept privately. invalidateAll, hasPendingBindings and executeBindings
 * share one pending flag under this object's lock, and a rebind clears it without changing any
 * view.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.R;

/**
 * Binding for the activity_login layout.
 */
public class GenderLoginBindingImpl extends GenderLoginBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.check_accept, 1);
        sViewsWithIds.put(R.id.check_read_accept, 2);
        sViewsWithIds.put(R.id.rg_gender, 3);
        sViewsWithIds.put(R.id.tvFbLogin, 4);
        sViewsWithIds.put(R.id.tvSkip, 5);
        // Check boxes take slots 1 and 2, the radio group slot 3, and the three text views slots 4
        // to 6, matching the casts below in that order.
        sViewsWithIds.put(R.id.tvGmailLogin, 6);
    }

    /**
     * -1 keeps every bit set, so the binding reads as pending from the moment it exists; the
     * constructor then narrows the value to 0x1.
     */
    private long pendingUpdateFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public GenderLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root at index 0 plus indexes 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private GenderLoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatCheckBox) bindings[1]
                , (AppCompatCheckBox) bindings[2]
                , (RadioGroup) bindings[3]
                , (AppCompatTextView) bindings[4]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[6]
        );
        // Index 0 is the inflated root. Casting it to LinearLayout means the layout's outermost
        // element must be a LinearLayout, or construction throws.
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
