/*
 * Binds a splash layout with a RelativeLayout root, an image, two text views and a WP7ProgressBar,
 * handing the four views to ProgressBinding by slot. pendingUpdateFlags, under the instance lock,
 * marks a pending rebind: invalidateAll sets it and asks for one, hasPendingBindings reads it, and
 * executeBindings clears it without updating any view.
 */
package com.taltatro.videochat.livechat.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.taltatro.videochat.livechat.R;

import ir.alirezabdn.wp7progress.WP7ProgressBar;

public class SplashBinding extends ProgressBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is the root, so splash, random, videocall and progressBar take slots 1 to 4.
        sViewsWithIds.put(R.id.splash, 1);
        sViewsWithIds.put(R.id.random, 2);
        sViewsWithIds.put(R.id.videocall, 3);
        sViewsWithIds.put(R.id.progressBar, 4);
    }

    private long pendingUpdateFlags = -1L;
    @NonNull
    private final RelativeLayout rootLayout;

    public SplashBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root plus four ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private SplashBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passed in ProgressBinding's parameter order: progressBar (4), random (2), splash (1),
        // videocall (3). Each cast must match the layout's view type.
        super(bindingComponent, root, 0
                , (WP7ProgressBar) bindings[4]
                , (AppCompatTextView) bindings[2]
                , (ImageView) bindings[1]
                , (AppCompatTextView) bindings[3]
        );
        this.rootLayout = (RelativeLayout) bindings[0];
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
        // Reports true for any id and stores nothing.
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
