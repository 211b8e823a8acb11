// Stand-in for the WebRTC media engine (org.webrtc): only what the app calls; no media, no frames.
package org.webrtc;

public class CameraVideoCapturer extends VideoCapturer {
    /** The camera in use; switchCamera moves to the other one. */
    public String deviceName;

    CameraVideoCapturer(String deviceName) {
        this.deviceName = deviceName;
    }

    /** The handler (null in the app) would hear of the switch. */
    public void switchCamera(Object switchEventsHandler) {
        deviceName = Camera1Enumerator.FRONT.equals(deviceName) ? Camera1Enumerator.BACK : Camera1Enumerator.FRONT;
    }
}
