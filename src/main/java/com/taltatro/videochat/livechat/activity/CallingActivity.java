/*
 * Runs one WebRTC video call screen. Signalling goes over a socket as JSON objects emitted on
 * "VideoServer", each carrying an eventName. onCreate turns the ICE settings in the intent extras
 * into a server list and asks for permissions. Once they are granted, initCallSetup prepares the
 * handler, network watcher and user profile and connects the socket; the first onConnected runs
 * startCall, which builds the views, local tracks and peer connection and sends CreateCall,
 * RandomCall or UpdateSocket. onMessage then drives offer and answer, candidates, pause status,
 * partner changes and hangup. Peer connection work is queued on one single-thread executor and
 * view updates are posted back to the UI thread; finishCall is the exit path and onDestroy frees
 * the media.
 */
package com.taltatro.videochat.livechat.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.CallBinding;
import com.taltatro.videochat.livechat.fragment.CallFragment;
import com.taltatro.videochat.livechat.model.ice.IceConfig;
import com.taltatro.videochat.livechat.model.ice.IceServer;
import com.taltatro.videochat.livechat.helper.AudioRouter;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.PermissionHelper;
import com.taltatro.videochat.livechat.rtc.LoggingSdpObserver;
import com.taltatro.videochat.livechat.socket.ChatSocketCallback;
import com.taltatro.videochat.livechat.socket.SocketManager;
import com.novoda.merlin.Connectable;
import com.novoda.merlin.Disconnectable;
import com.novoda.merlin.Merlin;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class CallingActivity extends BaseActivity implements ChatSocketCallback, CallFragment.CallActions, View.OnClickListener, Animation.AnimationListener {

    /**
     * Network monitor built and bound in initCallSetup; its disconnect callback ends the call, and
     * finishCall unbinds it.
     */
    Merlin merlin;
    /**
     * This user's id, read from the stored profile in initCallSetup before the socket connects, so
     * it is set by the time startCall and the signalling messages use it.
     */
    String userId;
    JSONObject userObj;
    /**
     * Partner profile, taken from the call data extras or from a JoinRoom or RandomCall message;
     * updateCallerInfo and showFriendStatus read its Gender, type, Profile and Name keys.
     */
    JSONObject otherUserObj;
    /**
     * Partner id, set from the extras or from incoming messages; restartPeerConnection clears it
     * after asking for a new random partner.
     */
    String otherUserId;
    /**
     * Camera capturer from createCameraCapturer; it stays null when no camera could be opened.
     */
    VideoCapturer videoCapturer;
    PeerConnectionFactory peerConnectionFactory;
    /**
     * Replaced by restartPeerConnection when a random partner leaves; every read and write of it
     * is meant to happen on executor.
     */
    PeerConnection peerConnection;
    /**
     * Shared EGL context for both surface views and the hardware codecs; onConnected also uses its
     * null state to tell whether startCall has already run.
     */
    EglBase eglBase;
    VideoSource videoSource;
    VideoTrack localVideoTrack;
    VideoTrack remoteVideoTrack;
    AudioSource audioSource;
    AudioTrack localAudioTrack;
    AudioTrack remoteAudioTrack;
    MediaConstraints audioConstraints;
    /**
     * Kept as a field so restartPeerConnection can build each replacement connection with the same
     * DtlsSrtpKeyAgreement constraint.
     */
    private MediaConstraints pcConstraints;
    /**
     * Stores, per permission name, whether requestCallPermissions has asked for it before, so a
     * later refusal without a rationale can send the user to the app settings.
     */
    private SharedPreferences permissionPrefs;
    /**
     * Filled once in onCreate and passed to every RTCConfiguration, including the ones built by
     * restartPeerConnection.
     */
    List<PeerConnection.IceServer> iceServers;
    /**
     * Call clock counters advanced by timerRunnable; finishCall reports them as a total in seconds
     * and restartPeerConnection zeroes them.
     */
    int callMinutes;
    int callSeconds;
    int callHours;
    /**
     * Main-looper handler created only in initCallSetup, so it is null until permissions are
     * granted; onPause and finishCall check it for that reason.
     */
    Handler handler;
    /**
     * Set only in startCall when the extras name no call data and no remote user; it picks
     * RandomHangup in finishCall, IsRandom in JoinRoom and whether the friend button stays
     * visible.
     */
    boolean isRandomCall;
    AudioManager audioManager;
    /**
     * Created on the UI thread inside startCall; finishCall stops it and restores the audio mode
     * only when it exists.
     */
    private AudioRouter audioRouter = null;
    /**
     * Each proxy holds a swappable target, so updateRenderers can move the local and remote
     * pictures between the two surface views without touching the tracks.
     */
    private final RemoteRendererProxy remoteRenderer = new RemoteRendererProxy();
    private final RemoteRendererProxy localRenderer = new RemoteRendererProxy();
    /**
     * Holds only remoteRenderer; onRemoteStream attaches one VideoRenderer per entry to the remote
     * video track.
     */
    private final List<VideoRenderer.Callbacks> renderCallbacks = new ArrayList<>();
    CallBinding binding;
    /**
     * One worker thread, so factory and peer connection calls run one at a time in submission
     * order; onDestroy queues the final cleanup here and shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * True when the call was opened from the EXTRA_IS_PUSH extra; finishCall then adds Push to the
     * hangup message.
     */
    boolean pushEnabled;
    /**
     * Runs on the main-looper handler, where runOnUiThread executes the inner task at once.
     */
    Runnable callTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            CallingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishCall();
                }
            });
        }
    };
    /**
     * Loaded in initCallSetup; onClick starts one of the slide pair on the controls and one of the
     * top pair on the caller info, and onAnimationEnd flips visibility when each ends.
     */
    private Animation slideDownAnim, slideUpAnim;
    private Animation topInAnim, topOutAnim;
    /**
     * Partner socket id taken from OtherSocketId in an offer or answer; outgoing candidates, the
     * hangup message and friend requests are addressed with it.
     */
    String otherSocketId;
    /**
     * Ticks once a second on the main looper, starting one second after the first ICE CONNECTED,
     * and draws the elapsed time.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Carries before drawing: when callSeconds has reached 60 it becomes 0 and a minute is
            // added, so after 00:00:59 the next tick shows 00:01:00.
            if (callSeconds >= 60) {
                callSeconds = 0;
                callMinutes++;
            }
            if (callMinutes >= 60) {
                callMinutes = 0;
                callHours++;
            }
            // The counter is drawn and then advanced, so it is one ahead of the screen; after
            // 00:01:05 is shown callSeconds is already 6 and finishCall would report 66.
            binding.timerText.setText(String.format("%02d:%02d:%02d", callHours, callMinutes, callSeconds));
            callSeconds++;
            // Re-posts itself forever; only removeCallbacks in onPause, finishCall and
            // restartPeerConnection stops it.
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Remote candidates wait here until the remote offer or answer has been applied; null means
     * they go straight to the peer connection.
     */
    private LinkedList<IceCandidate> pendingIceCandidates;
    /**
     * Set on a connection's first CONNECTED and reset for the next partner, so the timer is
     * posted once per connection.
     */
    boolean iceConnected = false;
    /**
     * Set when an offer or answer is handled; LocalSdpObserver uses it to choose CallSetup over
     * JoinRoom, and it gates the tap handler, onPause and restartPeerConnection.
     */
    boolean inCall;
    /**
     * audioEnabled and micMuted keep the speaker and microphone choices so onRestart and
     * onRemoteStream can apply them again.
     */
    boolean isGuest, audioEnabled = true, micMuted;

    /**
     * Setup hops between threads: views are prepared here on the UI thread, the factory is built
     * on executor, the audio router and camera are created back on the UI thread, and tracks, the
     * peer connection and the first signalling message follow on executor. The call timeout is
     * posted from the calling thread before any of that completes.
     */
    @SuppressLint("SetTextI18n")
    private void startCall() {
        Bundle extras = getIntent().getExtras();
        try {
            // Both surface views are initialised with this context, and
            // setVideoHwAccelerationOptions later reuses it for the encoder and decoder.
            eglBase = EglBase.create();
            binding.localGlSurfaceView.init(eglBase.getEglBaseContext(), null);
            binding.localGlSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            binding.localGlSurfaceView.setZOrderOnTop(true);
            binding.localGlSurfaceView.setZOrderMediaOverlay(true);

            binding.remoteGlSurfaceView.init(eglBase.getEglBaseContext(), null);
            binding.remoteGlSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            binding.localGlSurfaceView.setEnableHardwareScaler(true);
            binding.remoteGlSurfaceView.setEnableHardwareScaler(true);

            // updateRenderers(true) starts swapped: this user's camera fills the large remote view
            // and the small view is given the remote proxy until ICE connects.
            renderCallbacks.add(remoteRenderer);
            updateRenderers(true);

        } catch (RuntimeException runExc) {
            runExc.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The Android globals must be initialised before a factory can be created; the
                // true argument enables video support.
                PeerConnectionFactory.initializeAndroidGlobals(CallingActivity.this.getApplicationContext(), true);
                PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
                // A mask of 0 leaves no network adapter type excluded from candidate gathering.
                options.networkIgnoreMask = 0;
                peerConnectionFactory = new PeerConnectionFactory(options);
                // Back on the UI thread for the audio router and the camera capturer, whose inner
                // task then returns to executor to use them.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioRouter = AudioRouter.create(CallingActivity.this);
                        audioRouter.setDeviceListener(new AudioRouter.AudioDeviceListener() {
                            @Override
                            public void onAudioDeviceChanged(AudioRouter.AudioDevice activeDevice, Set<AudioRouter.AudioDevice> availableDevices) {

                            }
                        });
                        videoCapturer = createCameraCapturer();
                        // This inner task runs after the factory exists, since it was queued from
                        // code that ran after the factory was assigned.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    EglBase.Context renderEGLContext = eglBase.getEglBaseContext();
                                    // The same EGL context is given for encoding and decoding so
                                    // hardware codecs share the views' context.
                                    peerConnectionFactory.setVideoHwAccelerationOptions(renderEGLContext, renderEGLContext);
                                    pcConstraints = new MediaConstraints();
                                    // Optional constraint asking for DTLS-SRTP key agreement on
                                    // the connection.
                                    pcConstraints.optional.add(
                                            new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
                                    // Communication mode with the speaker on for the call.
                                    // finishCall restores normal mode.
                                    if (audioManager != null) {
                                        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                                        audioManager.setSpeakerphoneOn(true);
                                    }

                                    audioConstraints = new MediaConstraints();
                                    // The video source reads frames from videoCapturer once
                                    // startCapture below runs.
                                    videoSource = peerConnectionFactory.createVideoSource(videoCapturer);
                                    localVideoTrack = peerConnectionFactory
                                            .createVideoTrack("100", videoSource);
                                    localVideoTrack.setEnabled(true);
                                    // Local frames go through localRenderer, so its current target
                                    // decides which surface view shows this user's camera.
                                    localVideoTrack.addRenderer(new VideoRenderer(localRenderer));

                                    audioSource = peerConnectionFactory
                                            .createAudioSource(audioConstraints);
                                    localAudioTrack = peerConnectionFactory
                                            .createAudioTrack("101", audioSource);
                                    localAudioTrack.setEnabled(true);
                                    localAudioTrack.setVolume(14);

                                    // Requests 1280x720 at 24 frames per second from the camera.
                                    videoCapturer.startCapture(1280, 720, 24);

                                    // Both local tracks travel in one stream added with addStream;
                                    // restartPeerConnection builds a new stream around the same
                                    // tracks.
                                    MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
                                    mediaStream.addTrack(localAudioTrack);
                                    mediaStream.addTrack(localVideoTrack);

                                    PeerConnection.RTCConfiguration rtcConfig =
                                            new PeerConnection.RTCConfiguration(iceServers);
                                    // TCP candidates are off, all media share one transport, RTCP
                                    // must be multiplexed, gathering continues after the first
                                    // round and the certificate uses ECDSA; restartPeerConnection
                                    // repeats these settings.
                                    rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                                    rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                                    rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
                                    rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                                    rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

                                    // peerObserver and sdpObserver are single instances shared by
                                    // this connection and any later replacement.
                                    peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, pcConstraints, peerObserver);
                                    peerConnection.addStream(mediaStream);

                                    // The extras pick the role. EXTRA_CALL_DATA answers a known
                                    // caller, EXTRA_REMOTE_USER_ID places a call to one user, and neither
                                    // means a random call.
                                    if (extras != null) {
                                        if (extras.containsKey(CallExtras.EXTRA_CALL_DATA)) {
                                            try {
                                                // Missing s_userId or userObj throws JSONException,
                                                // which skips updateCallerInfo and the UpdateSocket
                                                // message below.
                                                JSONObject callArgs = new JSONObject(extras.getString(CallExtras.EXTRA_CALL_DATA));
                                                otherUserId = callArgs.getString("s_userId");
                                                otherUserObj = callArgs.getJSONObject("userObj");
                                                CallingActivity.this.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        updateCallerInfo();
                                                    }
                                                });

                                                // Only the presence of EXTRA_IS_PUSH matters, not
                                                // its value.
                                                pushEnabled = extras.containsKey(CallExtras.EXTRA_IS_PUSH);

                                                // The answering side announces its socket here and
                                                // waits; the partner's offer then arrives as
                                                // JoinRoom unless acceptCall makes this side create
                                                // the offer.
                                                JSONObject updateSocketObj = new JSONObject();
                                                updateSocketObj.put("userId", userId);
                                                updateSocketObj.put("eventName", "UpdateSocket");
                                                SocketManager.getInstance().emit("VideoServer", updateSocketObj);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        } else if (extras.containsKey(CallExtras.EXTRA_REMOTE_USER_ID)) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    binding.statusText.setText(getString(R.string.connect));
                                                }
                                            });
                                            // Outgoing call to one user: CreateCall carries both
                                            // ids and this user's profile.
                                            otherUserId = (String) extras.get(CallExtras.EXTRA_REMOTE_USER_ID);
                                            try {
                                                JSONObject createCallObj = new JSONObject();
                                                createCallObj.put("r_userId", otherUserId);
                                                createCallObj.put("status", 1);
                                                createCallObj.put("userObj", userObj);
                                                createCallObj.put("s_userId", userId);
                                                createCallObj.put("eventName", "CreateCall");
                                                SocketManager.getInstance().emit("VideoServer", createCallObj);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            // isRandomCall has to be set before the request, which
                                            // includes it. finishCall later uses it to pick
                                            // RandomHangup.
                                            isRandomCall = true;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    binding.statusText.setText(getString(R.string.connect));
                                                }
                                            });
                                            try {
                                                JSONObject randomCallObj = new JSONObject();
                                                randomCallObj.put("status", 3);
                                                randomCallObj.put("userId", userId);
                                                randomCallObj.put("userObj", userObj);
                                                randomCallObj.put("IsRandom", isRandomCall);
                                                randomCallObj.put("eventName", "RandomCall");
                                                SocketManager.getInstance().emit("VideoServer", randomCallObj);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Posted to the UI thread; the friend button stays only
                                        // for random calls, and initCallSetup has already hidden
                                        // it for guests.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!isRandomCall)
                                                    binding.friendRequestButton.setVisibility(View.GONE);
                                            }
                                        });
                                    }

                                } catch (NullPointerException nullExc) {
                                    nullExc.printStackTrace();
                                } catch (RuntimeException runExc) {
                                    runExc.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        // If neither an offer nor an answer arrives within 20 seconds, callTimeoutRunnable ends
        // the call. handleCallOffer, handleCallAnswer and finishCall cancel it.
        handler.postDelayed(callTimeoutRunnable, 20000);
    }

    /**
     * Request code 102 is the settings screen started from requestCallPermissions; on return the
     * permission check runs again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 102)
            requestCallPermissions(new String[]{PermissionHelper.getInstance().permissions[1], PermissionHelper.getInstance().permissions[0]});
    }

    /**
     * When an animation ends the layout it belonged to flips visibility. Each tap starts one
     * animation from each branch below, so the controls and the caller info each flip once per
     * tap.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == slideUpAnim || animation == topOutAnim) {
            // Hiding the controls drops the preview's bottom margin; showing them lifts the
            // preview by the _60sdp margin so it sits above them.
            if (binding.controlsLayout.getVisibility() == View.VISIBLE) {
                binding.controlsLayout.setVisibility(View.INVISIBLE);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.localGlSurfaceView.getLayoutParams();
                layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._5sdp), 0);
                binding.localGlSurfaceView.setLayoutParams(layoutParams);
                // The tap listener removed in onClick comes back only here, so taps made while the
                // animation runs are ignored.
                binding.remoteGlSurfaceView.setOnClickListener(this);
            } else {
                binding.controlsLayout.setVisibility(View.VISIBLE);
                int bottomMargin = getResources().getDimensionPixelSize(R.dimen._60sdp);
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) binding.localGlSurfaceView.getLayoutParams();
                layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._5sdp), bottomMargin);
                binding.localGlSurfaceView.setLayoutParams(layoutParams);
                binding.remoteGlSurfaceView.setOnClickListener(this);
            }
        } else if (animation == slideDownAnim || animation == topInAnim) {
            // Caller info visibility flips when slideDownAnim or topInAnim ends.
            if (binding.callerInfoLayout.getVisibility() == View.VISIBLE)
                binding.callerInfoLayout.setVisibility(View.INVISIBLE);
            else
                binding.callerInfoLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Back does nothing, so the call ends only through endCall or the paths that call finishCall.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Handles only taps on the remote view during a call, and only while its listener is attached;
     * the listener is detached until onAnimationEnd restores it.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.remote_gl_surface_view && inCall) {
            // Detaching the listener stops a second tap from starting overlapping animations.
            binding.remoteGlSurfaceView.setOnClickListener(null);
            if (binding.controlsLayout.getVisibility() == View.VISIBLE) {
                binding.controlsLayout.startAnimation(slideDownAnim);
                binding.callerInfoLayout.startAnimation(topOutAnim);
            } else {
                binding.controlsLayout.startAnimation(slideUpAnim);
                binding.callerInfoLayout.startAnimation(topInAnim);
            }
        }
    }

    /**
     * Extras are required; without them the activity finishes at once. EXTRA_ICE_CONFIG must be present,
     * and each of its URLs becomes its own ICE server. URLs containing "stun" are added without
     * credentials, all others with the server's username and credential. The call itself starts
     * only after permissions are granted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Lets the call show over the lock screen, wakes and keeps the screen on, runs full
            // screen and, with FLAG_SECURE, keeps the window out of screenshots.
            int windowFlags = WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_SECURE
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
            getWindow().setFlags(windowFlags, windowFlags);
            binding = DataBindingUtil.setContentView(this, R.layout.activity_calling);
            permissionPrefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
            iceServers = new ArrayList<>();
            // A missing EXTRA_ICE_CONFIG would make iceConfig null and the loop below throw.
            IceConfig iceConfig = (IceConfig) extras.getSerializable(CallExtras.EXTRA_ICE_CONFIG);
            for (IceServer ice : iceConfig.getIceServers()) {
                for (String url : ice.getUrls()) {
                    // Example: a server listing one stun URL and one turn URL adds two entries,
                    // the first with no credentials and the second with the server's username and
                    // credential.
                    if (url.contains("stun")) {
                        iceServers.add(new PeerConnection.IceServer(url));
                    } else {
                        iceServers.add(new PeerConnection.IceServer(url, ice.getUsername(), ice.getCredential()));
                    }
                }
            }
            // The call fragment is given the same extras as this activity.
            CallFragment callFragment = new CallFragment();
            CommonUtils.replaceFragment(this, getSupportFragmentManager(), false, callFragment, extras, R.id.call_fragment_container);

            // On success requestCallPermissions or onRequestPermissionsResult runs initCallSetup,
            // which leads to the socket connection and startCall.
            requestCallPermissions(new String[]{PermissionHelper.getInstance().permissions[0], PermissionHelper.getInstance().permissions[1]});
        } else {
            finish();
        }
    }

    /**
     * Media is released on the executor, so it runs after any WebRTC work already queued there.
     * The peer connection closes before the tracks and sources it uses, the factory goes last,
     * and the executor then shuts down. The screen stops taking socket messages first, so none
     * queues work after that. eglBase is released directly on this thread.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching from the socket first stops onMessage from queueing more executor work behind
        // the cleanup task.
        SocketManager.getInstance().removeListener(this);
        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (peerConnection != null) {
                            peerConnection.close();
                            peerConnection = null;
                        }
                        // Both local tracks are created together in startCall, so the video
                        // track's check covers the audio track as well.
                        if (localVideoTrack != null) {
                            localVideoTrack.dispose();
                            localAudioTrack.dispose();
                        }
                        if (audioSource != null) {
                            audioSource.dispose();
                            audioSource = null;
                        }
                        if (videoCapturer != null) {
                            try {
                                // stopCapture can be interrupted, so capture stop and dispose
                                // share this try.
                                videoCapturer.stopCapture();
                                videoCapturer.dispose();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        if (videoSource != null) {
                            videoSource.dispose();
                            videoSource = null;
                        }
                        if (peerConnectionFactory != null) {
                            peerConnectionFactory.dispose();
                            peerConnectionFactory = null;
                        }
                    } catch (Exception e) {
                    }
                    // Shutting down from inside the last task lets it finish; any later execute on
                    // this executor is refused.
                    executor.shutdown();
                }
            });
        }
        if (eglBase != null) {
            eglBase.release();
        }
    }

    /**
     * While the activity is in the background the timer stops, the local tracks are disabled (they
     * stay in the peer connection and are disposed in onDestroy) and a Status message with IsPause
     * 1 is emitted for otherUserId. onRestart sends IsPause 0 and resumes the timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Local tracks are disabled here during a call, and again in the null-checked block below.
        if (inCall) {
            try {
                localVideoTrack.setEnabled(false);
                localAudioTrack.setEnabled(false);
            } catch (NullPointerException nullExc) {
                nullExc.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (handler != null)
            handler.removeCallbacks(timerRunnable);

        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(false);
            localAudioTrack.setEnabled(false);
            JSONObject pauseObj = null;
            try {
                pauseObj = new JSONObject();
                // The message names the other user; when that side receives Status with IsPause
                // other than 0, onMessage shows user_hold there.
                pauseObj.put("userId", otherUserId);
                pauseObj.put("IsPause", 1);
                pauseObj.put("eventName", "Status");
                SocketManager.getInstance().emit("VideoServer", pauseObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles request code 103 from requestCallPermissions. The call goes ahead only if every
     * result is granted; otherwise a rationale dialog can ask again, and with no rationale the
     * user only sees a message and the screen stays open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103) {
            boolean allGranted = true;
            // The loop stops at the first refusal: results of GRANTED then DENIED leave allGranted
            // false. An empty result array leaves it true.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    allGranted = true;
                } else {
                    allGranted = false;
                    break;
                }
            }
            boolean showRationale = false;
            // A rationale for any one of the requested permissions is enough to show the dialog.
            for (String permission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    showRationale = true;
                    break;
                }
            }
            if (allGranted) {
                initCallSetup();
            } else if (showRationale) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Audio and Video permissions.");

                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(CallingActivity.this,
                                permissions, 103);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // Ending from a refusal sends no hangup to the server.
                        notifyServerOnEnd = false;
                        finishCall();
                    }
                });
                builder.show();
            } else {
                // No permission request follows here, so the screen stays open without a call.
                showMessage(getString(R.string.unable_permission));
            }
        }
    }

    /**
     * Resumes what onPause stopped: the timer only once ICE has connected (before that
     * onIceConnectionChange starts it), and the microphone only if the user has not muted it.
     * toggleVoice applies the user's speaker setting again. The local track keeps the renderer
     * added in startCall.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null && iceConnected)
            handler.postDelayed(timerRunnable, 1000);
        if (localAudioTrack != null) {
            // Inside the audio track's check because startCall creates both local tracks together.
            localVideoTrack.setEnabled(true);
            localAudioTrack.setEnabled(!micMuted);
        }
        // toggleVoice(!audioEnabled) leaves audioEnabled as it was: with audioEnabled true it
        // becomes toggleVoice(false), which keeps the remote track on and sets the music volume to
        // 20.
        toggleVoice(!audioEnabled);
        JSONObject pauseObj = null;
        try {
            pauseObj = new JSONObject();
            pauseObj.put("userId", otherUserId);
            pauseObj.put("IsPause", 0);
            pauseObj.put("eventName", "Status");
            SocketManager.getInstance().emit("VideoServer", pauseObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answering side. inCall is set and the timeout cancelled on the calling thread; the SDP work
     * runs on executor. The answer that createAnswer produces reaches LocalSdpObserver, which
     * sends it as CallSetup because inCall is already true.
     */
    private void handleCallOffer(final JSONObject data) {
        inCall = true;
        handler.removeCallbacks(callTimeoutRunnable);
        // Queued on executor so it runs after the peer connection exists and after any candidates
        // that addIceCandidate has already buffered.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    otherSocketId = data.getString("OtherSocketId");
                    CallingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCallerInfo();
                        }
                    });
                    // Without a peer connection nothing is applied and buffered candidates stay
                    // pending.
                    if (peerConnection != null) {
                        SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, data.getString("sdp"));
                        peerConnection.setRemoteDescription(sdpObserver, sdp);
                        peerConnection.createAnswer(sdpObserver, new MediaConstraints());
                        // Draining comes after setRemoteDescription has been issued, so buffered
                        // candidates are added after the offer they belong to.
                        drainIceCandidates();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // Shows the other user's name and profile picture in the caller info bar
    private void updateCallerInfo() {
        try {
            // Every caller runs this on the UI thread, because it changes views.
            binding.callerInfoLayout.setVisibility(View.VISIBLE);
            binding.statusText.setText("");
            if (otherUserObj != null) {
                // Gender 0 gives the male placeholder, any other value the female one; the
                // downloaded picture below is drawn over it.
                binding.profileImage.setBackgroundResource(otherUserObj.getInt("Gender") == 0 ? R.drawable.male : R.drawable.female);
            }
            // A type above -1 loads the partner's picture and name; otherwise the name shows as
            // anonymous.
            if (otherUserObj != null && otherUserObj.getInt("type") > -1) {
                String profile = otherUserObj.optString("Profile");
                // A value that is not an http URL is taken as a file name: "abc.jpg" becomes the
                // api_base_url string followed by "ProfilePic/abc.jpg".
                String profileUrl = !CommonUtils.isHttpUrl(profile)
                        ? getString(R.string.api_base_url) + "ProfilePic/" + profile : profile;
                // Ion loads the bitmap without its cache; on failure the bitmap is null and the
                // gender placeholder stays.
                Ion.with(this).load(profileUrl).noCache().withBitmap().asBitmap()
                        .setCallback(new FutureCallback<Bitmap>() {
                            @Override
                            public void onCompleted(Exception e, Bitmap bitmap) {
                                if (bitmap != null) {
                                    binding.profileImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                binding.nameText.setText(otherUserObj.getString("Name"));
            } else {
                // Reached when otherUserObj is null or its type is below 0.
                binding.nameText.setText(getString(R.string.anonymous));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the keys written by sendIceCandidate on the other side: id is the sdpMid, label the
     * m-line index and candidate the candidate line.
     */
    private void handleRemoteCandidate(final JSONObject data) {
        try {
            // A missing key throws JSONException and the candidate is dropped.
            IceCandidate candidate = new IceCandidate(data.getString("id"), data.getInt("label"), data.getString("candidate"));
            addIceCandidate(candidate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the local microphone track changes; nothing is sent to the other side. The choice is
     * kept in micMuted for onRestart.
     */
    @Override
    public void toggleMute(boolean mute) {
        micMuted = mute;
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(!mute);
        }
    }

    /**
     * The camera switch runs on executor with no result handler; a capturer that is not a
     * CameraVideoCapturer only triggers a message.
     */
    @Override
    public void toggleCamera() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (videoCapturer != null) {
                    if (videoCapturer instanceof CameraVideoCapturer) {
                        try {
                            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
                        } catch (NullPointerException nullExc) {
                            nullExc.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        showMessage("Cant switch the camera");
                    }
                }
            }
        });
    }

    /**
     * Called when the socket connects. The first connection starts the call; later ones find
     * eglBase set and only send UpdateSocket so the server has this socket for userId again.
     */
    @Override
    public void onConnected() {
        if (eglBase != null) {
            JSONObject updateSocketObj = null;
            try {
                updateSocketObj = new JSONObject();
                updateSocketObj.put("userId", userId);
                updateSocketObj.put("eventName", "UpdateSocket");
                SocketManager.getInstance().emit("VideoServer", updateSocketObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //start call, if it has not been started yet
            CallingActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // startCall touches views, so it is posted to the UI thread.
                    startCall();
                }
            });
        }
    }

    /**
     * Dispatches socket events by eventName, compared without regard to case. Events that touch
     * views or the peer connection are posted to the UI thread or queued on executor; unknown
     * names are ignored.
     */
    @Override
    public void onMessage(JSONObject data) {
        try {
            String eventName = data.getString("eventName");
            if (eventName.equalsIgnoreCase("JoinRoom")) {
                // The sender puts its own id under r_userId (see LocalSdpObserver), so that is the
                // partner here.
                otherUserId = data.getString("r_userId");
                otherUserObj = data.getJSONObject("userObj");
                // optInt yields 0 when status is missing, which getFriendStatus turns into
                // "Accept".
                showFriendStatus(getFriendStatus(data.optInt("status")));
                handleCallOffer(data);
            } else if (eventName.equalsIgnoreCase("RandomCall")) {
                // The server has paired this user for a random call. This side creates the offer,
                // and while inCall is still false LocalSdpObserver sends it as JoinRoom.
                otherUserId = data.getString("userId");
                otherUserObj = data.getJSONObject("userObj");
                showFriendStatus(getFriendStatus(data.getInt("status")));
                // createOffer is queued on executor so it runs after the peer connection from
                // startCall or restartPeerConnection exists.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (peerConnection != null)
                            peerConnection.createOffer(sdpObserver, new MediaConstraints());
                    }
                });

            } else if (eventName.equalsIgnoreCase("CallSetup")) {
                // The partner's answer to an offer this side sent.
                handleCallAnswer(data);
            } else if (eventName.equalsIgnoreCase("candidate")) {
                handleRemoteCandidate(data);
            } else if (eventName.equalsIgnoreCase("hangup")) {
                // The partner hung up, so no hangup is sent back.
                notifyServerOnEnd = false;
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishCall();
                    }
                });
            } else if (eventName.equalsIgnoreCase("FinishSingleCall")) {
                // The other user is busy; the message is shown for 5 seconds before the call ends,
                // without reporting to the server.
                notifyServerOnEnd = false;
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.statusText.setText(getString(R.string.user_another_call));
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishCall();
                            }
                        }, 5000);
                    }
                });
            } else if (eventName.equalsIgnoreCase("Status")) {
                // IsPause 0 clears the status line; any other value shows user_hold.
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (data.getInt("IsPause") == 0) {
                                binding.statusText.setText("");
                            } else {
                                binding.statusText.setText(getString(R.string.user_hold));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (eventName.equalsIgnoreCase("DisContinue")) {
                // The random partner has left. A new RandomCall request is prepared and
                // restartPeerConnection emits it only after a fresh peer connection exists.
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Unlike the request in startCall, this one carries no userObj or
                            // IsRandom.
                            JSONObject randomCallObj = new JSONObject();
                            randomCallObj.put("status", 3);
                            randomCallObj.put("userId", userId);
                            randomCallObj.put("eventName", "RandomCall");
                            restartPeerConnection(randomCallObj);
                        } catch (Exception e) {

                        }

                    }
                });
            } else if (eventName.equalsIgnoreCase("Reqstatus")) {
                // Only the button text and click listener change; the button's visibility stays as
                // it was.
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String status = getFriendStatus(data.optInt("status"));
                        if (status != null) {
                            binding.friendRequestButton.setText(status);
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the call fragment; clearing inCall first makes later gated handlers, such as
     * taps on the remote view, ignore input while the screen closes.
     */
    @Override
    public void endCall() {
        inCall = false;
        finishCall();
    }

    /**
     * Exit path for every way a call ends. It reports the end unless notifyServerOnEnd was
     * cleared, cancels both scheduled runnables, releases the views, restores audio and finishes
     * the activity; onDestroy then frees the media.
     */
    private void finishCall() {
        try {
            if (merlin != null) {
                merlin.unbind();
            }
            if (notifyServerOnEnd) {
                JSONObject endCallObj = new JSONObject();
                // The partner's socket and user ids go with the report so the server can reach the
                // other side.
                endCallObj.put("OthersocketId", otherSocketId);
                endCallObj.put("userId", userId);
                endCallObj.put("OtherUserId", otherUserId);
                if (pushEnabled)
                    endCallObj.put("Push", true);
                endCallObj.put("IsSignupUser", !isGuest);
                // Random calls report RandomHangup, all others hangup.
                endCallObj.put("eventName", isRandomCall ? "RandomHangup" : "hangup");
                // Duration in seconds: 1 hour, 2 minutes and 5 seconds gives 3600 + 120 + 5 =
                // 3725.
                endCallObj.put("duration", (callHours * 3600 + callMinutes * 60 + callSeconds));
                SocketManager.getInstance().emit("VideoServer", endCallObj);
                // The RESULT_OK result is set only when the end was reported.
                setResult(RESULT_OK, new Intent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Removing both runnables keeps the timeout and the clock from firing after the activity
        // has finished.
        if (handler != null) {
            try {
                handler.removeCallbacks(callTimeoutRunnable);
                handler.removeCallbacks(timerRunnable);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The surface views are released on the UI thread while tracks may still deliver frames.
        binding.localGlSurfaceView.release();
        binding.remoteGlSurfaceView.release();
        // With no target the proxies hand each frame straight back through renderFrameDone instead
        // of drawing on a released view.
        remoteRenderer.setRenderTarget(null);
        localRenderer.setRenderTarget(null);

        // The audio mode is restored only if startCall got as far as creating the audio router.
        if (audioRouter != null) {
            audioRouter.stop();
            audioRouter = null;
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
        }
        // finish leads to onDestroy, which closes the peer connection and disposes the tracks,
        // sources and capturer.
        finish();
    }

    /**
     * Offering side: applies the partner's answer. inCall is set and the timeout cancelled at
     * once; the rest runs on executor behind earlier WebRTC work.
     */
    private void handleCallAnswer(final JSONObject data) {
        inCall = true;
        // Removing the timeout here and in handleCallOffer is what keeps a connected call from
        // being ended after 20 seconds.
        handler.removeCallbacks(callTimeoutRunnable);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    otherSocketId = data.getString("OtherSocketId");
                    CallingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateCallerInfo();
                        }
                    });
                    // A missing sdp or OtherSocketId throws JSONException, which is ignored,
                    // leaving the call without the answer.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, data.getString("sdp"));
                    if (peerConnection != null)
                        peerConnection.setRemoteDescription(new LoggingSdpObserver("localSetRemoteDesc"), sdp);
                    // drainIceCandidates checks the peer connection itself, so a null connection
                    // keeps the candidates buffered.
                    drainIceCandidates();
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * The listener is set before connecting so that onConnected and onMessage reach this activity.
     */
    void registerSocketListener() {
        SocketManager.getInstance().setListener(this);
        SocketManager.getInstance().connect(this);
    }

    /**
     * Replaces the peer connection for a new random partner, on executor. If a call was running it
     * is closed, candidate buffering restarts and the screen returns to its connecting state. A
     * connection is built from the same local tracks only when none exists, and only then is data
     * emitted; if a connection exists and no call is running, nothing happens.
     */
    private void restartPeerConnection(final JSONObject data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // inCall is read here on executor, while the UI task below clears it later.
                if (peerConnection != null && inCall) {
                    peerConnection.close();
                    peerConnection = null;
                    // The next partner's candidates wait for its offer or answer, as the first's did.
                    pendingIceCandidates = new LinkedList<>();
                    // Screen reset is posted to the UI thread; building the new connection below
                    // does not wait for it.
                    CallingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.removeCallbacks(timerRunnable);
                            // The clock restarts from zero, and iceConnected is cleared so the
                            // next CONNECTED posts the timer again.
                            callHours = 0;
                            callMinutes = 0;
                            callSeconds = 0;
                            binding.callerInfoLayout.setVisibility(View.INVISIBLE);
                            binding.statusText.setText(getString(R.string.connect));
                            binding.timerText.setText("");
                            // While waiting for the next partner, this user's own camera fills the
                            // large view again.
                            updateRenderers(true);
                            inCall = false;
                            iceConnected = false;
                        }
                    });

                }
                if (peerConnection == null) {
                    // A new stream wraps the same local tracks, so camera and microphone keep
                    // running between partners.
                    MediaStream mediaStream = peerConnectionFactory.createLocalMediaStream("ARDAMS");
                    mediaStream.addTrack(localAudioTrack);
                    mediaStream.addTrack(localVideoTrack);

                    PeerConnection.RTCConfiguration rtcConfig =
                            new PeerConnection.RTCConfiguration(iceServers);
                    rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                    rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                    rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
                    rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                    rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

                    peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, pcConstraints, peerObserver);
                    peerConnection.addStream(mediaStream);
                    // data is the request that asks for the next partner; it goes out only after
                    // the new connection exists.
                    if (data != null) {
                        SocketManager.getInstance().emit("VideoServer", data);
                        // The old partner's ids are cleared so candidates and hangups no longer go
                        // to that partner; the next offer or answer sets them again.
                        otherUserId = null;
                        otherSocketId = null;
                    }
                }
            }
        });
    }

    /**
     * swap true sends this user's camera to the large remote view and the remote stream to the
     * small view; false restores the normal layout. The view showing this user's camera is
     * mirrored in both cases.
     */
    private void updateRenderers(boolean swap) {
        localRenderer.setRenderTarget(swap ? binding.remoteGlSurfaceView : binding.localGlSurfaceView);
        remoteRenderer.setRenderTarget(swap ? binding.localGlSurfaceView : binding.remoteGlSurfaceView);
        binding.remoteGlSurfaceView.setMirror(swap);
        binding.localGlSurfaceView.setMirror(!swap);
    }

    /**
     * Below Android M permissions come with the install, so the call is set up at once. Otherwise
     * all granted sets up the call; a rationale gives a dialog that asks again; a permission asked
     * before with no rationale gives a dialog leading to app settings; and a first request goes
     * straight to the system prompt.
     */
    private void requestCallPermissions(final String[] permissions) {
        // Runtime permissions exist only from Android M on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            // Each permission must be granted; the first missing one stops the loop.
            if (allGranted) {
                //init call
                initCallSetup();
            } else {
                boolean showRationale = false;
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            permission)) {
                        showRationale = true;
                        break;
                    }
                }
                if (showRationale) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs  Audio and Video permissions.");

                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Request code 103 brings the answer to onRequestPermissionsResult.
                            requestPermissions(permissions, 103);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            notifyServerOnEnd = false;
                            finishCall();
                        }
                    });
                    builder.show();
                } else if (permissionPrefs.getBoolean(permissions[0], false)) {
                    // Reached when the first permission has been asked for before and no rationale
                    // is offered; the only way forward is the app settings screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs Audio and Video permissions.");

                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // The settings screen returns with request code 102, and
                            // onActivityResult then checks again.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "com.taltatro.videochat.livechat", null);
                            intent.setData(uri);
                            startActivityForResult(intent, 102);
                            showMessage(getString(R.string.grant_call));
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            notifyServerOnEnd = false;
                            finishCall();
                        }
                    });
                    builder.show();
                } else {
                    // First request with no rationale: the system prompt is shown directly.
                    requestPermissions(permissions, 103);
                }
                // Only the first permission's key is marked as asked, after any path that did not
                // find every permission granted.
                SharedPreferences.Editor editor = permissionPrefs.edit();
                editor.putBoolean(permissions[0], true);
                editor.apply();
            }
        } else {
            //init call
            initCallSetup();
        }
    }

    /**
     * The button shows text only when msg is non-null, this user is not a guest and the
     * other user's type is above -1. In every other case it is hidden.
     */
    private void showFriendStatus(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A type key missing from otherUserObj throws JSONException, which leaves the
                    // button unchanged.
                    if (msg != null && !isGuest && otherUserObj.getInt("type") > -1)
                        binding.friendRequestButton.setText(msg);
                    else
                        binding.friendRequestButton.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // call setup
    private void initCallSetup() {
        // Runs only after permissions are granted. The handler, the candidate buffer and userId
        // must all exist before registerSocketListener, because the first onConnected starts
        // startCall, which posts the timeout and uses userId.
        handler = new Handler(Looper.getMainLooper());

        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        topInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
        topOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out);
        slideDownAnim.setAnimationListener(this);
        slideUpAnim.setAnimationListener(this);

        topInAnim.setAnimationListener(this);
        topOutAnim.setAnimationListener(this);

        binding.remoteGlSurfaceView.setOnClickListener(this);
        // Only connect and disconnect callbacks are enabled; connect does nothing and disconnect
        // ends the call.
        merlin = new Merlin.Builder()
                .withConnectableCallbacks()
                .withDisconnectableCallbacks()
                .build(this);

        merlin.registerConnectable(new Connectable() {
            @Override
            public void onConnect() {

            }
        });

        // Losing the network ends the call through finishCall on the UI thread, which reports the
        // end unless notifyServerOnEnd was cleared.
        merlin.registerDisconnectable(new Disconnectable() {
            @Override
            public void onDisconnect() {
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishCall();
                    }
                });
            }
        });
        merlin.bind();
        // Remote candidates are buffered from now until the first offer or answer is applied.
        pendingIceCandidates = new LinkedList<>();
        // Stored for startCall, toggleVoice and finishCall, which set the call mode, speaker and
        // volume.
        audioManager = ((AudioManager) getSystemService(AUDIO_SERVICE));
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);

        try {
            // userObj is built by turning App.getUserProfile(this) into JSON with Gson. A type below
            // 0 marks a guest, who gets no friend button.
            userObj = new JSONObject(new Gson().toJson(App.getUserProfile(this)));
            isGuest = userObj.getInt("type") < 0;
            if (isGuest) {
                binding.friendRequestButton.setVisibility(View.GONE);
            }
            userId = userObj.getString("userId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Connecting last means onConnected can only fire once everything above is ready.
        registerSocketListener();
    }

    /**
     * Called from the call fragment when the user accepts. The fragment, found by its class name
     * tag, switches to its call controls, and this side creates the offer, which LocalSdpObserver
     * sends as JoinRoom while inCall is still false.
     */
    @Override
    public void acceptCall() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CallFragment.class.getName());
        if (fragment != null)
            ((CallFragment) fragment).showCallControls();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Runs on executor, after any setup queued earlier by startCall.
                peerConnection.createOffer(sdpObserver, new MediaConstraints());
            }
        });
    }

    /**
     * With a remote track, true disables it and false enables it. The state is kept in
     * audioEnabled so a stream that arrives later starts the same way. The music stream volume
     * is also set to 0 or 20, so a choice made before the remote track arrived is undone too.
     */
    @Override
    public void toggleVoice(boolean muteVoice) {
        // Example: toggleVoice(true) sets audioEnabled false, disables a present remote track and
        // sets the music volume to 0.
        audioEnabled = !muteVoice;
        if (remoteAudioTrack != null) {
            remoteAudioTrack.setEnabled(audioEnabled);
        }
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, muteVoice ? 0 : 20, 0);
        }
    }

    /**
     * Cleared when the end of the call should not be reported to the server; see finishCall.
     */
    private boolean notifyServerOnEnd = true;

    /**
     * Maps a friend status code to button text and sets the button's click listener to match: -1
     * gives "Send" with a SendFriendReq listener, 0 gives "Accept" with a RequestAccept listener
     * and a message, 1 to 4 give fixed texts with no listener, and 4 adds a message. Any other
     * code returns null and leaves the listener as it was.
     */
    public String getFriendStatus(int status) {
        String text = null;
        switch (status) {
            // The listener reads userId, otherUserId and otherSocketId when tapped, not when set.
            case -1:
                text = "Send";
                binding.friendRequestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject addFriendObj = null;
                        try {
                            addFriendObj = new JSONObject();
                            addFriendObj.put("userId", userId);
                            addFriendObj.put("ReqUserId", otherUserId);
                            addFriendObj.put("SocketId", otherSocketId);
                            addFriendObj.put("eventName", "SendFriendReq");
                            SocketManager.getInstance().emit("VideoServer", addFriendObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            // Both requests carry this user as userId and the partner as ReqUserId, with the
            // partner's socket id.
            case 0:
                text = "Accept";
                binding.friendRequestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject acceptFriendObj = null;
                        try {
                            acceptFriendObj = new JSONObject();
                            acceptFriendObj.put("userId", userId);
                            acceptFriendObj.put("ReqUserId", otherUserId);
                            acceptFriendObj.put("SocketId", otherSocketId);
                            acceptFriendObj.put("eventName", "RequestAccept");
                            SocketManager.getInstance().emit("VideoServer", acceptFriendObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The message is posted to the UI thread, since JoinRoom and RandomCall call this
                // method from the socket thread.
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("Your got new friend request.");
                    }
                });
                break;
            // Codes 1 to 4 clear the listener so taps do nothing.
            case 1:
                text = "Rejected";
                binding.friendRequestButton.setOnClickListener(null);
                break;
            case 2:
                binding.friendRequestButton.setOnClickListener(null);
                text = "Sent";
                break;
            case 3:
                binding.friendRequestButton.setOnClickListener(null);
                text = "rejectedByUser";
                break;
            case 4:
                binding.friendRequestButton.setOnClickListener(null);
                text = "Friend";
                CallingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("You both are now friends.");
                    }
                });
                break;
        }
        return text;
    }

    /**
     * WebRTC calls these methods on its own threads; each handler that touches shared fields
     * queues its work on executor.
     */
    private class PeerConnectionObserver implements PeerConnection.Observer {
        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {

        }

        /**
         * Only CONNECTED is handled; every other state change is ignored here.
         */
        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                        // The clock is started only on the first CONNECTED of a connection;
                        // restartPeerConnection clears the flag for the next partner.
                        if (!iceConnected) {
                            handler.postDelayed(timerRunnable, 1000);
                            iceConnected = true;
                        }
                        // Every CONNECTED, including one after ICE recovers, puts the remote
                        // picture back on the large view.
                        CallingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateRenderers(false);
                            }
                        });
                    }
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {

        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {

        }

        /**
         * Each local candidate is sent to the partner's socket; reading otherSocketId on executor
         * means offer or answer tasks queued earlier have already set it.
         */
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendIceCandidate(candidate, otherSocketId);
                }
            });
        }

        /**
         * Pending remote candidates are added first so the removal applies to a connection that
         * has them all.
         */
        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    drainIceCandidates();
                    peerConnection.removeIceCandidates(candidates);
                }
            });
        }

        /**
         * The remote stream is handled on executor through onRemoteStream.
         */
        @Override
        public void onAddStream(MediaStream stream) {
            onRemoteStream(stream);
        }

        /**
         * Only the reference is cleared; renderers added to the track are not removed here.
         */
        @Override
        public void onRemoveStream(MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    remoteVideoTrack = null;
                }
            });
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
            Log.d("CallingActivity", "New IceData channel " + dataChannel.label());
        }

        @Override
        public void onRenegotiationNeeded() {

        }

        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

        }
    }

    /**
     * Shared by createOffer, createAnswer and setLocalDescription. A created offer or answer is
     * applied locally and then sent: as CallSetup during a call (the answer from handleCallOffer),
     * otherwise as JoinRoom (the offer from acceptCall or a RandomCall message). Set and create
     * failures are not handled.
     */
    private class LocalSdpObserver implements SdpObserver {

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            SessionDescription newSdp = new SessionDescription(sdp.type, sdp.description);
            // The description is rebuilt from its type and text before it is applied; this runs on
            // the WebRTC callback thread, not on executor.
            peerConnection.setLocalDescription(sdpObserver, newSdp);
            try {
                // inCall is set by handleCallOffer before createAnswer, so the answering side
                // reaches this branch.
                if (inCall) {
                    JSONObject callSetupObj = new JSONObject();
                    callSetupObj.put("eventName", "CallSetup");
                    callSetupObj.put("s_userId", userId);
                    callSetupObj.put("r_userId", otherUserId);
                    callSetupObj.put("type", sdp.type.canonicalForm());
                    callSetupObj.put("sdp", sdp.description);
                    SocketManager.getInstance().emit("VideoServer", callSetupObj);
                } else {
                    JSONObject joinRoomObj = new JSONObject();
                    // Ids are reversed on purpose: the receiver reads r_userId as its partner,
                    // which is this user.
                    joinRoomObj.put("s_userId", otherUserId);
                    joinRoomObj.put("r_userId", userId);
                    joinRoomObj.put("userObj", userObj);
                    joinRoomObj.put("IsRandom", isRandomCall);
                    joinRoomObj.put("eventName", "JoinRoom");
                    joinRoomObj.put("type", sdp.type.canonicalForm());
                    joinRoomObj.put("sdp", sdp.description);
                    SocketManager.getInstance().emit("VideoServer", joinRoomObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetSuccess() {

        }

        @Override
        public void onCreateFailure(String error) {

        }

        @Override
        public void onSetFailure(String error) {

        }
    }

    /**
     * Single instances serve every peer connection this activity creates, including replacements.
     */
    private PeerConnectionObserver peerObserver = new PeerConnectionObserver();
    private LocalSdpObserver sdpObserver = new LocalSdpObserver();

    /**
     * Uses the Camera1 API; false asks for byte-buffer frames rather than texture capture.
     */
    private VideoCapturer createCameraCapturer() {
        CameraEnumerator enumerator = new Camera1Enumerator(false);
        return createCapturer(enumerator);
    }

    /**
     * Prefers a front camera and falls back to any other; returns null when there are no cameras
     * or none yields a capturer.
     */
    private VideoCapturer createCapturer(CameraEnumerator enumerator) {

        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Log.d("CallingActivity", "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Sends one local candidate to the partner socket under the keys that handleRemoteCandidate
     * reads.
     */
    private void sendIceCandidate(IceCandidate candidate, String socketId) {
        JSONObject candidateObj = null;
        try {
            candidateObj = new JSONObject();
            candidateObj.put("type", "candidate");
            // label carries the m-line index and id the media id, matching the IceCandidate
            // constructor order on the receiving side.
            candidateObj.put("label", candidate.sdpMLineIndex);
            candidateObj.put("id", candidate.sdpMid);
            candidateObj.put("candidate", candidate.sdp);
            candidateObj.put("socketId", socketId);
            candidateObj.put("eventName", "candidate");
            SocketManager.getInstance().emit("VideoServer", candidateObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queued on executor so it is ordered with drainIceCandidates and with peerConnection being
     * replaced.
     */
    public void addIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // While the buffer exists candidates wait in it; after the first drain they go
                // straight to the connection, and with no connection they are dropped.
                if (pendingIceCandidates != null) {
                    pendingIceCandidates.add(candidate);
                } else {
                    if (peerConnection != null) {
                        peerConnection.addIceCandidate(candidate);
                    }
                }
            }
        });
    }

    /**
     * Must run on executor, as all its callers do. It adds buffered candidates in arrival order
     * and then drops the buffer so later ones are added directly; without a connection the buffer
     * is kept for later.
     */
    private void drainIceCandidates() {
        if (pendingIceCandidates != null && peerConnection != null) {
            for (IceCandidate candidate : pendingIceCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            // Setting the buffer to null switches addIceCandidate to direct adds until
            // restartPeerConnection creates a new buffer.
            pendingIceCandidates = null;
        }
    }

    /**
     * Takes the remote tracks on executor and connects them to the render proxies.
     */
    private void onRemoteStream(final MediaStream stream) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only a stream with exactly one video track is used; its first audio track is
                // taken with it.
                if (stream.videoTracks.size() == 1) {
                    remoteVideoTrack = stream.videoTracks.get(0);
                    remoteAudioTrack = stream.audioTracks.get(0);
                    remoteVideoTrack.setEnabled(true);
                    // The remote audio starts in the state last chosen through toggleVoice, even
                    // if that choice came before the stream.
                    remoteAudioTrack.setEnabled(audioEnabled);
                    // renderCallbacks holds only remoteRenderer, so remote frames reach whichever
                    // view updateRenderers last gave it.
                    for (VideoRenderer.Callbacks callback : renderCallbacks) {
                        remoteVideoTrack.addRenderer(new VideoRenderer(callback));
                    }
                }
            }
        });
    }

    /**
     * Forwards frames to a target that can change at any time; used for both the local and the
     * remote picture.
     */
    private class RemoteRendererProxy implements VideoRenderer.Callbacks {
        private VideoRenderer.Callbacks renderTarget;

        /**
         * Synchronized with renderFrame, so a swap from updateRenderers or the clearing in
         * finishCall never lands in the middle of a frame.
         */
        public synchronized void setRenderTarget(VideoRenderer.Callbacks target) {
            renderTarget = target;
        }

        @Override
        public synchronized void renderFrame(VideoRenderer.I420Frame frame) {
            // With no target the frame is handed back through renderFrameDone so its buffer is
            // released instead of being held.
            if (renderTarget == null) {
                VideoRenderer.renderFrameDone(frame);
                return;
            }
            renderTarget.renderFrame(frame);
        }
    }
}
