/*
 * Declares the friend row's five views as public final fields so callers can reach them directly.
 * FriendItemBinding supplies them after collecting them from the inflated row.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of a friend row: picture, name and the call, delete and chat buttons.
 */
public abstract class FriendItemBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView profileImage;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatButton callButton;
    @NonNull
    public final AppCompatButton deleteButton;
    @NonNull
    public final AppCompatButton chatButton;

    /**
     * Stores each view as given and does no lookup of its own. The caller decides which inflated
     * view fills which field, so the argument order must match the parameter list.
     */
    protected FriendItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView profileImage, AppCompatTextView nameText, AppCompatButton callButton
            , AppCompatButton deleteButton, AppCompatButton chatButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.profileImage = profileImage;
        this.nameText = nameText;
        this.callButton = callButton;
        this.deleteButton = deleteButton;
        this.chatButton = chatButton;
    }

}
