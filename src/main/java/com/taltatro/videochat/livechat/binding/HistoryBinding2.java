/*
 * Binds a layout with a swipe-refresh list whose content area includes a nested header layout, and
 * keeps that nested binding in step with this one. mapBindings inflates the include into its own
 * binding at slot 2, and the constructor hands it to SwipeListBinding along with the other views.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings each forward to that
 * header binding through the toolbar field. A whole-object change from the header, reported as
 * local field 0, sets the 0x1 bit of pendingUpdateFlags.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taltatro.videochat.livechat.BR;
import com.taltatro.videochat.livechat.R;

public class HistoryBinding2 extends SwipeListBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Nine slots. Slot 1, the content layout, holds an include tagged new_header, which
        // mapBindings inflates from R.layout.new_header into its own binding stored at slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(9);
        sIncludes.setIncludes(1, new String[]{"new_header"}, new int[]{2}, new int[]{R.layout.new_header});
        sViewsWithIds = new SparseIntArray();
        // Ids start at slot 3 because slots 0 to 2 hold the root, the content layout and the
        // included header.
        sViewsWithIds.put(R.id.swiprefesh, 3);
        sViewsWithIds.put(R.id.rv_history, 4);
        sViewsWithIds.put(R.id.tv_no_data_txt, 5);
        sViewsWithIds.put(R.id.fladplaceholder, 6);
        sViewsWithIds.put(R.id.ll_signup, 7);
        sViewsWithIds.put(R.id.tv_signup, 8);
    }

    // 0x1L: header changed, 0x2L: full rebind requested
    private long pendingUpdateFlags = -1L;
    @NonNull
    private final CoordinatorLayout rootCoordinator;
    @NonNull
    private final LinearLayout contentLayout;

    public HistoryBinding2(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }

    private HistoryBinding2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 tells ViewDataBinding to track one observed local field, which onFieldChange sees
        // as id 0 for the header.
        super(bindingComponent, root, 1
                , (FrameLayout) bindings[6]
                , (LinearLayout) bindings[7]
                , (RecyclerView) bindings[4]
                , (SwipeRefreshLayout) bindings[3]
                , (ToolbarBindingBase) bindings[2]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[8]
        );
        this.rootCoordinator = (CoordinatorLayout) bindings[0];
        this.rootCoordinator.setTag(null);
        // This layout is not in sViewsWithIds. mapBindings found it by its layout tag, which is
        // then cleared here, just as the root's is.
        this.contentLayout = (LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Uses the full-rebind bit 0x2 rather than 0x1, and also invalidates the header, so
            // both rebind in the next pass.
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
        // A pending change inside the header counts as well, even when this binding's own flags
        // are 0.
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
        // Passing the owner on lets the header's bindings follow the same lifecycle as this
        // binding.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onHeaderChanged((ToolbarBindingBase) object, fieldId);
        }
        return false;
    }

    private boolean onHeaderChanged(ToolbarBindingBase header, int fieldId) {
        // Only a whole-object notification (BR._all) is handled. The flag goes from 0x2 after
        // construction to 0x3, and returning true makes ViewDataBinding request a rebind. Any
        // other field id returns false and changes nothing.
        if (fieldId == BR._all) {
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
        // Runs the header's pending bindings in the same pass, after this binding's flags are
        // cleared.
        ViewDataBinding.executeBindingsOn(toolbar);
    }
}
