/*
 * Binds a friend request row that has no data variables. mapBindings collects the picture, name,
 * accept and decline views by the ids in the static block, and the private constructor casts them
 * by index into FriendRequestItemBindingBase. The remaining methods only manage a pending flag
 * under this object's lock, and executeBindings clears it without touching any view.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.R;

/**
 * Binding for one friend request row (custom_friend_request).
 */
public class FriendRequestItemBinding extends FriendRequestItemBindingBase {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_profile, 1);
        sViewsWithIds.put(R.id.tv_name, 2);
        sViewsWithIds.put(R.id.btn_accept, 3);
        // Indexes 1 to 4 line up with the four casts in the private constructor. Adding a view
        // means adding an id here, raising the slot count of 5, and adding a cast there.
        sViewsWithIds.put(R.id.btn_decline, 4);
    }

    private long pendingUpdateFlags = -1L;
    @NonNull
    private final LinearLayout rootLayout;

    public FriendRequestItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the root at index 0 plus indexes 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FriendRequestItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (AppCompatImageView) bindings[1]
                , (AppCompatTextView) bindings[2]
                , (AppCompatButton) bindings[3]
                , (AppCompatButton) bindings[4]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's plain tag after mapBindings has read the views. setRootTag then
        // attaches this binding to the root so it can be looked up from the view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Every read and write of the flag happens under this object's lock, so an update made on
        // one thread is seen whole by another.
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
        // Any variable id is reported as set, yet nothing is stored.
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
