/*
 * Exposes the profile screen's views as public final fields. These are the included header as its
 * own binding, the ad container, the guest sign-up prompt, the name input, progress bar, picture,
 * gender text and three action text views. The constructor stores them and makes this binding the
 * header's container, so the header's rebind requests pass through the profile binding.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base for the profile layout: header, picture, name, gender, actions and the guest prompt.
 */
public abstract class ProfileBinding extends ViewDataBinding {

    /**
     * A nested binding rather than a view; its own views are reached through ToolbarBindingBase.
     */
    @NonNull
    public final ToolbarBindingBase toolbar;
    @NonNull
    public final FrameLayout adContainer;
    @NonNull
    public final LinearLayout guestLayout;
    @NonNull
    public final AppCompatTextView signupButton;
    @NonNull
    public final AppCompatEditText nameInput;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final CircleImageView userImage;
    @NonNull
    public final AppCompatTextView genderText;
    @NonNull
    public final AppCompatTextView updateButton;
    @NonNull
    public final AppCompatTextView logoutButton;
    @NonNull
    public final AppCompatTextView moreButton;

    protected ProfileBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ToolbarBindingBase toolbar, FrameLayout adContainer, LinearLayout guestLayout
            , AppCompatTextView signupButton, AppCompatEditText nameInput, ProgressBar progressBar
            , CircleImageView userImage, AppCompatTextView genderText, AppCompatTextView updateButton
            , AppCompatTextView logoutButton, AppCompatTextView moreButton
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.toolbar = toolbar;
        // Must run after the field is assigned, because it is handed the field's value and would
        // otherwise receive null.
        setContainedBinding(this.toolbar);
        this.adContainer = adContainer;
        this.guestLayout = guestLayout;
        this.signupButton = signupButton;
        this.nameInput = nameInput;
        this.progressBar = progressBar;
        this.userImage = userImage;
        this.genderText = genderText;
        this.updateButton = updateButton;
        this.logoutButton = logoutButton;
        this.moreButton = moreButton;
    }

}
