/*
 * Keeps only the splash screen's progress view as a public field; the other views passed to the
 * constructor are dropped.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import ir.alirezabdn.wp7progress.WP7ProgressBar;

/**
 * Base for the splash layout: only the progress view is read.
 */
public abstract class ProgressBinding extends ViewDataBinding {

    @NonNull
    public final WP7ProgressBar loadingView;

    /**
     * random, splash and videocall are accepted but never stored, so no caller can reach them
     * through this binding.
     */
    protected ProgressBinding(Object _bindingComponent, View _root, int _localFieldCount
            , WP7ProgressBar loadingView, AppCompatTextView random, ImageView splash
            , AppCompatTextView videocall
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.loadingView = loadingView;
    }

}
