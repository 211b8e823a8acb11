/*
 * Keeps a friend request row's four views in public final fields so code that binds a row can
 * reach them directly. A subclass passes the views to the protected constructor, which hands the
 * binding component, root view and local field count on to ViewDataBinding.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of a friend request row: picture, name, accept and decline.
 */
public abstract class FriendRequestItemBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView profileImage;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatButton acceptButton;
    @NonNull
    public final AppCompatButton declineButton;

    /**
     * Nothing here checks the views, so the non-null promise on the fields holds only if every
     * subclass passes real views.
     */
    protected FriendRequestItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView profileImage, AppCompatTextView nameText, AppCompatButton acceptButton
            , AppCompatButton declineButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.profileImage = profileImage;
        this.nameText = nameText;
        this.acceptButton = acceptButton;
        this.declineButton = declineButton;
    }

}
