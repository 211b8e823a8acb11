/*
 * Exposes the login screen's two consent check boxes, the gender radio group and three sign-in
 * text views as public final fields for callers to read. GenderLoginBindingImpl supplies them
 * after collecting them from the inflated layout.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the login layout: the two consent boxes, the gender choice and the three ways in.
 */
public abstract class GenderLoginBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatCheckBox checkAccept;
    @NonNull
    public final AppCompatCheckBox checkReadAccept;
    @NonNull
    public final RadioGroup genderGroup;
    @NonNull
    public final AppCompatTextView fbLoginIcon;
    @NonNull
    public final AppCompatTextView skipButton;
    @NonNull
    public final AppCompatTextView gmailLoginIcon;

    /**
     * Six views arrive in the same order as the fields. The two check boxes share a type, as do
     * the three text views, so a swap would compile and go unnoticed until the app runs.
     */
    protected GenderLoginBinding(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatCheckBox checkAccept, AppCompatCheckBox checkReadAccept, RadioGroup genderGroup
            , AppCompatTextView fbLoginIcon, AppCompatTextView skipButton, AppCompatTextView gmailLoginIcon
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.checkAccept = checkAccept;
        this.checkReadAccept = checkReadAccept;
        this.genderGroup = genderGroup;
        this.fbLoginIcon = fbLoginIcon;
        this.skipButton = skipButton;
        this.gmailLoginIcon = gmailLoginIcon;
    }

}
