/*
 * Binds the profile layout, which includes the shared header as a nested binding, and keeps the
 * two in step. mapBindings uses the include table to bind the header into slot 1 and the id table
 * for slots 2 to 11, and the constructor casts them into ProfileBinding. invalidateAll,
 * hasPendingBindings, setLifecycleOwner and executeBindings each act on this binding and then on
 * the header. onFieldChange turns a whole-header change into a pending flag.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.taltatro.videochat.livechat.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binding for the fragment_profile layout. It observes the included header.
 */
public class ProfileBindingImpl extends ProfileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // The new_header include sits under the root, and its binding lands at index 1.
        sIncludes = new ViewDataBinding.IncludedLayouts(12);
        // The 12 given to IncludedLayouts matches the 12 slots passed to mapBindings. The id table
        // below starts at 2 because slot 1 belongs to the header binding.
        sIncludes.setIncludes(0, new String[]{"new_header"}, new int[]{1}, new int[]{R.layout.new_header});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fladplaceholder, 2);
        sViewsWithIds.put(R.id.ll_signup, 3);
        sViewsWithIds.put(R.id.tv_signup, 4);
        sViewsWithIds.put(R.id.et_name, 5);
        sViewsWithIds.put(R.id.progressBar, 6);
        sViewsWithIds.put(R.id.ci_user_image, 7);
        sViewsWithIds.put(R.id.tv_gender, 8);
        sViewsWithIds.put(R.id.tv_update, 9);
        sViewsWithIds.put(R.id.tv_logout, 10);
        sViewsWithIds.put(R.id.tv_more, 11);
    }

    // 0x1L: header changed, 0x2L: full rebind requested
    private long pendingUpdateFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public ProfileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 12 slots: the root at index 0 plus indexes 1 to 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    private ProfileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 local field, the slot that onFieldChange treats as the header.
        super(bindingComponent, root, 1
                , (ToolbarBindingBase) bindings[1]
                , (FrameLayout) bindings[2]
                , (LinearLayout) bindings[3]
                , (AppCompatTextView) bindings[4]
                , (AppCompatEditText) bindings[5]
                , (ProgressBar) bindings[6]
                , (CircleImageView) bindings[7]
                , (AppCompatTextView) bindings[8]
                , (AppCompatTextView) bindings[9]
                , (AppCompatTextView) bindings[10]
                , (AppCompatTextView) bindings[11]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 rather than 0x1 marks a full rebind. The header is invalidated too, so both
            // bindings read as pending until executeBindings runs.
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
        // The profile counts as pending when only the header is dirty, so a caller checking this
        // binding also sees header work.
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
        // Forwards the owner so the header follows the same lifecycle owner as the profile.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the included header; 0 is BR._all.
        if (localFieldId == 0 && fieldId == 0) {
            synchronized (this) {
                // OR keeps any full-rebind bit: from 0x2 the flags become 0x3, and from 0 they
                // become 0x1. Returning true tells the library that a rebind is needed.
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
        // Runs after the flags are cleared, so the header's pending bindings execute in the same
        // pass; the profile itself writes no view.
        executeBindingsOn(toolbar);
    }
}
