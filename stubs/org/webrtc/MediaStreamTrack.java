// Stand-in for the WebRTC media engine (org.webrtc): only what the app calls; no media, no frames.
package org.webrtc;

/**
 * Base of the audio and video tracks; a track is identified by its id in the SDP. A disposed
 * track can no longer be used: setEnabled throws, as in WebRTC.
 */
public class MediaStreamTrack {
    final String id;
    public boolean enabled = true;
    public boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        if (disposed) throw new IllegalStateException("MediaStreamTrack has been disposed.");
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }
}
