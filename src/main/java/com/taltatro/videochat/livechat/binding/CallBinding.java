/*
 * Holds typed references to the call screen's views, handed in by CallBindingImpl after it looks
 * them up in one pass over the inflated layout. The fields are final and set once in the
 * constructor, so the views a screen reaches through them cannot be swapped later. Screens use
 * these fields instead of calling findViewById.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import org.webrtc.SurfaceViewRenderer;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Base for the call screen: both video views, the controls container (call_fragment_container),
 * the caller info bar and the status text.
 */
public abstract class CallBinding extends ViewDataBinding {

    @NonNull
    public final SurfaceViewRenderer localGlSurfaceView;
    @NonNull
    public final SurfaceViewRenderer remoteGlSurfaceView;
    @NonNull
    public final FrameLayout controlsLayout;
    @NonNull
    public final LinearLayout callerInfoLayout;
    @NonNull
    public final AppCompatTextView statusText;
    @NonNull
    public final AppCompatTextView friendRequestButton;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final CircleImageView profileImage;
    @NonNull
    public final AppCompatTextView timerText;

    /**
     * The parameters follow the slot order CallBindingImpl casts from its bindings array;
     * _localFieldCount is the number of observed fields given to ViewDataBinding, and the subclass
     * passes 0.
     */
    protected CallBinding(Object _bindingComponent, View _root, int _localFieldCount
            , SurfaceViewRenderer localGlSurfaceView, SurfaceViewRenderer remoteGlSurfaceView
            , FrameLayout controlsLayout, LinearLayout callerInfoLayout, AppCompatTextView statusText
            , AppCompatTextView friendRequestButton, AppCompatTextView nameText
            , CircleImageView profileImage, AppCompatTextView timerText
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.localGlSurfaceView = localGlSurfaceView;
        this.remoteGlSurfaceView = remoteGlSurfaceView;
        this.controlsLayout = controlsLayout;
        this.callerInfoLayout = callerInfoLayout;
        this.statusText = statusText;
        this.friendRequestButton = friendRequestButton;
        this.nameText = nameText;
        this.profileImage = profileImage;
        this.timerText = timerText;
    }

}
