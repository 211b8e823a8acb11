/*
 * Holds the chat screen's views as public final fields, each set once in the constructor after the
 * binding component, root view and local field count go to ViewDataBinding. ChatBinding calls this
 * constructor with views taken from its bindings array by index, so argument order matters.
 * Swapping two parameters of the same type would wire a field to the wrong view with no error at
 * all.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class ChatBindingBase extends ViewDataBinding {

    /**
     * Never null after construction. ChatBinding casts it from the view with id backbtn.
     */
    @NonNull
    public final AppCompatButton backButton;
    @NonNull
    public final AppCompatButton cameraButton;
    @NonNull
    public final AppCompatEditText messageInput;
    @NonNull
    public final CircleImageView profileIcon;
    @NonNull
    public final RecyclerView chatRecycler;
    @NonNull
    public final AppCompatButton sendButton;
    @NonNull
    public final AppCompatTextView dateText;
    @NonNull
    public final AppCompatTextView onlineText;
    @NonNull
    public final AppCompatTextView typingText;
    @NonNull
    public final AppCompatTextView userNameText;

    /**
     * Parameters arrive in the order ChatBinding lists its bindings entries. For example,
     * backButton is bindings[2] and sendButton is bindings[19].
     */
    protected ChatBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatButton backButton, AppCompatButton cameraButton, AppCompatEditText messageInput
            , ImageView closeButton, AppCompatImageView copyButton, RelativeLayout forwardSubContainer
            , AppCompatImageView forwardButton, AppCompatTextView forwardChatText, AppCompatTextView forwardName
            , LinearLayout forwardTopContainer, LinearLayout chatLayout, CircleImageView profileIcon
            , RecyclerView chatRecycler, AppCompatButton sendButton, ImageView shareImage, AppCompatTextView dateText
            , AppCompatTextView onlineText, AppCompatTextView typingText, AppCompatTextView userNameText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backButton = backButton;
        this.cameraButton = cameraButton;
        this.messageInput = messageInput;
        this.profileIcon = profileIcon;
        this.chatRecycler = chatRecycler;
        this.sendButton = sendButton;
        this.dateText = dateText;
        this.onlineText = onlineText;
        this.typingText = typingText;
        this.userNameText = userNameText;
    }

}
