/*
 * Connects the history screen's views to the FragmentFriendBinding base and tracks when the
 * included header binding needs rebinding. The static tables give every view a slot: the header
 * layout included inside slot 1 lands in slot 2, and view ids map to slots 3 to 8. The constructor
 * fills nine slots from the root view, passes them to the superclass and marks everything dirty.
 * pendingUpdateFlags holds the dirty state: invalidateAll sets it, a whole-header change sets bit
 * 0, and executeBindings clears it before rebinding the header.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.taltatro.videochat.livechat.BR;

public class HistoryFragmentBinding extends FragmentFriendBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final CoordinatorLayout rootCoordinator;
    @NonNull
    private final LinearLayout contentLayout;
    /**
     * Starts with all bits set, so the binding never reads as clean before the constructor's
     * invalidateAll sets it to 2.
     */
    private long pendingUpdateFlags = -1L;

    static {
        // Nine is the slot count, the same number passed to mapBindings in the public constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, new String[] { "new_header" }, new int[] { 2 }, new int[] { com.taltatro.videochat.livechat.R.layout.new_header });
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.taltatro.videochat.livechat.R.id.swiprefesh, 3);
        sViewsWithIds.put(com.taltatro.videochat.livechat.R.id.rv_history, 4);
        sViewsWithIds.put(com.taltatro.videochat.livechat.R.id.tv_no_data_txt, 5);
        sViewsWithIds.put(com.taltatro.videochat.livechat.R.id.adView, 6);
        sViewsWithIds.put(com.taltatro.videochat.livechat.R.id.ll_signup, 7);
        sViewsWithIds.put(com.taltatro.videochat.livechat.R.id.tv_signup, 8);
    }

    public HistoryFragmentBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings returns the nine slots: 0 is the root coordinator, 1 the content layout, 2
        // the included header, and 3 to 8 follow sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private HistoryFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields, which matches the single case 0 that
        // onFieldChange handles for the header.
        super(bindingComponent, root, 1
                , (android.widget.FrameLayout) bindings[6]
                , (android.widget.LinearLayout) bindings[7]
                , (androidx.recyclerview.widget.RecyclerView) bindings[4]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[3]
                , (com.taltatro.videochat.livechat.binding.ToolbarBindingBase) bindings[2]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
                , (androidx.appcompat.widget.AppCompatTextView) bindings[8]
        );
        this.rootCoordinator = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        // Removes the layout tag that mapBindings used to find this view, so the view carries no
        // stale tag afterwards.
        this.rootCoordinator.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so the first pass also binds the header.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 marks a full invalidation, kept apart from bit 0 used for header changes;
            // either bit makes hasPendingBindings report true.
            pendingUpdateFlags = 2;
        }
        // The header keeps its own pending state, so it has to be invalidated as well.
        toolbar.invalidateAll();
        requestRebind();
    }

    private boolean onChildChanged(ToolbarBindingBase headerContainer, int fieldId) {
        switch (fieldId) {
            // Only a whole-header change (BR._all) marks this binding dirty; any other field id
            // returns false and changes nothing.
            case BR._all: {
                synchronized (this) {
                    pendingUpdateFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChildChanged((com.taltatro.videochat.livechat.binding.ToolbarBindingBase) object, fieldId);
        }
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (pendingUpdateFlags != 0) {
                return true;
            }
        }
        // A clean flag here can still hide a dirty header, so the header is checked too.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the header is rebound, so a change reported during the
            // rebind sets a bit again and is not lost.
            pendingUpdateFlags = 0;
        }
        executeBindingsOn(toolbar);
    }
}
