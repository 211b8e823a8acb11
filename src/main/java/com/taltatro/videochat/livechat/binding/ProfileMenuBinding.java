/*
 * Binds a menu layout whose root is a ScrollView. The constructor collects the root and eight
 * id-tagged views into a nine-slot array and hands the eight views to HomeBinding by slot.
 * pendingUpdateFlags, read and written under the instance lock, marks a pending rebind:
 * invalidateAll sets it and requests one, hasPendingBindings reports it, and executeBindings
 * clears it without writing to any view.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.R;

public class ProfileMenuBinding extends HomeBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, and rlheader at slot 1 is passed last to HomeBinding as the
        // RelativeLayout.
        sViewsWithIds.put(R.id.rlheader, 1);
        sViewsWithIds.put(R.id.fladplaceholder, 2);
        sViewsWithIds.put(R.id.callBtn, 3);
        sViewsWithIds.put(R.id.historyBtn, 4);
        sViewsWithIds.put(R.id.profileBtn, 5);
        sViewsWithIds.put(R.id.friendReqBtn, 6);
        sViewsWithIds.put(R.id.myfriendBtn, 7);
        sViewsWithIds.put(R.id.chatBtn, 8);
    }

    private long pendingUpdateFlags = -1L;
    @NonNull
    private final ScrollView rootScroll;

    public ProfileMenuBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots: the root plus eight ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private ProfileMenuBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Order follows HomeBinding's parameters: callBtn (3), chatBtn (8), fladplaceholder (2),
        // friendReqBtn (6), historyBtn (4), myfriendBtn (7), profileBtn (5), rlheader (1). A
        // mismatched cast throws ClassCastException.
        super(bindingComponent, root, 0
                , (TextView) bindings[3]
                , (TextView) bindings[8]
                , (FrameLayout) bindings[2]
                , (TextView) bindings[6]
                , (TextView) bindings[4]
                , (TextView) bindings[7]
                , (TextView) bindings[5]
                , (RelativeLayout) bindings[1]
        );
        this.rootScroll = (ScrollView) bindings[0];
        // The root's layout tag is cleared before setRootTag attaches this binding to the root
        // view.
        this.rootScroll.setTag(null);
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
        // Returns true for any id without storing a value.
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
