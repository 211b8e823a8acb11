/*
 * Keeps a contact row's profile image, chat text, name text and orange bar as public final fields.
 * Each is set once in the constructor, after the binding component, root view and local field
 * count are passed up to ViewDataBinding.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.makeramen.roundedimageview.RoundedImageView;

public abstract class ContactItemBindingBase extends ViewDataBinding {

    @NonNull
    public final RoundedImageView profileImage;
    @NonNull
    public final AppCompatTextView chatText;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatTextView orangeBar;

    /**
     * ContactItemBinding supplies these in parameter order from its bindings slots 1, 3, 2 and 4.
     */
    protected ContactItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , RoundedImageView profileImage, AppCompatTextView chatText, AppCompatTextView nameText
            , AppCompatTextView orangeBar
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.profileImage = profileImage;
        this.chatText = chatText;
        this.nameText = nameText;
        this.orangeBar = orangeBar;
    }

}
