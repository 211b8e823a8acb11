/*
 * Holds the call control buttons as final fields, filled once by CallBinding2Impl from its slot
 * array; muteBtn and voiceBtn are ToggleButtons and so keep a checked state, while the other four
 * are plain buttons.
 */
package com.taltatro.videochat.livechat.binding;

import android.view.View;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.ViewDataBinding;

/**
 * Base for the call controls: pick up, the two checkable audio toggles, camera switch, end and
 * report.
 */
public abstract class CallBinding2 extends ViewDataBinding {

    @NonNull
    public final AppCompatButton callPick;
    @NonNull
    public final ToggleButton muteBtn;
    @NonNull
    public final ToggleButton voiceBtn;
    @NonNull
    public final AppCompatButton cameraBtn;
    @NonNull
    public final AppCompatButton endCall;
    @NonNull
    public final AppCompatButton newbtn;

    /**
     * The arguments arrive in the order of slots 1 to 6 in the fragment_call view map.
     */
    protected CallBinding2(Object _bindingComponent, View _root, int _localFieldCount
            , AppCompatButton callPick, ToggleButton muteBtn, ToggleButton voiceBtn
            , AppCompatButton cameraBtn, AppCompatButton endCall, AppCompatButton newbtn
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callPick = callPick;
        this.muteBtn = muteBtn;
        this.voiceBtn = voiceBtn;
        this.cameraBtn = cameraBtn;
        this.endCall = endCall;
        this.newbtn = newbtn;
    }

}
