/*
 * Records each WebRTC session-description result under the tag given at construction: successes at
 * debug level, failures at error level with the error text, and nothing else happens.
 */
package com.taltatro.videochat.livechat.rtc;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/** An SdpObserver that only logs each result under the tag it is given. */
public class LoggingSdpObserver implements SdpObserver {
    private final String tag;

    public LoggingSdpObserver(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sdp) {
        // sdp.type tells an offer from an answer in the log.
        Log.d(tag, "onCreateSuccess " + sdp.type);
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.e(tag, "onCreateFailure " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.e(tag, "onSetFailure " + error);
    }
}
