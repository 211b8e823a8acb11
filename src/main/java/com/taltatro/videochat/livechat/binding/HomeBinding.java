/*
 * Exposes the home screen's six menu text views and the ad container as public final fields for
 * callers.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the home layout: the six menu buttons and the ad container.
 */
public abstract class HomeBinding extends ViewDataBinding {

    @NonNull
    public final TextView callBtn;
    @NonNull
    public final TextView chatBtn;
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final TextView friendReqBtn;
    @NonNull
    public final TextView historyBtn;
    @NonNull
    public final TextView myfriendBtn;
    @NonNull
    public final TextView profileBtn;

    /**
     * The header layout is accepted but never stored, so callers have no field through which to
     * reach it; only the other seven views are kept.
     */
    protected HomeBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView callBtn, TextView chatBtn, FrameLayout adContainer, TextView friendReqBtn
            , TextView historyBtn, TextView myfriendBtn, TextView profileBtn, RelativeLayout header
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        // Each assignment keeps the reference as passed; none of the views is checked or
        // configured here.
        this.callBtn = callBtn;
        this.chatBtn = chatBtn;
        this.adContainer = adContainer;
        this.friendReqBtn = friendReqBtn;
        this.historyBtn = historyBtn;
        this.myfriendBtn = myfriendBtn;
        this.profileBtn = profileBtn;
    }

}
