/*
 * Gives the friend list screen its own binding type on top of SwipeListBinding. Each view passes
 * straight through, and it adds no fields, state or behavior.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The friend list's name for SwipeListBinding: the same views.
 */
public abstract class FragmentFriendBinding extends SwipeListBinding {

    /**
     * Parameters keep SwipeListBinding's order. emptyView and tvSignup share a type, so swapping
     * them would still compile but bind the wrong text views.
     */
    protected FragmentFriendBinding(Object _bindingComponent, View _root, int _localFieldCount
            , FrameLayout adContainer, LinearLayout loginLayout, RecyclerView recyclerView
            , SwipeRefreshLayout swipeRefresh, ToolbarBindingBase toolbar, AppCompatTextView emptyView
            , AppCompatTextView tvSignup
    ) {
        super(_bindingComponent, _root, _localFieldCount, adContainer, loginLayout, recyclerView
                , swipeRefresh, toolbar, emptyView, tvSignup);
    }

}
