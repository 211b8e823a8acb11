/*
 * Binds a contact row layout. The constructor collects the root and four id-tagged views into a
 * five-slot array and passes the four views to ContactItemBindingBase by slot. Rebind state lives
 * in pendingUpdateFlags under the instance lock: invalidateAll sets it and requests a rebind,
 * hasPendingBindings reports it, and executeBindings only clears it, because nothing is bound to
 * the views.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.makeramen.roundedimageview.RoundedImageView;
import com.taltatro.videochat.livechat.R;

public class ContactItemBinding extends ContactItemBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots start at 1 because mapBindings puts the root at slot 0. ri_profile_icon at slot 1
        // becomes profileImage.
        sViewsWithIds.put(R.id.ri_profile_icon, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
        sViewsWithIds.put(R.id.tv_chat, 3);
        sViewsWithIds.put(R.id.tv_orange_bar, 4);
    }

    private long pendingUpdateFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public ContactItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private ContactItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The order is crossed. Slot 3 (tv_chat) goes to chatText and slot 2 (tv_name) to
        // nameText, following the base constructor's parameter order rather than the id order.
        super(bindingComponent, root, 0
                , (RoundedImageView) bindings[1]
                , (AppCompatTextView) bindings[3]
                , (AppCompatTextView) bindings[2]
                , (AppCompatTextView) bindings[4]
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
        // Accepts any id and stores nothing.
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
            // Resetting to 0 is what makes hasPendingBindings return false after a pass.
            pendingUpdateFlags = 0;
        }
    }
}
