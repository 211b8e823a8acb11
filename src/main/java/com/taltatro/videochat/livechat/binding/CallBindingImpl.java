/*
 * Wraps an inflated activity_calling layout. The static id table maps nine views to slots 1 to 9,
 * and mapBindings fills a ten-slot array in one walk of the tree. The private constructor casts
 * each slot to the type CallBinding expects, so a view of another type under one of these ids
 * fails there with ClassCastException. With no variables or observed fields, pendingUpdateFlags
 * only tracks whether a rebind is scheduled: invalidateAll sets it and executeBindings clears it.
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

import com.taltatro.videochat.livechat.R;

import de.hdodenhof.circleimageview.CircleImageView;
import org.webrtc.SurfaceViewRenderer;

/**
 * Binding for the activity_calling layout.
 */
public class CallBindingImpl extends CallBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.local_gl_surface_view, 1);
        sViewsWithIds.put(R.id.remote_gl_surface_view, 2);
        sViewsWithIds.put(R.id.call_fragment_container, 3);
        // The field names differ from the ids here: ll_profile becomes callerInfoLayout and
        // tv_friend_status becomes friendRequestButton.
        sViewsWithIds.put(R.id.ll_profile, 4);
        sViewsWithIds.put(R.id.tv_status, 5);
        sViewsWithIds.put(R.id.tv_friend_status, 6);
        sViewsWithIds.put(R.id.tv_name, 7);
        sViewsWithIds.put(R.id.profile_icon, 8);
        sViewsWithIds.put(R.id.tv_timer, 9);
    }

    /**
     * Every bit is set at construction, so the binding counts as pending until executeBindings
     * first runs.
     */
    private long pendingUpdateFlags = -1L;
    @NonNull
    private final FrameLayout rootLayout;

    public CallBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 10 slots: the root at index 0 plus indexes 1 to 9.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private CallBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (SurfaceViewRenderer) bindings[1]
                , (SurfaceViewRenderer) bindings[2]
                , (FrameLayout) bindings[3]
                , (LinearLayout) bindings[4]
                , (AppCompatTextView) bindings[5]
                , (AppCompatTextView) bindings[6]
                , (AppCompatTextView) bindings[7]
                , (CircleImageView) bindings[8]
                , (AppCompatTextView) bindings[9]
        );
        this.rootLayout = (FrameLayout) bindings[0];
        // The layout tag is no longer needed once mapBindings has run, so it is cleared before
        // setRootTag records this binding on the root.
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
            // Stays true from construction or from invalidateAll until executeBindings sets the
            // flags back to 0.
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
        // Returning false means no field change ever schedules a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            pendingUpdateFlags = 0;
        }
    }
}
