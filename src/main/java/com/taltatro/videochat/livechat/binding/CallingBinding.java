/*
 * Holds the ad container and call button as plain views and the header as a nested binding of type
 * ToolbarBindingBase rather than as a view.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the layout that starts a random call: header, ad container and the call button.
 */
public abstract class CallingBinding extends ViewDataBinding {

    @NonNull
    public final ToolbarBindingBase toolbar;
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final AppCompatTextView callBtn;

    /**
     * CallingBindingImpl passes 1 for _localFieldCount, for the header it observes.
     */
    protected CallingBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ToolbarBindingBase toolbar, FrameLayout adContainer, AppCompatTextView callBtn
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        // Registering the header as a contained binding ties its rebinds to this binding.
        setContainedBinding(this.toolbar);
        this.adContainer = adContainer;
        this.callBtn = callBtn;
    }

}
