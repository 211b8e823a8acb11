/*
 * Runs a one-to-one WebRTC video call whose offer, answer and ICE candidates travel over a socket
 * as JSON "VideoServer" events. onCreate builds the ICE server list and checks permissions,
 * setupCall registers connectivity and socket listeners, and the first onConnected runs
 * startPeerConnection, which creates capture, renderers and the peer connection and then places an
 * incoming, direct or random call depending on the intent extras. onMessage sends incoming events
 * to handleOffer, handleAnswer and addIceCandidate, and all peer connection work runs in order on
 * one executor thread, with view changes posted to the main thread. Remote candidates that arrive
 * before a remote description is set wait in pendingCandidates. finishCall reports the hangup and
 * call length and releases views and audio routing, and onDestroy then disposes the WebRTC objects
 * on the executor.
 */
package com.taltatro.videochat.livechat.activity;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.CallBinding;
import com.taltatro.videochat.livechat.fragment.CallFragment;
import com.taltatro.videochat.livechat.helper.AudioRouter;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.PermissionHelper;
import com.taltatro.videochat.livechat.rtc.LoggingSdpObserver;
import com.taltatro.videochat.livechat.model.ice.IceConfig;
import com.taltatro.videochat.livechat.model.ice.IceServer;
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

/**
 *  Calling Activity for Outgoing Call And Ongoing call
 */
public class TempCallingActivity extends BaseActivity implements ChatSocketCallback, CallFragment.CallActions,
        View.OnClickListener, Animation.AnimationListener
{
    /**
     * Current user's id, read from the stored profile in setupCall and sent in most events; it
     * stays null if the profile JSON lacks "userId".
     */
    String userId;
    /**
     * Network watcher built in setupCall; any disconnect ends the call, and finishCall unbinds it
     * before anything else.
     */
    Merlin connectivity;
    /**
     * otherUserObj is the partner's profile, taken from the intent's call data or from a JoinRoom
     * or RandomCall message; its "Gender", "type", "Profile" and "Name" keys drive bindCallerInfo
     * and showStatus. userObj is the current user's profile converted to JSON and sent along with
     * call requests.
     */
    JSONObject otherUserObj, userObj;
    /**
     * "permissionStatus" preferences, keyed by a permission name, recording that the permission
     * was asked for before; checkPermissions uses the flag to tell a first request from a later
     * refusal.
     */
    private SharedPreferences prefs;
    /**
     * Loaded in setupCall; onAnimationEnd tells them apart by identity, so each must stay a
     * distinct instance.
     */
    private Animation slideDownAnim, slideUpAnim, topInAnim, topOutAnim;

    /**
     * Partner's user id; null until known, and reset to null when connectPeer starts looking for a
     * new random partner.
     */
    String otherUserId = null;
    /**
     * 20000 ms after startPeerConnection, ringTimeoutTask ends the call unless handleOffer or
     * handleAnswer removed it first.
     */
    private int ringTimeoutMs = 20000;

    /**
     * Views of activity_calling; set only when onCreate received extras.
     */
    CallBinding binding;
    /**
     * Main-thread handler that carries the ring timeout, the duration ticker and the delayed
     * finish after FinishSingleCall.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Single worker thread that serialises every peer connection call and every access to
     * peerConnection and pendingCandidates; the teardown task in onDestroy shuts it down.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    PeerConnection peerConnection;
    PeerConnectionFactory peerFactory;
    /**
     * Constraints passed to createPeerConnection, holding the DTLS-SRTP key agreement option.
     */
    private MediaConstraints sdpConstraints;
    MediaConstraints audioConstraints;
    /**
     * Front camera if one opens, otherwise any other camera; createCameraCapturer returns null
     * when none can be created.
     */
    VideoCapturer videoCapturer;
    VideoSource videoSource;
    /**
     * remoteVideoTrack is set in onRemoteStream and cleared in onRemoveStream; the local track
     * feeds localRenderProxy.
     */
    VideoTrack localVideoTrack, remoteVideoTrack;
    AudioSource audioSource;
    /**
     * remoteAudioTrack is what toggleVoice enables or disables; it stays null until the remote
     * stream arrives.
     */
    AudioTrack localAudioTrack, remoteAudioTrack;

    /**
     * Partner's socket id, read from "OtherSocketId" of an offer or answer; it addresses
     * candidates, hangup and friend requests and is cleared for a new random partner.
     */
    String otherSocketId;

    /**
     * callActive turns true once an offer or answer is handled; it chooses CallSetup over JoinRoom
     * in SdpHandler, lets taps toggle the controls and lets connectPeer tear down a call.
     * isRandomCall is set when the intent names no partner; isGuest means a negative profile
     * "type".
     */
    boolean callActive, isRandomCall, isGuest;

    /**
     * Shared GL context for the codecs and both surfaces; onConnected reads it as non-null to know
     * startPeerConnection already ran.
     */
    EglBase eglBase;

    /**
     * The tracks render into these proxies, so swapFeeds can move each picture between the large
     * and small surface, and a null target drops frames.
     */
    private final ProxyRenderer remoteRenderProxy = new ProxyRenderer();//remote frame to show at the background full screen.
    private final ProxyRenderer localRenderProxy = new ProxyRenderer();// local frame to show at smaller view on top.
    /**
     * Both observers are reused by every peer connection that connectPeer creates.
     */
    private PeerObserver peerObserver = new PeerObserver();
    private SdpHandler sdpObserver = new SdpHandler();

    /**
     * This is false when the call ended because of the other side or a permission refusal.
     * finishCall then skips the hangup emit and does not set RESULT_OK.
     */
    private boolean notifyServerOnEnd = true;
    /**
     * Holds only remoteRenderProxy; onRemoteStream attaches the remote video track to each entry.
     */
    private final List<VideoRenderer.Callbacks> rendererTargets = new ArrayList<>();

    /**
     * Non-null means no remote description is set yet and remote candidates are queued here; null
     * means they go straight to peerConnection. setupCall and connectPeer create a fresh list.
     */
    private LinkedList<IceCandidate> pendingCandidates;
    /**
     * Filled in onCreate from the IceConfig extra and used for every peer connection.
     */
    List<PeerConnection.IceServer> iceServers;

    /**
     * True when the call data intent also carried EXTRA_IS_PUSH; finishCall then adds "Push": true
     * to the hangup.
     */
    boolean pushEnabled;

    /**
     * Advanced once a second by durationTicker; finishCall turns them into a total in seconds.
     */
    int callHours, callMinutes, callSeconds;
    AudioManager audioManager;
    /**
     * Created in startPeerConnection; finishCall resets the audio mode only when this is non-null,
     * that is, only after startPeerConnection ran.
     */
    private AudioRouter callManager = null;
    /**
     * Last choice passed to toggleMute, reapplied to the local audio track in onRestart.
     */
    boolean micMuted;
    boolean audioEnabled = true;//The initial state of the mute button is that the microphone is ON, so the call should NOT be muted.

    /**
     * Shows the partner's gender placeholder, photo and name; a null or negative-type partner is
     * shown as anonymous, and a missing JSON key stops the remaining steps and is only logged.
     */
    private void bindCallerInfo() {
        try {
            binding.callerInfoLayout.setVisibility(View.VISIBLE);
            // Clears the "connecting" status text now that the partner is known.
            binding.statusText.setText("");
            if (otherUserObj != null)
                binding.profileImage.setBackgroundResource(otherUserObj.getInt("Gender") == 0 ? R.drawable.male : R.drawable.female);

            if (otherUserObj != null && otherUserObj.getInt("type") > -1) {
                //show the profile pic and the other user's name
                String imgUrl = otherUserObj.getString("Profile");
                // A bare file name is joined to the API base, so "a.jpg" becomes api_base_url +
                // "ProfilePic/a.jpg"; full http URLs are used as they are.
                if (!CommonUtils.isHttpUrl(imgUrl))
                    imgUrl = getString(R.string.api_base_url) + "ProfilePic/" + imgUrl;

                // The image is loaded without the cache; only a non-null bitmap replaces the view,
                // so on failure the gender placeholder stays.
                Ion.with(TempCallingActivity.this).load(imgUrl).noCache().withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
                    @Override
                    public void onCompleted(Exception e, Bitmap result) {
                        if (result != null)
                            binding.profileImage.setImageBitmap(result);
                    }
                });
                binding.nameText.setText(otherUserObj.getString("Name"));
            } else {// set unknown type
                binding.nameText.setText(getString(R.string.anonymous));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted by startPeerConnection; because notifyServerOnEnd is still true here, the timeout
     * also sends a hangup to the server.
     */
    Runnable ringTimeoutTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finishCall();
                }
            });
        }
    };

    Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            // Each rolls over at 60 before it is shown, so the display goes 00:00:59 and then
            // 00:01:00.
            if (callSeconds >= 60) {
                callSeconds = 0;
                callMinutes++;
            }
            if (callMinutes >= 60) {
                callMinutes = 0;
                callHours++;
            }
            // Each counter is padded to two digits, so 1 hour, 2 minutes and 5 seconds shows as
            // "01:02:05"; the value is shown before the increment, so the first tick shows
            // 00:00:00.
            binding.timerText.setText(String.format("%02d:%02d:%02d", callHours, callMinutes, callSeconds));
            callSeconds++;
            // This reposts itself every second until it is removed in finishCall or connectPeer.
            mainHandler.postDelayed(this, 1000);
        }
    };

    /**
     * Uses the Camera1 API with captureToTexture off and prefers a front camera.
     */
    private VideoCapturer createCamera() {
        return createCameraCapturer(new Camera1Enumerator(false));
    }

    /**
     * This must run after setRemoteDescription on the same executor, and only once per list.
     * Clearing the list switches addIceCandidate to direct adds.
     */
    private void drainPendingCandidates() {
        if (pendingCandidates != null) {
            Log.d("CallingActivity", "Add " + pendingCandidates.size() + " remote candidates");
            // Queued candidates are added in their arrival order.
            for (IceCandidate candidate : pendingCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            pendingCandidates = null;
        }
    }

    /**
     * Runs once the camera and microphone are granted; it must come before any socket callback,
     * because onConnected relies on the views, animations and user profile set here.
     */
    private void setupCall() {
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        topInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_in);
        topOutAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.top_out);

        slideDownAnim.setAnimationListener(this);
        slideUpAnim.setAnimationListener(this);
        topInAnim.setAnimationListener(this);
        topOutAnim.setAnimationListener(this);

        // Taps on the large surface toggle the controls, but onClick ignores them until a call is
        // active.
        binding.remoteGlSurfaceView.setOnClickListener(this);

        //add listener for call ending feature
        connectivity = new Merlin.Builder()
                .withConnectableCallbacks()//for know that the internet is on. this function event receiving on the onConnect function
                .withDisconnectableCallbacks()//for know that the internet is off. this function event receiving on the onDisconnect function
                .build(this);

        // Only the disconnect event matters; reconnecting does not resume anything.
        connectivity.registerConnectable(new Connectable() {
            @Override
            public void onConnect() {
            }
        });

        // Losing the network ends the call at once; there is no retry.
        connectivity.registerDisconnectable(new Disconnectable() {
            @Override
            public void onDisconnect() {
                finishCall();
            }
        });
        connectivity.bind();

        // Fresh queue so candidates received before the first remote description are held.
        pendingCandidates = new LinkedList<>();
        audioManager = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));
        // Sets the music stream to index 8 with no flags, so no volume UI appears; toggleVoice
        // later switches it between 0 and 20.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);

        try {
            // The profile object is turned into a JSON string with Gson and then into an org.json
            // object so its fields can be read by key.
            userObj = new JSONObject(new Gson().toJson(App.getUserProfile(TempCallingActivity.this)));

            //if the users type is less than the 0 then it's a guest user
            isGuest = userObj.getInt("type") < 0;
            if (isGuest)
                binding.friendRequestButton.setVisibility(View.GONE);//And Hide the button friend-request

            userId = userObj.getString("userId");//Get current users id

        } catch (JSONException e) {
            // On a JSON error userId stays null and isGuest false, and setup still goes on to
            // registerBus.
            e.printStackTrace();
        }
        // This stays last. onConnected may call startPeerConnection, which relies on
        // everything set up above.
        registerBus();//connect to socket for sending and receiving and applying for events
    }

    /**
     * Runs once, from the first onConnected. Order matters: the factory must exist before the
     * tracks, the surfaces before swapFeeds, and the peer connection before the call request is
     * emitted.
     */
    @SuppressLint("SetTextI18n")
    private void startPeerConnection() {
        //For getting the user object
        Bundle bundle = getIntent().getExtras();

        /************************************ setup the peer stuff  **************************************/
        sdpConstraints = new MediaConstraints();
        // Optional DTLS-SRTP key agreement constraint for the peer connection.
        sdpConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

        if (audioManager != null) {
            // VoIP mode with speakerphone on. finishCall restores normal mode and turns the speaker
            // off.
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setSpeakerphoneOn(true);
        }

        // Global initialisation with video hardware acceleration must come before the factory is
        // created.
        PeerConnectionFactory.initializeAndroidGlobals(getApplicationContext(), true);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // A zero mask means no network adapter type is ignored when gathering candidates.
        options.networkIgnoreMask = 0;
        peerFactory = new PeerConnectionFactory(options);

        videoCapturer = createCamera();
        audioConstraints = new MediaConstraints();

        //Create a VideoSource instance
        videoSource = peerFactory.createVideoSource(videoCapturer);
        localVideoTrack = peerFactory.createVideoTrack("100", videoSource);
        localVideoTrack.setEnabled(true);//set it initially as enable, it can be disabled later.
        // Local frames pass through localRenderProxy, so which surface shows them depends only on
        // swapFeeds.
        localVideoTrack.addRenderer(new VideoRenderer(localRenderProxy));

        //create an AudioSource instance
        audioSource = peerFactory.createAudioSource(audioConstraints);
        localAudioTrack = peerFactory.createAudioTrack("101", audioSource);
        localAudioTrack.setEnabled(true);//set it initially as enable, it can be disabled later.

        //Now start capturing
        videoCapturer.startCapture(1280, 720, 24);

        // The same EGL context goes to the hardware encoder and decoder here and to both surfaces
        // below.
        eglBase = EglBase.create();
        peerFactory.setVideoHwAccelerationOptions(eglBase.getEglBaseContext(), eglBase.getEglBaseContext());
        // The audio router runs with an empty device listener; finishCall stops it.
        callManager = AudioRouter.create(this);
        callManager.setDeviceListener(new AudioRouter.AudioDeviceListener() {
            @Override
            public void onAudioDeviceChanged(AudioRouter.AudioDevice device, Set<AudioRouter.AudioDevice> availableDevices) {

            }
        });

        //Initialize both localGlSurfaceView and remoteGlSurfaceView before add to rendererTargets and swap.
        binding.localGlSurfaceView.init(eglBase.getEglBaseContext(), null);
        binding.localGlSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        // The small local preview is drawn above the full-screen surface.
        binding.localGlSurfaceView.setZOrderOnTop(true);
        binding.localGlSurfaceView.setZOrderMediaOverlay(true);

        binding.remoteGlSurfaceView.init(eglBase.getEglBaseContext(), null);
        binding.remoteGlSurfaceView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        binding.localGlSurfaceView.setEnableHardwareScaler(true);
        binding.remoteGlSurfaceView.setEnableHardwareScaler(true);

        /********************************swap target ( swapFeeds )**************************/
        rendererTargets.add(remoteRenderProxy); //remote video track is rendered through this proxy once the stream arrives.
        // While waiting, the local camera fills the large surface; onRemoteStream later swaps with
        // false.
        swapFeeds(true);//change target to display on background and on the small view.

        /********************************  connect and handle        **************************/
        connectPeer(null);//make a peer connection with the STUN/TURN server config.
        // From here the call has ringTimeoutMs to get an offer or answer.
        mainHandler.postDelayed(ringTimeoutTask, ringTimeoutMs);

        // Call data means the partner's request arrived (its "s_userId" becomes the partner), a
        // remote user id means this side calls that user with CreateCall, and neither means a
        // random call; without extras nothing is emitted.
        if (bundle != null) {
            if (bundle.containsKey(CallExtras.EXTRA_CALL_DATA)) {
                try {
                    JSONObject json = new JSONObject(bundle.getString(CallExtras.EXTRA_CALL_DATA));
                    otherUserId = json.getString("s_userId");
                    otherUserObj = json.getJSONObject("userObj");
                    bindCallerInfo();
                    // Only in the call data case can pushEnabled become true.
                    pushEnabled = bundle.containsKey(CallExtras.EXTRA_IS_PUSH);

                    JSONObject obj = new JSONObject();
                    obj.put("userId", userId);
                    obj.put("eventName", "UpdateSocket");
                    // Ties the current socket to this user so the partner's signaling can reach
                    // it; the offer comes later from acceptCall.
                    SocketManager.getInstance().emit("VideoServer", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (bundle.containsKey(CallExtras.EXTRA_REMOTE_USER_ID)) {
                binding.statusText.setText(getString(R.string.connect));

                otherUserId = ((String) bundle.get(CallExtras.EXTRA_REMOTE_USER_ID));
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("r_userId", otherUserId);//the receiver's userID(the user to whom you are calling)
                    obj.put("status", 1);
                    obj.put("userObj", userObj);
                    obj.put("s_userId", userId);//the sender's userId(your userId)
                    obj.put("eventName", "CreateCall");

                    SocketManager.getInstance().emit("VideoServer", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                isRandomCall = true;
                binding.statusText.setText(getString(R.string.connect));
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("status", 3);
                    obj.put("userId", userId);
                    obj.put("userObj", userObj);
                    obj.put("IsRandom", isRandomCall);
                    obj.put("eventName", "RandomCall");

                    SocketManager.getInstance().emit("VideoServer", obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The friend request button stays only for random calls; setupCall already hid it for
            // guests.
            if (!isRandomCall)
                binding.friendRequestButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extra = getIntent().getExtras();
        if (extra != null) {//if null finish it.
            // The same value is used as flags and mask: show over the lock screen and wake it,
            // keep the screen on, go full screen, and mark the window secure so it cannot be
            // captured.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN |
                            WindowManager.LayoutParams.FLAG_SECURE);

            binding = DataBindingUtil.setContentView(this, R.layout.activity_calling);
            prefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
            iceServers = new ArrayList<>();

            //stun & turn server info object
            IceConfig config = (IceConfig) extra.getSerializable(CallExtras.EXTRA_ICE_CONFIG);
            for (int i = 0; i < config.getIceServers().size(); i++) {
                IceServer iceServer = config.getIceServers().get(i);
                for (int j = 0; j < iceServer.getUrls().size(); j++) {
                    String url = iceServer.getUrls().get(j);
                    if (url.contains("stun"))
                        iceServers.add(new PeerConnection.IceServer(url));
                    else
                        iceServers.add(new PeerConnection.IceServer(url, iceServer.getUsername(), iceServer.getCredential()));
                }
            }

            // The call fragment gets the same extras and calls back through CallActions (accept,
            // end, mute, camera switch).
            CallFragment callFragment = new CallFragment();
            CommonUtils.replaceFragment(this, getSupportFragmentManager(), false, callFragment, extra, R.id.call_fragment_container);

            // setupCall runs only after these two permissions are granted, here or in
            // onRequestPermissionsResult.
            checkPermissions(new String[]{
                    PermissionHelper.getInstance().permissions[0],
                    PermissionHelper.getInstance().permissions[1]
            });
        } else
            finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 103 is the code that checkPermissions and the rationale dialog use for their requests.
        if (requestCode == 103) {
            boolean isGranted = true;

        /*
         * Verify all perm are granted
         * */
            for (int grantResult : grantResults) {
                // An empty result array, as on a cancelled request, leaves isGranted true and goes
                // on to setupCall.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;//if any one is false then show a message.
                    break;
                }
            }

            boolean showRational = false;
            for (String eachPermission : permissions) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(TempCallingActivity.this, eachPermission)) {
                    showRational = true;
                    break;
                }
            }

            // All granted starts the call; a denial with rationale asks again; a denial without
            // rationale only shows a message and leaves the screen without a call.
            if (isGranted)
                setupCall();
            else if (showRational) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Need Multiple Permissions");
                builder.setMessage("This app needs Audio and Video permissions.");
                builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();

                        ActivityCompat.requestPermissions(TempCallingActivity.this, permissions, 103);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.cancel();
                        // Nothing was placed yet, so finishCall sends no hangup and sets no
                        // result.
                        notifyServerOnEnd = false;

                        finishCall();
                    }
                });
                builder.show();
            } else showMessage(getString(R.string.unable_permission));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterBus();
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(false);
            localAudioTrack.setEnabled(false);
            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", otherUserId);
                obj.put("IsPause", 1);
                obj.put("eventName", "Notification");

                SocketManager.getInstance().emit("VideoServer", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The local track keeps the renderer added in startPeerConnection. The microphone and the
        // speaker come back as the user left them.
        if (localAudioTrack != null) {
            localVideoTrack.setEnabled(true);
            // The microphone comes back muted if toggleMute last muted it.
            localAudioTrack.setEnabled(!micMuted);
        }
        // toggleVoice takes the inverse, so audioEnabled true passes false, which enables remote
        // audio and sets volume 20.
        toggleVoice(!audioEnabled);
        SocketManager.getInstance().setListener(this);

        try {
            JSONObject obj = new JSONObject();
            obj.put("userId", otherUserId);
            obj.put("IsPause", 0);
            obj.put("eventName", "Notification");

            // IsPause 0 lets the partner clear its on-hold status.
            SocketManager.getInstance().emit("VideoServer", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the call from any path: user, ring timeout, network loss or a remote event. It must run
     * on the main thread because it releases views and calls finish, which leads to onDestroy's
     * teardown.
     */
    private void finishCall() {
        try {
            // Unbinding first stops a later network loss from calling this again.
            if (connectivity != null) connectivity.unbind();
            if (notifyServerOnEnd) {
                JSONObject obj = new JSONObject();
                obj.put("OthersocketId", otherSocketId);
                obj.put("userId", userId);
                obj.put("OtherUserId", otherUserId);

                if (pushEnabled)
                    obj.put("Push", true);

                obj.put("IsSignupUser", !isGuest);
                // Random calls end with RandomHangup, direct calls with hangup.
                obj.put("eventName", isRandomCall ? "RandomHangup" : "hangup");

                // This weights the counters as hours, minutes and seconds. For example,
                // callHours=0, callMinutes=2 and callSeconds=5 sends 125.
                obj.put("duration", (callHours * 3600) + (callMinutes * 60) + callSeconds);// 1-Hours / 2-Minutes / 3-seconds

                SocketManager.getInstance().emit("VideoServer", obj);

                // RESULT_OK is set only when this side sent the hangup.
                setResult(RESULT_OK, new Intent());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both timers are removed so neither can fire after finish: the ring timeout would call
        // finishCall again, and the ticker would touch released views.
        mainHandler.removeCallbacks(ringTimeoutTask);
        mainHandler.removeCallbacks(durationTicker);

        // After release the proxies are pointed at null, so frames still arriving on WebRTC
        // threads are dropped rather than drawn to released views.
        binding.localGlSurfaceView.release();
        binding.remoteGlSurfaceView.release();

        remoteRenderProxy.setTarget(null);
        localRenderProxy.setTarget(null);

        // Audio mode is restored only if startPeerConnection changed it.
        if (callManager != null) {
            callManager.stop();
            callManager = null;
            if (audioManager != null) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
        }
        finish();
    }

    // Utility: Create a instance of VideoCapturer.
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Log.d("CallingActivity", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log.d("CallingActivity", "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Log.d("CallingActivity", "Looking for other cameras.");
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
     * Peer and capture teardown is queued on the executor. It runs after any pending signaling
     * tasks and keeps the blocking stopCapture off the main thread; the executor then shuts down.
     */
    @Override
    protected void onDestroy() {
        // eglBase below is released on the main thread right away, while the queued teardown may
        // still be waiting behind other tasks.
        super.onDestroy();

        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (peerConnection != null) {
                            peerConnection.close();
                            peerConnection = null;
                        }
                        // Both local tracks are created together in startPeerConnection, so the
                        // video track check covers the audio track.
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
                                // If stopCapture is interrupted, dispose is skipped and teardown
                                // moves on to the video source.
                                videoCapturer.stopCapture();
                                videoCapturer.dispose();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        Log.d("CallingActivity", "Long operation1");
                        if (videoSource != null) {
                            videoSource.dispose();
                            videoSource = null;
                        }
                        Log.d("CallingActivity", "Long operation2");
                        // The factory goes last, after everything created from it.
                        if (peerFactory != null) {
                            peerFactory.dispose();
                            peerFactory = null;
                        }
                        Log.d("CallingActivity", "Long operation");
                    } catch (Exception e) {
                        // Any exception skips the remaining disposals, but the executor is still
                        // shut down below.
                        Log.d("CallingActivity", "Long operation ex");
                    }
                    executor.shutdown();
                }
            });
        }
        if (eglBase != null) {
            eglBase.release();
        }
    }


    /**
     * Sets the listener before connecting, so the resulting onConnected reaches this activity.
     */
    void registerBus() {
        SocketManager.getInstance().setListener(this);
        SocketManager.getInstance().connect(TempCallingActivity.this);// in case of socket down attempt.
    }

    /**
     * The local tracks are disabled while a call is active; they stay in the peer connection and
     * are disposed in onDestroy. The socket listener is always removed.
     */
    void unregisterBus() {
        // When no call is active the tracks are left as they are; onPause disables them itself.
        if (callActive) {
            localVideoTrack.setEnabled(false);
            localAudioTrack.setEnabled(false);
        }
        SocketManager.getInstance().removeListener(this);
    }

    /**
     * With true, local frames go to the large surface and remote frames to the small one; with
     * false the reverse. The surface showing the front camera is mirrored, so true mirrors the
     * large surface and false the small one.
     */
    private void swapFeeds(final boolean isSwapped) {
        Log.d("CallingActivity", "setSwappedFeeds: " + isSwapped);
        localRenderProxy.setTarget(isSwapped ? binding.remoteGlSurfaceView : binding.localGlSurfaceView);
        remoteRenderProxy.setTarget(isSwapped ? binding.localGlSurfaceView : binding.remoteGlSurfaceView);

        binding.remoteGlSurfaceView.setMirror(isSwapped);
        binding.localGlSurfaceView.setMirror(!isSwapped);
    }

    /**
     * Callable from any thread. The button is hidden for a null status, a guest user or a partner
     * whose "type" is -1 or lower; otherwise it shows the status label.
     */
    private void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (status == null || isGuest || otherUserObj.getInt("type") <= -1)
                        binding.friendRequestButton.setVisibility(View.GONE);
                    else
                        binding.friendRequestButton.setText(status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /************************************  CALL BACK INTERFACE  **************************************/
    @Override
    public void toggleCamera() {
        // Only a CameraVideoCapturer can switch cameras, and switchCamera is called without a
        // result handler.
        if (videoCapturer != null) {
            if (videoCapturer instanceof CameraVideoCapturer)
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            else
                showMessage("Cant switch the camera");
        }
    }

    /**
     * The argument is inverted. True disables the remote audio track, if any, and sets music
     * volume to 0. False enables it and sets the volume to 20.
     */
    @Override
    public void toggleVoice(boolean isMicEnable) {
        audioEnabled = !isMicEnable;
        // Before the remote stream arrives there is no track; onRemoteStream applies audioEnabled
        // when it comes.
        if (remoteAudioTrack != null)
            remoteAudioTrack.setEnabled(audioEnabled);

        if (audioManager != null)
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, isMicEnable ? 0 : 20, 0);

    }

    /**
     * The argument is inverted: true disables the local microphone track. micMuted keeps the
     * choice for onRestart.
     */
    @Override
    public void toggleMute(boolean isMicEnable) {
        micMuted = isMicEnable;
        // Needs the local audio track made in startPeerConnection.
        localAudioTrack.setEnabled(!isMicEnable);
    }

    @Override
    public void endCall() {
        // notifyServerOnEnd is unchanged, so the hangup is still sent.
        callActive = false;
        finishCall();
    }

    @Override
    public void acceptCall() {
        CallFragment fragment = (CallFragment) getSupportFragmentManager()
                .findFragmentByTag(CallFragment.class.getName());
        if (fragment != null)
            fragment.showCallControls();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                peerConnection.createOffer(sdpObserver, new MediaConstraints());//Offer
            }
        });
    }

    @Override
    public void onConnected() {
        if (eglBase != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", userId);
                obj.put("eventName", "UpdateSocket");

                SocketManager.getInstance().emit("VideoServer", obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startPeerConnection();
                }
            });
        }
    }

    /**
     * Before Android M the permissions are granted at install, so setup runs at once. Otherwise:
     * all granted starts setup; a denial with rationale shows a dialog; if the stored flag shows
     * an earlier request, a dialog sends the user to app settings; and a first request asks
     * directly.
     */
    private void checkPermissions(final String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isGranted = true;

            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    isGranted = false;
                    break;
                }
            }

            if (!isGranted) {
                boolean showRational = false;
                for (String eachPermission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, eachPermission)) {
                        showRational = true;
                        break;
                    }
                }

                if (showRational) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage("This app needs  Audio and Video permissions.");
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();

                            // The result comes back to onRequestPermissionsResult with code 103.
                            requestPermissions(permissions, 103);
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.cancel();
                            notifyServerOnEnd = false;

                            finishCall();
                        }
                    });
                    builder.show();
                } else {
                    // Reached when the flag is set and no rationale is due; for example a first
                    // run has no flag and goes straight to requestPermissions.
                    if (prefs.getBoolean(permissions[0], false)) {
                        //Previously Permission Request was cancelled with 'Dont Ask Again',
                        // Redirect to Settings after showing Information about why you need the permission
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Need Multiple Permissions");
                        builder.setMessage("This app needs Audio and Video permissions.");
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();

                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens this package's settings page; coming back arrives in
                                // onActivityResult with code 102.
                                Uri uri = Uri.fromParts("package", "com.taltatro.videochat.livechat", null);
                                intent.setData(uri);
                                startActivityForResult(intent, 102);
                                showMessage(getString(R.string.grant_call));
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                                notifyServerOnEnd = false;

                                finishCall();
                            }
                        });
                        builder.show();

                    } else {
                        //just request the permission
                        requestPermissions(permissions, 103);
                    }
                }
                // Written on every not-granted path, including the first request, under the first
                // permission's name.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(permissions[0], true);
                editor.apply();
            } else
                setupCall();
        } else
            setupCall();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 102) {
            checkPermissions(new String[]{
                    PermissionHelper.getInstance().permissions[1],
                    PermissionHelper.getInstance().permissions[0]
            });
        }
    }


    @Override
    public void onBackPressed() {
        // back navigation is disabled during a call
    }

    @Override
    public void onClick(View v) {
        // The listener is removed until onAnimationEnd puts it back, so a second tap cannot start
        // animations over running ones. Visible controls slide down and the caller info leaves at
        // the top; hidden ones come back the other way.
        if (v.getId() == R.id.remote_gl_surface_view) {
            if (callActive) {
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
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == slideUpAnim || animation == topOutAnim) {
            if (binding.controlsLayout.getVisibility() == View.VISIBLE) {
                binding.controlsLayout.setVisibility(View.INVISIBLE);

                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.localGlSurfaceView.getLayoutParams();
                // With the controls hidden the preview keeps only a 5sdp right margin; with them
                // shown it also rises 60sdp above them.
                params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._5sdp), 0);
                binding.localGlSurfaceView.setLayoutParams(params);
                binding.remoteGlSurfaceView.setOnClickListener(this);
            } else {
                binding.controlsLayout.setVisibility(View.VISIBLE);

                int toggleSize = getResources().getDimensionPixelSize(R.dimen._60sdp);
                final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) binding.localGlSurfaceView.getLayoutParams();
                params.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen._5sdp), toggleSize);
                binding.localGlSurfaceView.setLayoutParams(params);
                binding.remoteGlSurfaceView.setOnClickListener(this);
            }
        } else if (animation == slideDownAnim || animation == topInAnim) {
            if (binding.callerInfoLayout.getVisibility() == View.VISIBLE) {
                binding.callerInfoLayout.setVisibility(View.INVISIBLE);
            } else {
                binding.callerInfoLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onMessage(final JSONObject message) {
        try {
            String eventName = message.getString("eventName");

            if (eventName.equalsIgnoreCase("JoinRoom")) {
                otherUserId = message.getString("r_userId");
                otherUserObj = message.getJSONObject("userObj");

                // optInt gives 0 for a missing status, which resolveFriendStatus shows as
                // "Accept".
                showStatus(resolveFriendStatus(message.optInt("status")));

                handleOffer(message);// set the remote offer and generate the answer
            } else if (eventName.equalsIgnoreCase("RandomCall")) {
                otherUserId = message.getString("userId");
                otherUserObj = message.getJSONObject("userObj");

                // getInt throws on a missing status, and then no offer is created.
                showStatus(resolveFriendStatus(message.getInt("status")));
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        peerConnection.createOffer(sdpObserver, new MediaConstraints());
                    }
                });
            } else if (eventName.equalsIgnoreCase("CallSetup")) {
                handleAnswer(message);
            } else if (eventName.equalsIgnoreCase("candidate")) {
                handleCandidate(message);
            } else if (eventName.equalsIgnoreCase("hangup")) {
                // The partner ended the call, so no hangup is sent back.
                notifyServerOnEnd = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finishCall();
                    }
                });
            } else if (eventName.equalsIgnoreCase("FinishSingleCall")) {
                notifyServerOnEnd = false;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        binding.statusText.setText(getString(R.string.user_another_call));
                        // The busy message stays on screen for 5000 ms before the activity
                        // finishes.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishCall();
                            }
                        }, 5000);
                    }
                });
            } else if (eventName.equalsIgnoreCase("Status")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // IsPause 0 clears the status text; any other value shows the on-hold
                            // text.
                            if (message.getInt("IsPause") == 0)
                                binding.statusText.setText("");
                            else
                                binding.statusText.setText(getString(R.string.user_hold));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if (eventName.equalsIgnoreCase("DisContinue")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("status", 3);
                            jsonObject.put("userId", userId);
                            jsonObject.put("eventName", "RandomCall");

                            // Closes an active call, resets the UI and builds a new peer
                            // connection before the RandomCall request goes out.
                            connectPeer(jsonObject);
                        } catch (Exception e) {
                        }
                    }
                });
            } else if (eventName.equalsIgnoreCase("Reqstatus")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unknown status codes give null and leave the button text as it was.
                        String status = resolveFriendStatus(message.optInt("status"));
                        if (status != null)
                            binding.friendRequestButton.setText(status);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a friendship code to the button label and click action: -1 gives "Send" with
     * SendFriendReq, 0 gives "Accept" with RequestAccept and a toast, 1 to 3 clear the action, and
     * 4 gives "Friend" with a toast. Other codes return null, which showStatus uses to hide the
     * button.
     */
    public String resolveFriendStatus(int status) {
        switch (status) {
            case -1:
                binding.friendRequestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("userId", userId);
                            obj.put("ReqUserId", otherUserId);
                            obj.put("SocketId", otherSocketId);
                            obj.put("eventName", "SendFriendReq");

                            SocketManager.getInstance().emit("VideoServer", obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return "Send";
            case 0:
                binding.friendRequestButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            JSONObject obj = new JSONObject();
                            obj.put("userId", userId);
                            obj.put("ReqUserId", otherUserId);
                            obj.put("SocketId", otherSocketId);
                            obj.put("eventName", "RequestAccept");

                            SocketManager.getInstance().emit("VideoServer", obj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("Your got new friend request.");
                    }
                });
                return "Accept";
            case 1:
                binding.friendRequestButton.setOnClickListener(null);
                return "Rejected";
            case 2:
                binding.friendRequestButton.setOnClickListener(null);
                return "Sent";
            case 3:
                binding.friendRequestButton.setOnClickListener(null);
                return "rejectedByUser";
            case 4:
                binding.friendRequestButton.setOnClickListener(null);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage("You both are now friends.");
                    }
                });
                return "Friend";
            default:
                return null;
        }
    }


    /****************************************  Signaling handling  *************************************/
    private void handleOffer(final JSONObject data) {
        callActive = true;
        mainHandler.removeCallbacks(ringTimeoutTask);//Remove the ring timeout

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    otherSocketId = data.getString("OtherSocketId");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindCallerInfo();
                        }
                    });

                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.OFFER, data.getString("sdp"));
                    peerConnection.setRemoteDescription(sdpObserver, sdp);
                    peerConnection.createAnswer(sdpObserver, new MediaConstraints());
                    drainPendingCandidates();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This side made the offer: it sets the partner's answer and adds the queued candidates. A
     * JSON error here is dropped without logging.
     */
    private void handleAnswer(final JSONObject data) {
        callActive = true;
        mainHandler.removeCallbacks(ringTimeoutTask);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    otherSocketId = data.getString("OtherSocketId");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindCallerInfo();
                        }
                    });
                    // Set remote SDP.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.ANSWER, data.getString("sdp"));
                    // Uses a logging observer instead of sdpObserver, so setting the answer never
                    // reaches SdpHandler.
                    peerConnection.setRemoteDescription(new LoggingSdpObserver("localSetRemoteDesc"), sdp);

                    // Add any pending ICE candidates.
                    drainPendingCandidates();
                } catch (JSONException ignored) {
                }
            }
        });
    }

    private void handleCandidate(final JSONObject message) {
        try {
            // The keys match sendCandidate: "id" is sdpMid, "label" the m-line index and
            // "candidate" the SDP line.
            addIceCandidate(new IceCandidate(message.getString("id"), message.getInt("label"), message.getString("candidate")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor so it is ordered with drainPendingCandidates: a candidate that arrives
     * before the drain is added by it, and any later one goes in directly.
     */
    public void addIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (pendingCandidates != null) {
                    pendingCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    /**
     * Builds the peer connection the first time and, when mObject is given, replaces an active
     * call with a new one and then emits mObject. If a connection exists but callActive is false,
     * nothing is rebuilt and mObject is not emitted.
     */
    private void connectPeer(final JSONObject mObject) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection != null && callActive) {
                    peerConnection.close();
                    peerConnection = null;
                    // The next partner's candidates wait for its offer or answer, as the first's did.
                    pendingCandidates = new LinkedList<>();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stops the ticker and zeroes the counters so the next partner's time
                            // starts from 00:00:00, and puts the local camera back on the large
                            // surface.
                            mainHandler.removeCallbacks(durationTicker);

                            callHours = 0;
                            callMinutes = 0;
                            callSeconds = 0;
                            binding.callerInfoLayout.setVisibility(View.INVISIBLE);
                            binding.statusText.setText(getString(R.string.connect));
                            binding.timerText.setText("");
                            swapFeeds(true);

                            callActive = false;
                        }
                    });
                }

                //new random user call
                if (peerConnection == null) {
                    // Every new connection gets the same local audio and video tracks, grouped in
                    // one stream labelled "ARDAMS".
                    MediaStream stream = peerFactory.createLocalMediaStream("ARDAMS");//add this stream to PeerConnection object:
                    stream.addTrack(localAudioTrack);
                    stream.addTrack(localVideoTrack);

                    PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(iceServers);
                    // No TCP candidates, all media on one transport, RTCP muxed on it, candidates
                    // gathered continually, and an ECDSA certificate.
                    rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
                    rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                    rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
                    rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
                    rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

                    peerConnection = peerFactory.createPeerConnection(rtcConfig, sdpConstraints, peerObserver);
                    peerConnection.addStream(stream);//This added stream send to the remote peer

                    if (mObject != null) {
                        SocketManager.getInstance().emit("VideoServer", mObject);
                        // Partner ids are cleared so nothing sent while waiting for a match
                        // reaches the previous partner.
                        otherUserId = null;
                        otherSocketId = null;
                    }
                }
            }
        });
    }

    //Send the local Ice candidates to the remote peer so as to establish connection between the devices
    private void sendCandidate(final IceCandidate candidate, String mSocketId) {
        // Before otherSocketId is known the value is null, and JSONObject.put with null leaves the
        // socketId key out.
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "candidate");
            obj.put("label", candidate.sdpMLineIndex);
            obj.put("id", candidate.sdpMid);
            obj.put("candidate", candidate.sdp);
            obj.put("socketId", mSocketId);
            obj.put("eventName", "candidate");

            SocketManager.getInstance().emit("VideoServer", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the executor. Only a stream with exactly one video track is used; its first audio
     * track follows the current speaker setting, the duration ticker starts one second later, and
     * the remote picture moves to the large surface.
     */
    private void onRemoteStream(final MediaStream stream) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                //Add the remote stream's videotrack to the videorender
                //At this point, remote devices video stream is being received and further rendered on the UI
                //Only a stream with exactly one video track is handled
                if (stream.videoTracks.size() == 1) {
                    remoteVideoTrack = stream.videoTracks.get(0);
                    remoteAudioTrack = stream.audioTracks.get(0);

                    remoteVideoTrack.setEnabled(true);
                    remoteAudioTrack.setEnabled(audioEnabled);

                    for (VideoRenderer.Callbacks rendererTarget : rendererTargets)//add the remote track to the registered renderer targets
                        remoteVideoTrack.addRenderer(new VideoRenderer(rendererTarget));

                    mainHandler.postDelayed(durationTicker, 1000);//call started,play call duration.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swapFeeds(false);//swapped the values to make the remote Track visible to user
                        }
                    });
                }
            }
        });
    }

    /**
     * Shared by offer and answer creation. A created description is set as the local one and then
     * sent: as CallSetup when callActive is true (the answer after handleOffer), otherwise as
     * JoinRoom with this user's profile (the offer from acceptCall or a random match). Failures
     * are not reported.
     */
    private class SdpHandler implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sessionDescription) {
            // Copies type and SDP text into a new description before setting it locally.
            SessionDescription sdp = new SessionDescription(sessionDescription.type, sessionDescription.description);
            //Set local SDP in PeerConnection object. It'll mark the peerconnection object as ready to start the gathering of IceCandidates
            peerConnection.setLocalDescription(sdpObserver, sdp);

            try {
                if (callActive) {
                    JSONObject obj = new JSONObject();

                    obj.put("eventName", "CallSetup");
                    obj.put("s_userId", userId);
                    obj.put("r_userId", otherUserId);
                    obj.put("type", sessionDescription.type.canonicalForm());
                    obj.put("sdp", sessionDescription.description);

                    SocketManager.getInstance().emit("VideoServer", obj);
                } else {
                    JSONObject obj = new JSONObject();

                    // In JoinRoom the sender field holds the partner's id and the receiver field
                    // this user's id.
                    obj.put("s_userId", otherUserId);
                    obj.put("r_userId", userId);
                    obj.put("userObj", userObj);
                    obj.put("IsRandom", isRandomCall);
                    obj.put("eventName", "JoinRoom");
                    obj.put("type", sessionDescription.type.canonicalForm());
                    obj.put("sdp", sessionDescription.description);

                    SocketManager.getInstance().emit("VideoServer", obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String s) {
        }

        @Override
        public void onSetFailure(String s) {
        }
    }

    // Implementation detail: observe ICE & stream changes and react accordingly.
    private class PeerObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Queued on the executor so a pending handleOffer or handleAnswer task sets
            // otherSocketId before the candidate is sent.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    sendCandidate(candidate, otherSocketId);//send local device's candidates to the remote device
                }
            });
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The drain also switches later remote candidates to direct adds.
                    drainPendingCandidates();
                    peerConnection.removeIceCandidates(candidates);
                }
            });
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    Log.d("CallingActivity", "IceConnectionState: " + newState);
                }
            });
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
            Log.d("CallingActivity", "IceConnectionReceiving changed to " + receiving);
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d("CallingActivity", "SignalingState: " + newState);
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
            Log.d("CallingActivity", "IceGatheringState: " + newState);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            onRemoteStream(stream);//The media stream that was added.
        }

        /**
         * Clears only the video reference; attached renderers and the remote audio track are left
         * as they are.
         */
        @Override
        public void onRemoveStream(final MediaStream stream) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    remoteVideoTrack = null;
                }
            });
        }

        @Override
        public void onDataChannel(DataChannel dc) {
            Log.d("CallingActivity", "New IceData channel " + dc.label());
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        /**
         * Remote media is taken only from onAddStream.
         */
        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {

        }
    }

    /**
     * Synchronised because setTarget runs on the main thread while renderFrame runs on the video
     * pipeline's thread.
     */
    private class ProxyRenderer implements VideoRenderer.Callbacks {
        private VideoRenderer.Callbacks target;

        public synchronized void setTarget(VideoRenderer.Callbacks vid) {
            this.target = vid;
        }

        @Override
        synchronized public void renderFrame(VideoRenderer.I420Frame frame) {
            if (target == null) {
                Log.d("CallingActivity", "Dropping frame in proxy because target is null.");
                // Every frame must be returned once; a dropped frame is returned here, and a
                // delivered frame is returned by its target.
                VideoRenderer.renderFrameDone(frame);
                return;
            }

            target.renderFrame(frame);
        }
    }
}
