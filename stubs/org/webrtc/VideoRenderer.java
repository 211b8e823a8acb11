// Stand-in for the WebRTC media engine (org.webrtc): only what the app calls; no media, no frames.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    public static class I420Frame {
    }

    public VideoRenderer(Callbacks callbacks) {
    }

    public static void renderFrameDone(I420Frame frame) {
    }
}
