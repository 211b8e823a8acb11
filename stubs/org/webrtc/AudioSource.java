// Stand-in for the WebRTC media engine (org.webrtc): only what the app calls; no media, no frames.
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
