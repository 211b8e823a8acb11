/*
 * Holds the message row's tick image, text layout, chat text and time text as public final fields.
 * Each is assigned once, after the ViewDataBinding constructor receives the binding component,
 * root view and local field count.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class MessageItemBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView tickImage;
    @NonNull
    public final LinearLayout textLayout;
    @NonNull
    public final AppCompatTextView chatText;
    @NonNull
    public final AppCompatTextView timeText;

    /**
     * MessageItemBinding fills these from bindings slots 6, 3, 2, 4, 1 and 5, in that order.
     */
    protected MessageItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView tickImage, LinearLayout textLayout, RelativeLayout chatLayout
            , AppCompatTextView chatText, AppCompatTextView dateText, AppCompatTextView timeText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.tickImage = tickImage;
        this.textLayout = textLayout;
        this.chatText = chatText;
        this.timeText = timeText;
    }

}
