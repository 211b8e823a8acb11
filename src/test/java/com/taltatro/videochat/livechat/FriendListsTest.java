/*
 * Drives the friend-request, my-friends, history and guest screens by tapping Home buttons, while
 * seeding the backend replacement with events through post and reading its lists back through
 * names. Each job test signs in a fresh "Me" with home, creates other people and relations with
 * user and friend, then taps rows and checks both the screen's adapter (rows, name, texts) and
 * what the server now lists. The helpers open, started and nextStarted share the queue of started
 * intents: open drains it first, and started closes any dialog that has an ImgClose view before it
 * takes the next intent. Paging is driven with scroll and pull, and the rule tests decode
 * FriendUser straight from JSON.
 */
package com.taltatro.videochat.livechat;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.activity.CallingActivity;
import com.taltatro.videochat.livechat.activity.ChatActivity;
import com.taltatro.videochat.livechat.activity.HistoryActitvity;
import com.taltatro.videochat.livechat.activity.HomeActivity;
import com.taltatro.videochat.livechat.activity.LoginActivity;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;
import com.taltatro.videochat.livechat.model.friend.FriendUser;
import com.taltatro.videochat.livechat.model.ice.IceConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;


/** Friend requests, my friends and call history, from the launcher against the backend replacement. */
public class FriendListsTest extends AppTestBase {
    /**
     * Text expected on screen after an accept, a decline, or a request sent from history; each of
     * those steps waits for it.
     */
    private static final String SENT_MSG = "Friend request sent";
    /**
     * Value Bob's uploaded photo is made from; waitForColour later looks for it in his row's image
     * view on two screens.
     */
    private static final int BOB_PHOTO = 0xFF20A040;
    /**
     * Value Fra's uploaded photo is made from, checked in the first row of my friends.
     */
    private static final int FRA_PHOTO = 0xFF3060C0;

    // ---- jobs

    @Test
    public void friendRequestsPageRefreshAndAnswer() throws Exception {
        // The nanoTime suffix keeps each test's user ids distinct from those of earlier tests.
        String me = id("me");
        Activity req = open(home(me), R.id.friendReqBtn);
        waitFor("empty view", () -> visible(req, R.id.tv_no_data_txt) && !visible(req, R.id.rv_history));
        List<String> from = new ArrayList<>();
        // Seventeen requesters, Reqa to Reqq ('a' + 16 is 'q'), so one page of 15 rows plus two
        // rows left for the next page.
        for (int i = 0; i < 17; i++) from.add(user("Req" + (char) ('a' + i)));
        for (String o : from) post(ev("RequestSend", "id", o, "ReqUserId", me));
        pull(req);
        // A page holds 15 rows, so 17 pending requests show 15 until the list is scrolled to its
        // end.
        waitFor("first page", () -> rows(req) == 15 && visible(req, R.id.rv_history));
        assertFalse(visible(req, R.id.tv_no_data_txt));
        assertEquals("Reqa", name(req, 0));
        scroll(req);
        waitFor("second page", () -> rows(req) == 17);
        assertEquals("Reqq", name(req, 16));

        // Accept drops the row from the adapter at once (16 is asserted before any wait), then the
        // server lists each side as the other's friend.
        row(req, 0).findViewById(R.id.btn_accept).performClick();
        assertEquals(16, rows(req));
        waitFor("accept said", () -> shown(req).contains(SENT_MSG));
        waitFor("accepted", () -> names("GetFriend", me).equals(List.of("Reqa")));
        assertEquals(List.of("Me"), names("GetFriend", from.get(0)));
        // Five seconds of virtual time make the message go away, so the decline below is judged by
        // a message of its own.
        advance(Duration.ofSeconds(5));
        assertFalse(shown(req).contains(SENT_MSG));
        // With Reqa accepted, row 0 is Reqb; declining it leaves Reqc on top, and the server's
        // pending list falls from 17 to 15 (one accepted, one declined).
        row(req, 0).findViewById(R.id.btn_decline).performClick();
        assertEquals(15, rows(req));
        assertEquals("Reqc", name(req, 0));
        waitFor("reject said", () -> shown(req).contains(SENT_MSG));
        waitFor("rejected", () -> names("GetRequest", me).size() == 15 && !names("GetRequest", me).contains("Reqb"));
        assertEquals(List.of("Reqa"), names("GetFriend", me));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void myFriendsPageRefreshAndEmptyView() throws Exception {
        // Sixteen friends (Fra with a photo, then Frb to Frp for i = 1..15) fill one page of 15
        // and one of 1; Frq, added later, is only seen because reaching the end asks the server
        // again.
        String me = id("me");
        Activity fr = open(home(me), R.id.myfriendBtn);
        waitFor("empty view", () -> visible(fr, R.id.tv_no_data_txt) && !visible(fr, R.id.rv_history));
        uploadPhoto(friend(me, "Fra"), FRA_PHOTO);
        for (int i = 1; i < 16; i++) friend(me, "Fr" + (char) ('a' + i));
        pull(fr);
        waitFor("first page", () -> rows(fr) == 15 && visible(fr, R.id.rv_history) && !visible(fr, R.id.tv_no_data_txt));
        assertEquals("Fra", name(fr, 0));
        // The 360dp width in the test's qualifiers is what this single-line check is measured
        // against.
        assertEquals("the name on one line at 360dp", 1, ((TextView) row(fr, 0).findViewById(R.id.tv_name)).getLineCount());
        waitForColour("Fra's photo in my friends", row(fr, 0).findViewById(R.id.iv_profile), FRA_PHOTO);
        scroll(fr);
        waitFor("second page", () -> rows(fr) == 16);
        friend(me, "Frq"); // the end of the list asks again
        scroll(fr);
        waitFor("third page", () -> rows(fr) == 17);
        // Index 15 is Frp, the last friend of the first two pages, so Frq became row 16.
        assertEquals("Frp", name(fr, 15));
    }

    @Test
    public void chatWithFriendThenDeleteDropsRowAndStoredChats() throws Exception {
        String me = id("me");
        HomeActivity home = home(me);
        String fay = friend(me, "Fay");
        friend(me, "Gus");
        Activity fr = open(home, R.id.myfriendBtn);
        waitFor("friends", () -> rows(fr) == 2);

        // Chat asks for storage permission before anything opens; no activity may start until it
        // is granted.
        row(fr, 0).findViewById(R.id.btn_chat).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(fr).getLastRequestedPermission();
        assertEquals(List.of(WRITE_EXTERNAL_STORAGE), List.of(asked.requestedPermissions));
        // Drains every intent started so far and fails if any names a component, i.e. if a screen
        // opened before the grant.
        for (Intent i; (i = nextStarted()) != null; ) assertFalse("chat waits for the permission", i.getComponent() != null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // Feeding back a granted result for the same request code is what makes the friends screen
        // start the chat.
        fr.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent open = started("chat", ChatActivity.class);
        assertEquals(fay, ((UserProfile) open.getSerializableExtra(CallExtras.EXTRA_USER)).getUserId());
        ChatActivity chat = launch(ChatActivity.class, open);
        ((TextView) chat.findViewById(R.id.chat_ed)).setText("hello Fay");
        chat.findViewById(R.id.sendbtn).performClick();
        VideoDatabaseHelper store = VideoDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // Sending a message stores a chat for Fay in the local database; the delete below must
        // remove it.
        waitFor("chat stored", () -> store.hasChat(fay));
        chat.findViewById(R.id.backbtn).performClick();

        // Delete only opens a confirmation; the row count stays 2 until the positive button is
        // pressed.
        row(fr, 0).findViewById(R.id.btn_delete).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains(fr.getString(R.string.delete_friend)));
        assertEquals(2, rows(fr));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After confirming, Fay's row leaves the adapter at once, so Gus moves to row 0 before the
        // server answers.
        assertEquals("Gus", name(fr, 0));
        assertEquals(1, rows(fr));
        waitFor("deleted", () -> shown(fr).contains(fr.getString(R.string.friend_deleted)));
        // Deleting the friend also clears her stored chats, and the server drops the friendship on
        // both sides.
        assertFalse("stored chats dropped", store.hasChat(fay));
        assertEquals(List.of("Gus"), names("GetFriend", me));
        assertEquals(List.of(), names("GetFriend", fay));
    }

    @Test
    public void callFriendStartsCallWithIceFetchedOnce() throws Exception {
        String me = id("me");
        HomeActivity home = home(me);
        String cal = friend(me, "Cal");
        Activity fr = open(home, R.id.myfriendBtn);
        waitFor("friend", () -> rows(fr) == 1);
        row(fr, 0).findViewById(R.id.btn_call).performClick();
        // The first call waits for ICE servers to be fetched, so nothing has started yet; started
        // then waits for the call screen.
        assertNull("waits for the ICE servers", nextStarted());
        Intent first = started("call", CallingActivity.class);
        assertEquals(cal, first.getStringExtra(CallExtras.EXTRA_REMOTE_USER_ID));
        IceConfig ice = (IceConfig) first.getSerializableExtra(CallExtras.EXTRA_ICE_CONFIG);
        // Asks the backend for ICE servers again and compares its first entry's urls (as JSON
        // text) and credential with what the call received.
        JsonObject served = post(ev("IceServer")).getAsJsonObject("data").getAsJsonArray("iceServers").get(0).getAsJsonObject();
        assertEquals(served.get("urls").toString(), CommonUtils.toJson(ice.getIceServers().get(0).getUrls()));
        assertEquals(served.get("credential").getAsString(), ice.getIceServers().get(0).getCredential());

        // A second call starts at once and carries the very same IceConfig object (assertSame), so
        // the fetched config is kept and reused.
        row(fr, 0).findViewById(R.id.btn_call).performClick();
        Intent again = nextStarted();
        assertNotNull("second call starts at once", again);
        assertSame(ice, again.getSerializableExtra(CallExtras.EXTRA_ICE_CONFIG));
        assertEquals(cal, again.getStringExtra(CallExtras.EXTRA_REMOTE_USER_ID));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyShowsCallsAndSendsRequest() throws Exception {
        String me = id("me");
        HomeActivity home = home(me);
        Activity h = open(home, R.id.historyBtn);
        waitFor("empty history", () -> visible(h, R.id.tv_no_data_txt) && !visible(h, R.id.rv_history));

        String ann = user("Ann"), bob = user("Bob");
        uploadPhoto(bob, BOB_PHOTO);
        // Bob sends me a request, so his history row shows Pending; Ann has no relation, so hers
        // offers Send.
        post(ev("RequestSend", "id", bob, "ReqUserId", me));
        // 3725 seconds is shown as 01:02:05 (3600 + 120 + 5); 59 seconds as 00:00:59.
        recordCall(ann, me, 3725);
        recordCall(bob, me, 59);
        pull(h);
        waitFor("calls after the pull", () -> rows(h) == 2 && !((SwipeRefreshLayout) h.findViewById(R.id.swiprefesh)).isRefreshing());
        assertEquals("Bob\n00:00:59\nPending", texts(row(h, 0)));
        assertEquals("Ann\n01:02:05\nSend", texts(row(h, 1)));
        waitForColour("Bob's photo in my history", row(h, 0).findViewById(R.id.iv_profile), BOB_PHOTO);

        TextView button = row(h, 1).findViewById(R.id.btn_status);
        // The button text turns to Sent at once, before the server confirms.
        button.performClick();
        assertEquals("Sent", button.getText().toString());
        waitFor("said", () -> shown(h).contains(SENT_MSG));
        waitFor("request reached Ann", () -> names("GetRequest", ann).equals(List.of("Me")));
        // a second tap, and a tap on a user with a relation, send nothing (a request shows the progress at once)
        button.performClick();
        TextView pending = row(h, 0).findViewById(R.id.btn_status);
        pending.performClick();
        assertEquals("Pending", pending.getText().toString());
        // The first request's progress dialog has closed and neither later tap opened a new one.
        assertFalse("no request sent", ShadowDialog.getLatestDialog().isShowing());
        // the screen turns: the list it saved shows Ann's request as sent
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(h, saved);
        // The activity is rebuilt from the saved bundle; Ann's row reads Sent from the saved list
        // rather than Send.
        Activity turned = Robolectric.buildActivity(HistoryActitvity.class, h.getIntent()).setup(saved).get();
        assertEquals("Ann\n01:02:05\nSent", texts(row(turned, 1)));

        // Bob's request also reaches my request list, with the same photo.
        Activity req = open(home, R.id.friendReqBtn);
        waitFor("Bob's request", () -> rows(req) == 1);
        waitForColour("Bob's photo in my requests", row(req, 0).findViewById(R.id.iv_profile), BOB_PHOTO);
    }

    @Test
    public void guestSeesOnlySignUp() {
        LoginActivity login = openLogin();
        ((RadioButton) login.findViewById(R.id.rb_male)).setChecked(true);
        login.findViewById(R.id.tvSkip).performClick();
        Intent next = started("home", HomeActivity.class);
        // Home is only launched once the guest profile is stored in App.userProfile.
        waitFor("guest saved", () -> App.userProfile != null);
        HomeActivity home = launch(HomeActivity.class, next);
        Activity screen = null;
        // Each of the three screens shows the sign-up prompt instead of a list, so its
        // RecyclerView has no adapter.
        for (int button : new int[]{R.id.friendReqBtn, R.id.myfriendBtn, R.id.historyBtn}) {
            screen = open(home, button);
            idle();
            assertEquals(screen.getString(R.string.signup_needed) + "\n" + screen.getString(R.string.sign_up),
                    texts((View) screen.findViewById(R.id.ll_signup).getParent()));
            assertNull(((RecyclerView) screen.findViewById(R.id.rv_history)).getAdapter());
        }
        // The sign-up link on the last of those screens leads back to LoginActivity.
        screen.findViewById(R.id.tv_signup).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    // ---- rules

    @Test
    public void relationCodesGiveTheirTexts() {
        // Codes 0 to 4 map to the texts in order; -1, no relation, gives Send.
        String[] text = {"Pending", "Rejected", "Sent", "rejectedByUser", "Friend", "Send"};
        int[] code = {0, 1, 2, 3, 4, -1};
        for (int i = 0; i < code.length; i++) {
            assertEquals(text[i], CommonUtils.fromJson("{\"ReqStatus\":" + code[i] + "}", FriendUser.class).getStatusText());
        }
    }

    @Test
    public void pagingContinuesAfterShownRowsAndRefreshReplaces() throws Exception {
        String me = id("me");
        HomeActivity home = home(me);
        // Sixteen requests, Pga to Pgp, arrive before the screen opens, so its first load already
        // holds 15.
        for (int i = 0; i < 16; i++) post(ev("RequestSend", "id", user("Pg" + (char) ('a' + i)), "ReqUserId", me));
        Activity req = open(home, R.id.friendReqBtn);
        waitFor("first page", () -> rows(req) == 15);
        // After accepting Pga, 14 rows are shown while the server still has 15 pending; the next
        // page must start after the 14 shown rows, or Pgp would be skipped or a row repeated.
        row(req, 0).findViewById(R.id.btn_accept).performClick();
        waitFor("accepted", () -> names("GetFriend", me).size() == 1);
        scroll(req);
        waitFor("rest", () -> rows(req) == 15);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 15; i++) shown.add(name(req, i));
        assertEquals("no row skipped or repeated", names("GetRequest", me), shown);

        // Scrolling past the end once more adds nothing and keeps the empty view hidden.
        scroll(req);
        idle();
        assertEquals(15, rows(req));
        assertFalse(visible(req, R.id.tv_no_data_txt));
        // A pull reloads from the first page and replaces the list instead of appending: still 15
        // rows, starting with Pgb.
        pull(req);
        waitFor("refreshed", () -> !((SwipeRefreshLayout) req.findViewById(R.id.swiprefesh)).isRefreshing());
        assertEquals("first page replaces the list", 15, rows(req));
        assertEquals("Pgb", name(req, 0));
    }

    // ---- helpers

    private static String id(String prefix) {
        return prefix + System.nanoTime();
    }

    /**
     * kv alternates key and value; Number values become JSON numbers and any other value is cast
     * to String, so an odd count or a value of another type throws.
     */
    private static JsonObject ev(String name, Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("eventName", name);
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Number) o.addProperty((String) kv[i], (Number) kv[i + 1]);
            else o.addProperty((String) kv[i], (String) kv[i + 1]);
        }
        return o;
    }

    /** Another person signs in with Google in their own app (no photo). */
    private static String user(String name) throws IOException {
        String id = id("u");
        // Registers the person with a fixed gender, sign-in type and token; the returned id is
        // what the other helpers pass as id or ReqUserId.
        post(ev("UserRegistered", "userId", id, "Name", name, "Gender", 1, "type", 2, "token", "t"));
        return id;
    }

    /** I send a request from my history; the other accepts it in their app. */
    private static String friend(String me, String name) throws IOException {
        // Request from me, then acceptance by the other, makes each the other's friend on the
        // server.
        String other = user(name);
        post(ev("RequestSend", "id", me, "ReqUserId", other));
        post(ev("RequestAccept", "id", other, "ReqUserId", me));
        return other;
    }

    /** The names in a list event's first 100 rows of user. */
    private static List<String> names(String event, String user) {
        List<String> out = new ArrayList<>();
        try {
            // Reads up to 100 rows from skip 0 and keeps the Name of each; an IOException becomes
            // an AssertionError.
            for (JsonElement e : post(ev(event, "id", user, "skip", 0, "limit", 100)).getAsJsonArray("data")) {
                out.add(e.getAsJsonObject().get("Name").getAsString());
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** Taps a Home button; a house interstitial on the way (AdsConfig's chain) is closed. */
    private static Activity open(HomeActivity home, int button) {
        while (nextStarted() != null) ;
        // The loop above drained older intents, so started only sees what this tap starts.
        home.findViewById(button).performClick();
        Intent i = started("screen of the button", null);
        try {
            // Launches whatever activity class the started intent names.
            return launch(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app starts (of that class, if given). */
    private static Intent started(String what, Class<?> type) {
        // One-element array so the lambda can hand the intent back out.
        Intent[] next = new Intent[1];
        waitFor(what, () -> {
            Dialog ad = ShadowDialog.getLatestDialog();
            // Each poll closes a showing dialog that has an ImgClose view, so an interstitial on
            // the way cannot block the screen.
            if (ad != null && ad.isShowing() && ad.findViewById(R.id.ImgClose) != null) ad.findViewById(R.id.ImgClose).performClick();
            next[0] = nextStarted();
            // Intents without a component, or of another class when a type is given, are consumed
            // and dropped.
            return next[0] != null && next[0].getComponent() != null
                    && (type == null || type.getName().equals(next[0].getComponent().getClassName()));
        });
        return next[0];
    }

    private static HomeActivity home(String me) {
        // "Me" is the name the server lists show for this user, as the names checks expect.
        return signInWithGoogle(me, "Me");
    }

    private static void idle() {
        // Half a second of virtual time, enough for a scroll or tap to be laid out.
        advance(Duration.ofMillis(500));
    }

    private static boolean visible(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String shown(Activity a) {
        // All text under the content view, used to find messages on screen.
        return texts(a.findViewById(android.R.id.content));
    }

    private static int rows(Activity a) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(R.id.rv_history)).getAdapter();
        // Zero when no adapter is set, as on the guest screens.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** Brings row i on screen and returns its view. */
    private static View row(Activity a, int i) {
        // Scrolls to the position and idles so its view holder is laid out before it is looked up.
        RecyclerView list = a.findViewById(R.id.rv_history);
        list.scrollToPosition(i);
        idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String name(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.tv_name)).getText().toString();
    }

    /** The finger scrolls the list down to its end. */
    private static void scroll(Activity a) {
        ((RecyclerView) a.findViewById(R.id.rv_history)).scrollBy(0, 100000);
    }

    /** The finger pulls the list down from its top. */
    private static void pull(Activity a) throws ReflectiveOperationException {
        // A fake drag from y 10 down to 1000 in 40-pixel steps, 25 moves over one second, then
        // lift.
        SwipeRefreshLayout swipe = a.findViewById(R.id.swiprefesh);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 1000; y += 40) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 1000, 0));
        assertTrue("the pull starts a refresh", swipe.isRefreshing());
        // The widget calls its listener when its spinner animation ends; Robolectric runs no frames for it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
