// Stand-in for the WebRTC media engine (org.webrtc): only what the app calls; no media, no frames.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
    AudioTrack(String id) {
        super(id);
    }

    public void setVolume(double volume) {
    }
}
