/*
 * Declares the call history row's four views as public final fields for callers.
 * HistoryItemBinding's constructor fills them once.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Holds the views of a call history row: picture, name, call duration and the friend status
 * button.
 */
public abstract class HistoryItemBindingBase extends ViewDataBinding {

    @NonNull
    public final AppCompatImageView profileImage;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final AppCompatTextView durationText;
    @NonNull
    public final AppCompatButton statusButton;

    /**
     * Keeps each argument in the field of the same name. durationText and nameText share a type,
     * so swapping their arguments would compile yet show the duration where the name belongs.
     */
    protected HistoryItemBindingBase(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatImageView profileImage, AppCompatTextView nameText, AppCompatTextView durationText
            , AppCompatButton statusButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.profileImage = profileImage;
        this.nameText = nameText;
        this.durationText = durationText;
        this.statusButton = statusButton;
    }

}
