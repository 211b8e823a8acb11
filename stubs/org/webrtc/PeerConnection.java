// Stand-in for the WebRTC media engine (org.webrtc): only what the app calls; no media, no frames.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Offers and answers are SDP text made from the local streams. Once both descriptions are set,
 * one host candidate per media section is reported and ICE reports CONNECTED; setting
 * a remote description that names tracks delivers them as one remote stream. Every callback runs
 * later on the one signalling thread, as in WebRTC; nothing runs after close().
 */
public class PeerConnection {
    /**
     * Only CONNECTED exists in this stub; the WebRTC enum also has NEW, CHECKING, FAILED, CLOSED
     * and other states.
     */
    public enum IceConnectionState { CONNECTED }

    public enum IceGatheringState {}

    public enum SignalingState {}

    public enum TcpCandidatePolicy { DISABLED }

    public enum BundlePolicy { MAXBUNDLE }

    public enum RtcpMuxPolicy { REQUIRE }

    public enum ContinualGatheringPolicy { GATHER_CONTINUALLY }

    public enum KeyType { ECDSA }

    public static class IceServer {
        public IceServer(String uri) {
        }

        public IceServer(String uri, String username, String password) {
        }
    }

    public static class RTCConfiguration {
        public TcpCandidatePolicy tcpCandidatePolicy;
        public BundlePolicy bundlePolicy;
        public RtcpMuxPolicy rtcpMuxPolicy;
        public ContinualGatheringPolicy continualGatheringPolicy;
        public KeyType keyType;

        public RTCConfiguration(List<IceServer> iceServers) {
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final ExecutorService SIGNALING = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signaling_thread");
        t.setDaemon(true);
        return t;
    });
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    /** Remote candidates added by the app. */
    public final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription localDescription, remoteDescription;
    private volatile boolean closed;
    private boolean connected;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    private void later(Runnable task) {
        SIGNALING.execute(() -> {
            if (!closed) task.run();
        });
    }

    public boolean addStream(MediaStream stream) {
        later(() -> localStreams.add(stream));
        return true;
    }

    /**
     * Constraints are ignored, and the offer always carries one audio and one video section even
     * with no local tracks, unlike WebRTC, which follows the tracks and the receive constraints.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        later(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, localSdp("actpass"))));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        later(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer needs a remote offer");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, localSdp("active")));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        later(() -> {
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            connectWhenReady();
        });
    }

    /**
     * Never calls onSetFailure because the SDP is not checked, whereas WebRTC rejects a malformed
     * description.
     */
    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        later(() -> {
            remoteDescription = sdp;
            sdpObserver.onSetSuccess();
            MediaStream remote = remoteStream(sdp.description);
            if (remote != null) observer.onAddStream(remote);
            connectWhenReady();
        });
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        later(() -> remoteCandidates.add(candidate));
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        later(() -> {
            for (IceCandidate c : candidates) remoteCandidates.removeIf(r -> r.sdp.equals(c.sdp));
        });
        return true;
    }

    /**
     * Only sets a flag that makes queued tasks skip; WebRTC's close also shuts down the
     * transports.
     */
    public void close() {
        closed = true;
    }

    /**
     * WebRTC starts gathering once the local description is set and needs connectivity checks with
     * remote candidates; this stub reports one loopback host candidate per mid and CONNECTED only
     * when both descriptions are set, with no check.
     */
    private void connectWhenReady() {
        if (connected || localDescription == null || remoteDescription == null) return;
        connected = true;
        String[] mids = mids(localDescription.description);
        for (int i = 0; i < mids.length; i++) {
            observer.onIceCandidate(new IceCandidate(mids[i], i, "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 "
                    + (49152 + RANDOM.nextInt(16000)) + " typ host generation 0"));
        }
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
    }

    /** One audio and one video section (in that order), each naming the local tracks of its kind. */
    private String localSdp(String setup) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + Math.abs(RANDOM.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE audio video\r\na=msid-semantic: WMS");
        for (MediaStream stream : localStreams) sdp.append(' ').append(stream.label);
        String ufrag = hex(4), pwd = hex(12), fingerprint = hex(32).replaceAll("(..)(?!$)", "$1:").toUpperCase();
        int ssrc = RANDOM.nextInt(Integer.MAX_VALUE);
        for (String kind : new String[]{"audio", "video"}) {
            boolean audio = kind.equals("audio");
            sdp.append("\r\nm=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? 111 : 96)
                    .append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(ufrag).append("\r\na=ice-pwd:").append(pwd)
                    .append("\r\na=fingerprint:sha-256 ").append(fingerprint).append("\r\na=setup:").append(setup)
                    .append("\r\na=mid:").append(kind).append("\r\na=sendrecv\r\na=rtcp-mux\r\na=rtpmap:")
                    .append(audio ? "111 opus/48000/2" : "96 VP8/90000");
            for (MediaStream stream : localStreams) {
                for (MediaStreamTrack track : audio ? stream.audioTracks : stream.videoTracks) {
                    sdp.append("\r\na=ssrc:").append(++ssrc).append(" msid:").append(stream.label).append(' ').append(track.id);
                }
            }
        }
        return sdp.append("\r\n").toString();
    }

    /** The tracks named by "msid" lines ("a=msid:" or "a=ssrc:N msid:"), by the kind of their section. */
    private static MediaStream remoteStream(String sdp) {
        MediaStream stream = null;
        List<String> ids = new ArrayList<>();
        boolean audio = false;
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) audio = line.startsWith("m=audio");
            int at = line.indexOf("msid:");
            if (!line.startsWith("a=msid:") && !(line.startsWith("a=ssrc:") && at > 0)) continue;
            String[] msid = line.substring(at + 5).trim().split(" ");
            if (msid.length < 2 || ids.contains(msid[1])) continue;
            ids.add(msid[1]);
            if (stream == null) stream = new MediaStream(msid[0]);
            if (audio) stream.addTrack(new AudioTrack(msid[1]));
            else stream.addTrack(new VideoTrack(msid[1]));
        }
        return stream;
    }

    private static String[] mids(String sdp) {
        List<String> mids = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=mid:")) mids.add(line.substring(6));
        }
        return mids.toArray(new String[0]);
    }

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
