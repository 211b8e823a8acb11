/*
 * Holds the views shared by the list screens as public final fields, including the header as a
 * nested binding. The constructor stores them and links the header so its rebind requests pass
 * through this binding. FragmentFriendBinding adds nothing on top of this class.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Base for the list screens (friends, requests, history, chats): header, refreshable list, empty
 * text, ad container and the sign-up prompt shown to guests.
 */
public abstract class SwipeListBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final LinearLayout loginLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final ToolbarBindingBase toolbar;
    @NonNull
    public final AppCompatTextView emptyView;
    @NonNull
    public final AppCompatTextView tvSignup;

    /**
     * Takes the views in the order subclasses pass them; nothing is looked up or validated here.
     */
    protected SwipeListBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout adContainer, LinearLayout loginLayout, RecyclerView recyclerView
            , SwipeRefreshLayout swipeRefresh, ToolbarBindingBase toolbar, AppCompatTextView emptyView
            , AppCompatTextView tvSignup
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.adContainer = adContainer;
        this.loginLayout = loginLayout;
        this.recyclerView = recyclerView;
        this.swipeRefresh = swipeRefresh;
        this.toolbar = toolbar;
        // Registers this binding as the header's container once the field is set; handing over the
        // field before the assignment would pass null.
        setContainedBinding(this.toolbar);
        this.emptyView = emptyView;
        this.tvSignup = tvSignup;
    }

}
