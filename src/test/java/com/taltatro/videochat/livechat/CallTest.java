/*
 * End-to-end call tests: each test signs the app in through AppTestBase, then drives a call
 * against one or more Peer objects. Each Peer is a registered user on its own Socket.IO connection
 * that answers the relay's events with the fixed SDP and one ICE candidate. Peers collect every
 * event they receive in a thread-safe list on the socket's thread, and the test thread polls that
 * list through await and online, which run the main looper while they wait. App timers are moved
 * on with advance, so limits such as 20 s or 5 s are checked to the second. Backend records are
 * read back over HTTP with history, and private activity state with field.
 */
package com.taltatro.videochat.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltatro.videochat.livechat.activity.CallingActivity;
import com.taltatro.videochat.livechat.activity.HistoryActitvity;
import com.taltatro.videochat.livechat.activity.HomeActivity;
import com.taltatro.videochat.livechat.activity.MyFriendActivity;
import com.taltatro.videochat.livechat.activity.VideoCallActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;

import io.socket.client.Socket;

/** Calls between the app and another app instance played by a plain socket (Peer). */
public class CallTest extends AppTestBase {
    /**
     * 32 hex pairs joined by colons, the shape a sha-256 fingerprint line takes, used in both
     * media sections of SDP below.
     */
    static final String FP = String.join(":", Collections.nCopies(32, "5A"));
    /** The other side's offer or answer: real SDP with one audio and one video track. */
    static final String SDP = String.join("\r\n", "v=0", "o=- 7 2 IN IP4 127.0.0.1", "s=-", "t=0 0",
            "a=group:BUNDLE audio video", "a=msid-semantic: WMS peer",
            "m=audio 9 UDP/TLS/RTP/SAVPF 111", "c=IN IP4 0.0.0.0", "a=ice-ufrag:pq7x", "a=ice-pwd:0f1e2d3c4b5a69788796a5b4",
            "a=fingerprint:sha-256 " + FP, "a=setup:actpass", "a=mid:audio", "a=sendrecv", "a=rtcp-mux",
            "a=rtpmap:111 opus/48000/2", "a=ssrc:11 msid:peer peera0",
            "m=video 9 UDP/TLS/RTP/SAVPF 96", "c=IN IP4 0.0.0.0", "a=ice-ufrag:pq7x", "a=ice-pwd:0f1e2d3c4b5a69788796a5b4",
            "a=fingerprint:sha-256 " + FP, "a=setup:actpass", "a=mid:video", "a=sendrecv", "a=rtcp-mux",
            "a=rtpmap:96 VP8/90000", "a=ssrc:12 msid:peer peerv0", "");
    /**
     * A single host candidate on the loopback address; each Peer sends exactly one per JoinRoom or
     * CallSetup it receives, which is why tests wait for remoteCandidates to reach size 1.
     */
    static final String CANDIDATE = "candidate:1 1 udp 2122260223 127.0.0.1 50000 typ host generation 0";
    /**
     * Every Peer adds itself here from its constructor, so closePeers can disconnect it even when
     * a test fails part way.
     */
    final List<Peer> peers = new ArrayList<>();
    /**
     * Set by openRandomCall and reused by callAgain and the random-call test's last step; it stays
     * null in tests that never open the call menu, so callAgain needs openRandomCall first.
     */
    VideoCallActivity menu;

    @After
    public void closePeers() {
        // Disconnects each peer's socket so no peer stays bound on the relay after its test.
        for (Peer p : peers) p.socket.disconnect();
    }

    /** Another app instance: registered, on its own socket, offering and answering as the app does. */
    class Peer {
        final String id;
        final JSONObject profile;
        final Socket socket;
        /**
         * Filled on the socket's event thread and read on the test thread, hence a copy-on-write
         * list; tests clear it to make a later await wait for a fresh event.
         */
        final List<JSONObject> got = new CopyOnWriteArrayList<>();

        Peer(String id, String name) throws Exception {
            this.id = id;
            // The same object is sent as userObj in JoinRoom and CreateCall, so the app shows this
            // Name for the peer.
            profile = json("userId", id, "Name", name, "Profile", "", "Gender", 1, "type", 2);
            // Registers the user over HTTP before the socket exists, so the backend knows the id
            // by the time UpdateSocket arrives.
            post(gson(json("eventName", "UserRegistered", "userId", id, "Name", name, "Gender", 1, "type", 2, "token", "t")));
            socket = otherApp();
            // The listener is attached before connect so no event sent right after connecting is
            // missed.
            socket.on("VideoClient", a -> onEvent((JSONObject) a[0]));
            socket.connect();
            peers.add(this);
            emit("UpdateSocket", "userId", id);
            // Returns only once the relay reports this id with status 1, which makes the peer
            // callable before the constructor ends.
            online(id); // bound: calls to this peer reach it
        }

        /**
         * Runs on the socket's thread: it records the event, then plays the other side of the
         * handshake. A RandomCall gets an offer back, a JoinRoom offer gets a CallSetup answer,
         * and both JoinRoom and CallSetup get one candidate addressed to the sender's
         * OtherSocketId.
         */
        void onEvent(JSONObject m) {
            got.add(m);
            String ev = m.optString("eventName");
            if (ev.equals("RandomCall")) {
                emit("JoinRoom", "s_userId", m.optString("userId"), "r_userId", id, "userObj", profile, "IsRandom", true, "type", "offer", "sdp", SDP);
            } else if (ev.equals("JoinRoom")) {
                emit("CallSetup", "s_userId", id, "r_userId", m.optString("r_userId"), "type", "answer", "sdp", SDP);
            }
            if (ev.equals("JoinRoom") || ev.equals("CallSetup")) {
                emit("candidate", "type", "candidate", "label", 0, "id", "audio", "candidate", CANDIDATE, "socketId", m.optString("OtherSocketId"));
            }
        }

        void emit(String ev, Object... kv) {
            // Appends the eventName pair after the caller's pairs; for example
            // emit("UpdateSocket", "userId", id) sends {"userId":id,"eventName":"UpdateSocket"}.
            // Because json puts pairs in order, this last pair wins over any eventName passed in
            // kv.
            Object[] all = Arrays.copyOf(kv, kv.length + 2);
            all[kv.length] = "eventName";
            all[kv.length + 1] = ev;
            socket.emit("VideoServer", json(all));
        }

        JSONObject last(String ev) {
            // Scans from the end so the newest matching event is returned; null if none has
            // arrived.
            for (int i = got.size() - 1; i >= 0; i--) if (got.get(i).optString("eventName").equals(ev)) return got.get(i);
            return null;
        }

        JSONObject await(String ev) {
            // Fails after waitFor's timeout; returns the newest match, which may be an older one
            // unless got was cleared first.
            waitFor(id + " gets " + ev, () -> last(ev) != null);
            return last(ev);
        }

        /** Waits until the relay says user is online: everything this peer sent before is handled. */
        void online(String user) {
            // Drops earlier IsOnline replies so a stale answer, for example one about another user
            // or an older status, cannot end the wait.
            got.removeIf(m -> m.optString("eventName").equals("IsOnline"));
            waitFor(user + " online", () -> {
                JSONObject s = last("IsOnline");
                if (s != null && s.optString("OtherUserId").equals(user) && s.optInt("status") == 1) return true;
                // Asks again on every poll that fails, pausing 100 ms between asks so the relay is
                // not flooded while the reply is still on its way.
                socket.emit("ChatServer", json("eventName", "IsOnline", "userId", user));
                sleep();
                return false;
            });
        }
    }

    static void sleep() {
        try {
            // Throws AssertionError rather than a checked exception so it can be called inside
            // waitFor's lambdas.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    static JSONObject json(Object... kv) {
        try {
            JSONObject o = new JSONObject();
            // Reads kv as key, value pairs: keys must be Strings, and an odd count fails with an
            // index error on the last key.
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject gson(JSONObject o) {
        // Converts org.json to Gson by text, since post takes a Gson object while events are built
        // with json.
        return JsonParser.parseString(o.toString()).getAsJsonObject();
    }

    static JsonArray history(String id) {
        try {
            // Returns the backend's data array for the user; the tests treat index 0 as the newest
            // call.
            return post(gson(json("eventName", "History", "id", id))).getAsJsonArray("data");
        } catch (java.io.IOException e) {
            // Wrapped as AssertionError so history can be polled inside waitFor.
            throw new AssertionError(e);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static Object field(Object o, String name) throws Exception {
        // Looks only at fields declared on the object's own runtime class, not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static void grant() {
        // Robolectric checks these grants when the app asks; the permission test denies two of
        // them again afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Home's Call, then the call menu's Call: the call screen that opens. */
    ActivityController<CallingActivity> openRandomCall(HomeActivity home) {
        // Each click starts an activity that Robolectric only records; waitForStart picks up the
        // intent and launch creates the screen from it.
        home.findViewById(R.id.callBtn).performClick();
        menu = launch(VideoCallActivity.class, waitForStart("call menu"));
        menu.findViewById(R.id.CallBtn).performClick();
        // Returned as a controller, not an activity, so tests can pause, stop, restart and destroy
        // the call screen.
        return Robolectric.buildActivity(CallingActivity.class, waitForStart("call screen")).setup();
    }

    /** My friends, the friend's call button: the call screen that opens. */
    static CallingActivity callFriend(HomeActivity home) {
        home.findViewById(R.id.myfriendBtn).performClick();
        MyFriendActivity friends = launch(MyFriendActivity.class, waitForStart("my friends"));
        RecyclerView list = friends.findViewById(R.id.rv_history);
        waitFor("friend listed", () -> {
            // Each poll moves the looper clock 20 ms so the list's posted loading and layout run
            // between checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() == 1;
        });
        // The wait above guarantees exactly one row, the single friend made by befriend.
        list.getChildAt(0).findViewById(R.id.btn_call).performClick();
        return launch(CallingActivity.class, waitForStart("call screen"));
    }

    static void befriend(String a, String b) throws Exception {
        // The request is sent and then accepted, in that order, both over HTTP; after these two
        // posts the list in callFriend shows exactly one friend.
        post(gson(json("eventName", "RequestSend", "id", b, "ReqUserId", a)));
        post(gson(json("eventName", "RequestAccept", "id", a, "ReqUserId", b)));
    }

    /** Waits for the connection's first timer tick, which shows 00:00:00. */
    static void awaitTimer(CallingActivity call) {
        waitFor("call connects and the timer runs", () -> {
            // The timer text stays empty until the call connects; each poll moves the clock 100 ms
            // so the first tick can fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return text(call, R.id.tv_timer).length() > 0;
        });
        assertEquals("00:00:00", text(call, R.id.tv_timer));
    }

    @Test
    public void randomCallConnectsTimesAndGoesOnToTheNextPartner() throws Exception {
        grant();
        HomeActivity home = signInWithGoogle("rnd1", "Ann");
        Peer bob = new Peer("rnd2", "Bob");
        // Bob asks for a random partner first, and online waits until the relay has handled that
        // request, so the app's later request is matched with Bob.
        bob.emit("RandomCall", "userId", bob.id, "userObj", bob.profile, "status", 3, "IsRandom", true);
        bob.online(bob.id);
        ActivityController<CallingActivity> screen = openRandomCall(home);
        CallingActivity call = screen.get();
        // Bob's onEvent answers this offer with CallSetup and a candidate, which is what brings
        // the call to the connected state.
        JSONObject offer = bob.await("JoinRoom");
        assertEquals("rnd1", offer.getString("r_userId"));
        assertTrue(offer.getString("sdp").contains("m=video"));
        awaitTimer(call);
        assertEquals("Bob", text(call, R.id.tv_name));
        assertTrue(bob.await("candidate").getString("candidate").contains("typ host"));
        PeerConnection pc = (PeerConnection) field(call, "peerConnection");
        waitFor("bob's candidate reaches the app", () -> pc.remoteCandidates.size() == 1);
        // Two seconds in 100 ms steps move the timer from 00:00:00 to 00:00:02.
        advance(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(call, R.id.tv_timer));

        bob.emit("RandomHangup", "userId", bob.id, "OtherUserId", "rnd1", "duration", 3);
        // An empty timer and the connect text show the screen has gone back to searching instead
        // of closing.
        waitFor("the app looks for the next partner", () -> text(call, R.id.tv_timer).isEmpty()
                && text(call, R.id.tv_status).equals(call.getString(R.string.connect)));
        screen.pause().stop(); // in the background while waiting: the clock starts only when Cid connects, once
        screen.restart().resume();
        Peer cid = new Peer("rnd3", "Cid");
        cid.emit("RandomCall", "userId", cid.id, "userObj", cid.profile, "status", 3, "IsRandom", true);
        awaitTimer(call);
        assertEquals("Cid", text(call, R.id.tv_name));
        advance(Duration.ofSeconds(2));
        assertEquals("00:00:02", text(call, R.id.tv_timer));
        MediaStreamTrack camera = (MediaStreamTrack) field(call, "localVideoTrack");
        // Taken before ending the call so its termination and the track's disposal can be checked
        // after the screen is destroyed.
        ExecutorService media = (ExecutorService) field(call, "executor");
        call.findViewById(R.id.end_call).performClick();
        screen.pause().stop().destroy();
        waitFor("the call's thread ends", media::isTerminated);
        assertTrue(camera.disposed);
        assertEquals("rnd1", cid.await("DisContinue").getString("userId"));
        assertTrue(call.isFinishing());
        waitFor("the call recorded", () -> history("rnd1").toString().contains("\"rnd3\""));
        // Index 0 is the newest entry, so it must be the call with Cid rather than the earlier one
        // with Bob.
        JsonObject last = history("rnd1").get(0).getAsJsonObject();
        assertEquals("rnd3", last.get("id").getAsString());
        assertEquals(3, last.get("duration").getAsInt());

        menu.findViewById(R.id.CallBtn).performClick();
        assertNotNull("the ICE config is fetched once", nextStarted());
    }

    @Test
    public void friendCallRingsHomeConnectsBothAndLandsInBothHistories() throws Exception {
        grant();
        HomeActivity home = signInWithGoogle("fc1", "Ann");
        Peer bob = new Peer("fc2", "Bob");
        // Bob waits until the app's user is online on the relay, so the CreateCall below reaches
        // the app.
        bob.online("fc1");
        bob.emit("CreateCall", "s_userId", bob.id, "r_userId", "fc1", "userObj", bob.profile, "status", 1);
        CallingActivity call = launch(CallingActivity.class, waitForStart("incoming call screen"));
        waitFor("caller's name", () -> text(call, R.id.tv_name).equals("Bob"));
        // In-call controls stay hidden while the call only rings and appear once it is picked up.
        assertEquals(View.GONE, call.findViewById(R.id.mute_btn).getVisibility());
        call.findViewById(R.id.call_pick).performClick();
        assertEquals(View.VISIBLE, call.findViewById(R.id.mute_btn).getVisibility());
        assertEquals("fc2", bob.await("JoinRoom").getString("s_userId"));
        awaitTimer(call);

        Peer cid = new Peer("fc3", "Cid");
        cid.emit("CreateCall", "s_userId", cid.id, "r_userId", "fc1", "userObj", cid.profile, "status", 1);
        // A second caller while the app is in a call is turned away by the app, which names itself
        // in FinishSingleCall.
        assertEquals("fc1", cid.await("FinishSingleCall").getString("userId"));

        advance(Duration.ofSeconds(1));
        call.findViewById(R.id.end_call).performClick();
        assertEquals("fc1", bob.await("hangup").getString("userId"));
        assertTrue(call.isFinishing());
        // Polled because the relay sends Bob the hangup before it writes the record.
        waitFor("the call recorded", () -> history("fc2").size() == 1); // the relay tells Bob before it records
        assertEquals("fc1", history("fc2").get(0).getAsJsonObject().get("id").getAsString());
        HistoryActitvity calls = launch(HistoryActitvity.class, new Intent());
        waitFor("the app's history shows Bob", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return texts(calls.findViewById(android.R.id.content)).contains("Bob");
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void inCallControlsWork() throws Exception {
        grant();
        HomeActivity home = signInWithGoogle("ic1", "Ann");
        Peer bob = new Peer("ic2", "Bob");
        bob.emit("RandomCall", "userId", bob.id, "userObj", bob.profile, "status", 3, "IsRandom", true);
        bob.online(bob.id);
        ActivityController<CallingActivity> screen = openRandomCall(home);
        CallingActivity call = screen.get();
        awaitTimer(call);

        call.findViewById(R.id.mute_btn).performClick();
        // Mute turns the local audio track off, and the speaker button turns the remote one off;
        // pressing the speaker button again at 580 turns it back on.
        assertFalse(((MediaStreamTrack) field(call, "localAudioTrack")).enabled);
        call.findViewById(R.id.voice_btn).performClick();
        assertFalse(((MediaStreamTrack) field(call, "remoteAudioTrack")).enabled);
        // Lets layout run before line counts are read.
        advance(Duration.ofMillis(100));
        for (int button : new int[]{R.id.mute_btn, R.id.voice_btn, R.id.camera_btn, R.id.end_call, R.id.newbtn}) {
            assertEquals("a whole label at 360dp: " + text(call, button), 1, ((TextView) call.findViewById(button)).getLineCount());
        }
        call.findViewById(R.id.voice_btn).performClick();
        assertTrue(((MediaStreamTrack) field(call, "remoteAudioTrack")).enabled);
        CameraVideoCapturer camera = (CameraVideoCapturer) field(call, "videoCapturer");
        call.findViewById(R.id.camera_btn).performClick();
        // The camera switch completes asynchronously, hence the wait.
        waitFor("back camera", () -> camera.deviceName.equals("back"));

        call.findViewById(R.id.remote_gl_surface_view).performClick();
        advance(Duration.ofSeconds(1));
        // One tap on the remote video hides the overlays and a second shows them again; each tap
        // is followed by a second so any delayed hiding or showing has run.
        assertEquals(View.INVISIBLE, call.findViewById(R.id.call_fragment_container).getVisibility());
        assertEquals(View.INVISIBLE, call.findViewById(R.id.ll_profile).getVisibility());
        call.findViewById(R.id.remote_gl_surface_view).performClick();
        advance(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, call.findViewById(R.id.call_fragment_container).getVisibility());

        screen.pause().stop();
        assertEquals(1, bob.await("Status").getInt("IsPause"));
        // Cleared so the next await waits for the Status sent on resume instead of returning the
        // IsPause 1 already received.
        bob.got.clear();
        screen.restart().resume();
        assertEquals(0, bob.await("Status").getInt("IsPause"));
        // back as the user left it: camera on, microphone muted, speaker on
        assertTrue(((MediaStreamTrack) field(call, "localVideoTrack")).enabled);
        assertFalse(((MediaStreamTrack) field(call, "localAudioTrack")).enabled);
        assertTrue(((MediaStreamTrack) field(call, "remoteAudioTrack")).enabled);
        // A pause from Bob's side makes the app show the hold text.
        bob.emit("Status", "userId", "ic1", "IsPause", 1);
        waitFor("hold shown", () -> text(call, R.id.tv_status).equals(call.getString(R.string.user_hold)));

        assertEquals("Send", text(call, R.id.tv_friend_status));
        call.findViewById(R.id.tv_friend_status).performClick();
        waitFor("request sent", () -> text(call, R.id.tv_friend_status).equals("Sent"));
        // The request goes to Bob with status 0 while the label changes from Send to Sent.
        assertEquals(0, bob.await("Reqstatus").getInt("status"));

        call.findViewById(R.id.newbtn).performClick();
        AlertDialog report = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, report.getListView().getCount());
        // Clicks the second of the three report reasons; the app answers with a toast of that
        // reason.
        report.getListView().performItemClick(null, 1, 1);
        assertEquals("Pornography", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unansweredCallEndsAfter20Seconds() throws Exception {
        grant();
        HomeActivity home = signInWithGoogle("na1", "Ann");
        Peer bob = new Peer("na2", "Bob");
        befriend("na1", "na2");
        CallingActivity call = callFriend(home);
        assertEquals("Ann", bob.await("CallPing").getJSONObject("userObj").getString("Name"));
        // Nineteen seconds keep the ringing screen open and the twentieth closes it, pinning the
        // timeout to the second.
        advance(Duration.ofSeconds(19));
        assertFalse(call.isFinishing());
        advance(Duration.ofSeconds(1));
        assertTrue(call.isFinishing());
        assertEquals("na1", bob.await("hangup").getString("userId"));
    }

    @Test
    public void outgoingFriendCallRules() throws Exception {
        grant();
        HomeActivity home = signInWithGoogle("oc1", "Ann");
        Peer bob = new Peer("oc2", "Bob"), cid = new Peer("oc3", "Cid");
        befriend("oc1", "oc2");
        // Cid rings Bob first, and the CallPing wait confirms the relay has it, so Bob counts as
        // busy when the app calls.
        cid.emit("CreateCall", "s_userId", cid.id, "r_userId", bob.id, "userObj", cid.profile, "status", 1);
        bob.await("CallPing");
        // a busy friend: the app says so and ends after 5 s
        CallingActivity busy = callFriend(home);
        assertEquals(View.VISIBLE, busy.findViewById(R.id.mute_btn).getVisibility());
        waitFor("busy text", () -> text(busy, R.id.tv_status).equals(busy.getString(R.string.user_another_call)));
        advance(Duration.ofSeconds(5));
        assertTrue(busy.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(busy).getResultCode());

        // the friend takes the call: the app answers the friend's offer; before that, speaker off mutes the stream
        cid.emit("hangup", "userId", cid.id, "OtherUserId", bob.id);
        bob.await("hangup");
        bob.got.clear();
        CallingActivity call = callFriend(home);
        bob.await("CallPing");
        // Pressed while still ringing, before any remote stream exists; the check below reads the
        // music stream volume.
        call.findViewById(R.id.voice_btn).performClick();
        AudioManager audio = (AudioManager) call.getSystemService(AudioManager.class);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Here Bob, the callee, sends the offer and the app must answer with CallSetup.
        bob.emit("JoinRoom", "s_userId", "oc1", "r_userId", bob.id, "userObj", bob.profile, "IsRandom", false, "type", "offer", "sdp", SDP);
        JSONObject answer = bob.await("CallSetup");
        assertEquals("answer", answer.getString("type"));
        awaitTimer(call);
        PeerConnection pc = (PeerConnection) field(call, "peerConnection");
        waitFor("bob's candidate reaches the app", () -> pc.remoteCandidates.size() == 1);

        // the friend hangs up: the screen closes without hanging up back
        bob.got.clear();
        bob.emit("hangup", "userId", bob.id, "OtherUserId", "oc1");
        waitFor("call closes", call::isFinishing);
        assertNull(bob.last("hangup"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(call).getResultCode());
    }

    @Test
    public void refusedPermissionsAskThenEndWithoutNotifying() throws Exception {
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        grant();
        // Only storage stays granted, so the call screen requests camera and microphone together.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(both);
        HomeActivity home = signInWithGoogle("pm1", "Ann");
        CallingActivity call = openRandomCall(home).get();
        assertEquals(Arrays.asList(both), Arrays.asList(shadowOf(call).getLastRequestedPermission().requestedPermissions));
        // Delivers the refusal directly, since Robolectric does not show the system prompt.
        call.onRequestPermissionsResult(103, both, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        waitFor("refusal shown", () -> texts(call.findViewById(android.R.id.content)).contains(call.getString(R.string.unable_permission)));
        // The first refusal keeps the screen open with a message rather than ending the call.
        assertFalse(call.isFinishing());

        // asked before, no rationale: the dialog leads to the app's settings
        CallingActivity again = callAgain();
        dialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).getNextStartedActivityForResult().intent.getAction());

        // with a rationale: Cancel ends the call without notifying
        shadowOf(call.getPackageManager()).setShouldShowRequestPermissionRationale(both[1], true);
        CallingActivity last = callAgain();
        dialogButton(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(last.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(last).getResultCode());
    }

    /**
     * Presses Call on the menu kept from openRandomCall and opens the screen it starts.
     */
    CallingActivity callAgain() {
        menu.findViewById(R.id.CallBtn).performClick();
        return launch(CallingActivity.class, waitForStart("call screen"));
    }

    static void dialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idles the looper so work the click posts, such as starting settings or finishing, has
        // happened before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
