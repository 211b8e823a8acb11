/*
 * Runs the chat screens end to end under Robolectric: Ann signs in through the app, while the test
 * plays Bob on his own socket, emitting "ChatServer" events and collecting every "VideoClient"
 * event into one shared list. Each test that talks to Ann first calls start, which sets bob and
 * ann and waits until Bob sees her online. The helpers then wait on that list for Ann's replies,
 * open the list and chat screens, and read rows, tick icons and notifications. The last test
 * checks the message store directly, without Bob; closeBob disconnects the socket after each test
 * that made one.
 */
package com.taltatro.videochat.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.activity.ChatActivity;
import com.taltatro.videochat.livechat.activity.ChatListActivity;
import com.taltatro.videochat.livechat.activity.HomeActivity;
import com.taltatro.videochat.livechat.ads.promo.InterstitialDialog;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;
import com.taltatro.videochat.livechat.model.history.ChatHistoryItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import io.socket.client.Socket;

public class ChatTest extends AppTestBase {
    private static final String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Bob's profile as a JSON string, sent as "userObj" with each of his messages; the store test
     * also derives Carl's profile from it by replacing the name.
     */
    private static final String BOB = "{\"userId\":\"bob\",\"Name\":\"Bob\",\"Profile\":\"bob.png\",\"Gender\":0,\"type\":2}";
    /**
     * One ARGB colour is used twice: it is the photo uploaded for Bob, and the colour his list row
     * must show.
     */
    private static final int BOB_PHOTO = 0xFF20A040;
    /**
     * The socket listener adds events on its own thread while the test thread iterates in find;
     * copy-on-write lets that iteration run over a snapshot without
     * ConcurrentModificationException. The list is never cleared, so it holds every event of the
     * test.
     */
    private final List<JSONObject> got = new CopyOnWriteArrayList<>();
    private Socket bob;
    private String ann;
    /**
     * Counts Bob's messages; say turns it into unique ids and timestamps.
     */
    private int sent;

    @After
    public void closeBob() {
        // The store test never calls start, so bob stays null there and there is nothing to
        // disconnect.
        if (bob != null) bob.disconnect();
    }

    /** Ann signs in from the launcher; Bob (the test) connects his own socket; both are online. */
    private HomeActivity start(boolean storage) {
        // Every test passes true here, so the permission is granted before sign-in. The permission
        // test takes it away later.
        if (storage) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        HomeActivity home = signInWithGoogle("ann-1", "Ann");
        // Ann's id is read back from the app's profile instead of assuming the id passed to
        // sign-in.
        ann = App.getUserProfile(home).getUserId();
        bob = otherApp();
        // The listener is registered before connect so that no event sent on connection is missed.
        bob.on("VideoClient", a -> got.add((JSONObject) a[0]));
        bob.connect();
        bob.emit("ChatServer", ev("eventName", "UserStatus", "userId", "bob", "status", 0));
        // IsOnline is sent again on every check, because a reply only counts once it carries
        // OtherUserId ann with status 1; an earlier offline answer just lets the wait go on.
        waitFor("ann online", () -> {
            bob.emit("ChatServer", ev("eventName", "IsOnline", "userId", ann));
            return find(m -> m.optString("OtherUserId").equals(ann) && m.optInt("status") == 1) != null;
        });
        return home;
    }

    /**
     * Builds an event from alternating keys and values, which may be nested JSONObjects. Keys must
     * be Strings. A non-String key or an odd count (ArrayIndexOutOfBoundsException) is caught and
     * turned into an AssertionError, so the test fails at the call.
     */
    private static JSONObject ev(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return o;
    }

    /**
     * Returns the first match in arrival order, or null when nothing matches yet.
     */
    private JSONObject find(Predicate<JSONObject> p) {
        for (JSONObject m : got) if (p.test(m)) return m;
        return null;
    }

    /** The data of the first event Bob got with this name whose data matches. */
    private JSONObject await(String name, Predicate<JSONObject> data) {
        // Events without a "data" object never match. Because got is never cleared, an event from
        // earlier in the test satisfies this at once, so callers pin a unique id or text.
        Predicate<JSONObject> p = m -> m.optString("eventName").equals(name) && m.optJSONObject("data") != null && data.test(m.optJSONObject("data"));
        waitFor(name, () -> find(p) != null);
        // Searching again is sound because the list only grows, so the first match found above is
        // still the first.
        return find(p).optJSONObject("data");
    }

    /** Bob sends a text to Ann as the app does; returns its id. */
    private String say(String text) {
        return say(text, null);
    }

    private String say(String text, String time) {
        // The pre-increment makes ids run "b-1", "b-2" and so on. Default timestamps for sent=1
        // and sent=24 are "2024-05-01 10:10:11" and "2024-05-01 10:10:34". No test sends more than
        // 27 messages, so within these tests the stamps grow in sending order, both as text and as
        // times.
        String id = "b-" + ++sent;
        // Type 0 is a text message; the picture test looks for type 1. tickType -1 is the value a
        // new message carries.
        bob.emit("ChatServer", ev("eventName", "Chatting", "userObj", BOB, "data", ev("userId", "bob",
                "OtherUserId", ann, "uniqueID", id, "text", text, "type", 0, "tickType", -1, "IsOnline", 1,
                "timestamp", time != null ? time : "2024-05-01 10:" + (10 + sent / 60) + ":" + (10 + sent % 50))));
        return id;
    }

    /**
     * Bob acknowledges Ann's message id. The tests use type 2 for the delivered tick and type 3
     * for the read tick.
     */
    private void tick(String id, int type) {
        bob.emit("ChatServer", ev("eventName", "TickUpdate", "userId", "bob", "OtherUserId", ann, "uniqueID", id, "tickType", type));
    }

    /** Waits until Bob gets Ann's TickUpdate of the given type for message id. */
    private void acked(String id, int type) {
        // Waits for Ann's acknowledgement of one of Bob's messages; type 2 and type 3 are the
        // values awaited.
        await("TickUpdate", d -> d.optString("uniqueID").equals(id) && d.optInt("tickType") == type);
    }

    /** Home's chat button: the house interstitial shows first, closing it opens the list. */
    private static ActivityController<ChatListActivity> openList(HomeActivity home) {
        while (nextStarted() != null) ;
        // The loop above empties the queue of earlier activity starts, so the start awaited below
        // is the one this click causes.
        home.findViewById(R.id.chatBtn).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        // The ad is closed only when the latest dialog is a showing interstitial; otherwise the
        // list is expected to open directly.
        if (ad instanceof InterstitialDialog && ad.isShowing()) ad.findViewById(R.id.ImgClose).performClick();
        // The list is built from the intent the app started, and setup runs create, start and
        // resume.
        return Robolectric.buildActivity(ChatListActivity.class, waitForStart("chat list")).setup();
    }

    private static RecyclerView list(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Lays the list out at once (as the next frame would) and returns the row at pos. */
    private static View row(RecyclerView rv, int pos) {
        // The scroll only takes effect at the next layout. Measuring and laying out at the current
        // exact size binds the row now. Without this, findViewHolderForAdapterPosition returns
        // null for an off-screen row and the call fails.
        rv.scrollToPosition(pos);
        rv.measure(View.MeasureSpec.makeMeasureSpec(rv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rv.getHeight(), View.MeasureSpec.EXACTLY));
        rv.layout(rv.getLeft(), rv.getTop(), rv.getRight(), rv.getBottom());
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    private static int count(RecyclerView rv) {
        // Returns -1 when no adapter is set, so a wait for a count can't pass before the list is
        // set up.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static int tickOf(View row) {
        // A tick is identified by the drawable resource it was created from, compared against the
        // R.drawable.message_* constants.
        return shadowOf(((ImageView) row.findViewById(R.id.iv_tick_view)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the first chat of the list; returns the chat screen it opens (for a result, 107). */
    private static ActivityController<ChatActivity> openChat(ChatListActivity list) {
        waitFor("a chat row", () -> list(list, R.id.rv_history).getChildCount() > 0);
        // Clicks the first child view, which is the top row shown.
        list(list, R.id.rv_history).getChildAt(0).performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // The list starts the chat for a result with code 107, so the list can refresh when the
        // chat closes.
        assertEquals(107, open.requestCode);
        return Robolectric.buildActivity(ChatActivity.class, open.intent).setup();
    }

    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_ed)).setText(text);
    }

    private static boolean says(Activity a, int text) {
        // Matches the string resource anywhere in the text of the whole content view, dialogs
        // excluded.
        return texts(a.findViewById(android.R.id.content)).contains(a.getString(text));
    }

    private static Notification notification() {
        List<Notification> all = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Only the first notification is read; null when none has been posted.
        return all.isEmpty() ? null : all.get(0);
    }

    private static String textOf(Notification n) {
        // A notification without text yields the string "null" here, not null.
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chatListShowsUnreadCountsOpensChatsAndRefreshes() throws Exception {
        HomeActivity home = start(true);
        // Bob is registered as a user (type "2" as a string) before his photo is uploaded.
        post(json("eventName", "UserRegistered", "userId", "bob", "Name", "Bob", "type", "2"));
        uploadPhoto("bob", BOB_PHOTO);
        say("one");
        // "Bob\ntwo\n2" below is the name, the last message and an unread count of 2, one for each
        // message sent.
        acked(say("two"), 2);
        ActivityController<ChatListActivity> lc = openList(home);
        ChatListActivity list = lc.get();
        RecyclerView rv = list(list, R.id.rv_history);
        waitFor("Bob's row", () -> rv.getChildCount() == 1);
        assertEquals("Bob\ntwo\n2", texts(rv.getChildAt(0)));
        waitForColour("Bob's photo", rv.getChildAt(0).findViewById(R.id.ri_profile_icon), BOB_PHOTO);

        ActivityController<ChatActivity> chat = openChat(list);
        assertEquals("bob", ((UserProfile) chat.getIntent().getSerializableExtra(CallExtras.EXTRA_USER)).getUserId());
        // The row is laid out again so its unread bar shows the state after the tap.
        assertFalse("tapping clears the count", row(rv, 0).findViewById(R.id.tv_orange_bar).isShown());
        type(chat.get(), "three");
        chat.get().findViewById(R.id.sendbtn).performClick();
        // Ann's sent message comes back to Bob as a Chatting event, which gives its id.
        String three = await("Chatting", d -> d.optString("text").equals("three")).getString("uniqueID");
        chat.get().findViewById(R.id.backbtn).performClick();
        chat.pause().stop().destroy();
        // Passing the chat's own intent lets the shadow match it to request code 107 and deliver
        // the result that triggers the refresh.
        shadowOf(list).receiveResult(chat.getIntent(), Activity.RESULT_CANCELED, null);
        // After the refresh the row shows Ann's own last message and no unread line.
        waitFor("the list refreshed", () -> rv.getChildCount() == 1 && texts(rv.getChildAt(0)).equals("Bob\nthree"));

        // Bob, a friend, removes Ann: his chat leaves the store, and its row says so
        post(json("eventName", "UserRegistered", "userId", "bob", "Name", "Bob", "type", "2"));
        // A request, an accept and a delete make Bob a friend who then removes Ann.
        post(json("eventName", "RequestSend", "id", "bob", "ReqUserId", ann));
        post(json("eventName", "RequestAccept", "id", ann, "ReqUserId", "bob"));
        post(json("eventName", "DeleteFriend", "id", "bob", "ReqUserId", ann));
        // Bob's read tick makes Ann emit UpdateReceiverTick. Awaiting it gives one more round trip
        // through the app after the posts above.
        tick(three, 3);
        await("UpdateReceiverTick", d -> d.optString("uniqueID").equals(three));
        while (nextStarted() != null) ;
        // As at 134, the loop above empties the start queue first, so the assertNull below sees
        // only what this click starts.
        rv.getChildAt(0).performClick();
        waitFor("unknown user", () -> says(list, R.string.user_db_not_error));
        assertNull("no chat opens", nextStarted());
    }

    /**
     * Unlike ev, every value is a string property of a Gson object.
     */
    private static JsonObject json(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    @Test
    public void chatListWithoutStorageRunsThePermissionFlow() {
        HomeActivity home = start(true);
        acked(say("hi"), 2);
        ActivityController<ChatListActivity> lc = openList(home);
        waitFor("Bob's row", () -> list(lc.get(), R.id.rv_history).getChildCount() == 1);
        // Storage is taken away; the screen comes back with the rows it saved, before it reloads
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // Pausing the AsyncTask executor keeps the reload from running, so the recreated screen
        // shows only the rows it saved.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
        ChatListActivity list = lc.recreate().get();
        View bobRow = row(list(list, R.id.rv_history), 0);

        bobRow.performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        // 103 is the storage request code, both when asking and when handling the answer.
        assertEquals(103, asked.requestCode);
        assertEquals(STORAGE, asked.requestedPermissions[0]);
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // With rationale true, a denial shows the explanation dialog, and its positive button asks
        // again.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        list.onRequestPermissionsResult(103, asked.requestedPermissions, denied);
        AlertDialog why = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(why.getWindow().getDecorView()).contains(list.getString(R.string.file_permission)));
        why.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request is compared by reference, so only a new request ends the wait.
        waitFor("asked again", () -> shadowOf(list).getLastRequestedPermission() != asked);

        // With rationale false, a denial counts as final and the screen shows the "unable"
        // message.
        shadowOf(list.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        list.onRequestPermissionsResult(103, asked.requestedPermissions, denied);
        waitFor("denied for good", () -> says(list, R.string.unable_permission));
        // Tapping the row again now brings up a dialog; its positive button (clicked on the next
        // line) opens the app's settings page with code 102.
        bobRow.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult[] open = new ShadowActivity.IntentForResult[1];
        waitFor("settings", () -> (open[0] = shadowOf(list).getNextStartedActivityForResult()) != null);
        ShadowActivity.IntentForResult settings = open[0];
        assertEquals(102, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + list.getPackageName(), settings.intent.getDataString());

        // Granting the permission before returning from settings makes the list open Bob's chat
        // directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(list).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("bob", ((UserProfile) chat.getSerializableExtra(CallExtras.EXTRA_USER)).getUserId());
    }

    @Test
    public void chatScreenPagesHistorySendsWithTicksAndShowsTheOtherSide() throws Exception {
        HomeActivity home = start(true);
        // m0 to m24 make 25 messages. The first page holds the newest 20, m5 to m24.
        for (int i = 0; i < 24; i++) say("m" + i);
        acked(say("m24"), 2);
        ActivityController<ChatActivity> c = openChat(openList(home).get());
        ChatActivity chat = c.get();
        RecyclerView rv = list(chat, R.id.rv_chat);
        waitFor("first page", () -> count(rv) == 20);
        assertEquals("m5", texts(row(rv, 0).findViewById(R.id.tv_chat_txt)));
        assertEquals("m24", texts(row(rv, 19).findViewById(R.id.tv_chat_txt)));
        waitFor("Bob online", () -> chat.findViewById(R.id.tv_online_txt).isShown());
        waitFor("older page on scrolling up", () -> {
            // Scrolling up repeatedly until the older five arrive gives 25 rows, with m0 on top.
            rv.scrollBy(0, -300);
            return count(rv) == 25;
        });
        assertEquals("m0", texts(row(rv, 0).findViewById(R.id.tv_chat_txt)));

        View send = chat.findViewById(R.id.sendbtn);
        type(chat, "   ");
        // Text that is only blank keeps the send button disabled.
        assertFalse(send.isEnabled());
        Thread.sleep(1000); // the screen has been open a while
        // Timestamps in this format compare as strings in time order, so "now" is a lower bound
        // for the send time.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        type(chat, "hello");
        send.performClick();
        // The new message is row 25, after the 25 history rows. It is unsent until the server
        // receipt comes.
        assertEquals(R.drawable.message_unsent, tickOf(row(rv, 25)));
        JSONObject hello = await("Chatting", d -> d.optString("text").equals("hello") && d.optString("userId").equals(ann));
        assertTrue("stamped when sent", hello.getString("timestamp").compareTo(now) >= 0);
        String id = hello.optString("uniqueID");
        waitFor("server tick", () -> tickOf(row(rv, 25)) == R.drawable.message_got_receipt_from_server);
        tick(id, 2);
        waitFor("delivered tick", () -> tickOf(row(rv, 25)) == R.drawable.message_got_receipt_from_target);
        tick(id, 3);
        waitFor("read tick", () -> tickOf(row(rv, 25)) == R.drawable.message_got_read_receipt_from_target);
        // The typing event's name is the string resource itself.
        await(chat.getString(R.string.user_typing), d -> d.optString("userId").equals(ann) && d.optInt("is_typing") == 1);

        bob.emit("ChatServer", ev("eventName", chat.getString(R.string.user_typing), "data",
                ev("userId", "bob", "OtherUserId", ann, "is_typing", 1)));
        waitFor("Bob typing", () -> chat.findViewById(R.id.tv_typing_txt).isShown());
        String hi = say("hi Ann");
        // 25 history rows, "hello", then Bob's message make 27.
        waitFor("Bob's message", () -> count(rv) == 27 && texts(row(rv, 26)).contains("hi Ann"));
        acked(hi, 3);
        say("no time", "2024-05-01T10:30:00Z"); // a time the app can't read shows without one
        waitFor("the message", () -> count(rv) == 28 && texts(row(rv, 27)).equals("no time"));
    }

    @Test
    public void chatScreenSendsSmallPicturesOnly() throws Exception {
        HomeActivity home = start(true);
        acked(say("send a picture"), 2);
        ChatActivity chat = openChat(openList(home).get()).get();
        RecyclerView rv = list(chat, R.id.rv_chat);
        waitFor("history", () -> count(rv) == 1);
        // The 10240-byte file comes first and must be refused; the 8192-byte file must be sent.
        for (int size : new int[]{10240, 8192}) {
            File picture = new File(chat.getCacheDir(), size + ".png");
            byte[] png = new byte[size]; // a PNG signature, then the picture's (random) data
            // Seeding with the size makes each file's bytes the same on every run.
            new java.util.Random(size).nextBytes(png);
            System.arraycopy(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, 0, png, 0, 4);
            Files.write(picture.toPath(), png);
            chat.findViewById(R.id.camerabtn).performClick();
            ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        }
        waitFor("too large", () -> says(chat, R.string.file_size_error));
        // Type 1 marks the picture message; its text ends with the file name.
        JSONObject sent = await("Chatting", d -> d.optInt("type") == 1);
        assertTrue(sent.getString("text").endsWith("8192.png"));
        // Only the accepted picture joins the one text row.
        assertEquals(2, count(rv));
        assertEquals(chat.getString(R.string.chat_picture), texts(row(rv, 1).findViewById(R.id.tv_chat_txt)));
    }

    @Test
    public void messagesWhileAwayNotifyAreAckedAndStored() {
        HomeActivity home = start(true);
        acked(say("hey"), 2);
        // Bob's first message, sent while Ann is on the home screen, posts a notification titled
        // with his name.
        Notification n = notification();
        assertEquals("Bob", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("hey", textOf(n));
        ActivityController<ChatListActivity> lc = openList(home);
        ActivityController<ChatActivity> c = openChat(lc.get());
        RecyclerView rv = list(c.get(), R.id.rv_chat);
        waitFor("history", () -> count(rv) == 1);
        // Pausing the chat screen makes Bob's next messages notify instead of being read.
        c.pause();
        String there = say("there?");
        acked(say("still there?"), 2);
        waitFor("notified while paused", () -> "still there?".equals(textOf(notification())));
        assertEquals("Bob's chat unread", 1, notification().number);
        c.resume();
        // Resuming marks the first paused message as read.
        acked(there, 3);
        type(c.get(), "yo");
        c.get().findViewById(R.id.sendbtn).performClick();
        String yo = await("Chatting", d -> d.optString("text").equals("yo")).optString("uniqueID");
        c.get().findViewById(R.id.backbtn).performClick();
        c.pause().stop().destroy();

        // on the list screen: Bob reads "yo" and writes again
        tick(yo, 3);
        // As the comment above says, Bob first sends the read tick for "yo" on the line above,
        // then writes again.
        acked(say("later"), 2);
        waitFor("notified on another screen", () -> "later".equals(textOf(notification())));
        // The notification's content intent is replayed to open the chat from the store.
        Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
        ChatActivity opened = Robolectric.buildActivity(ChatActivity.class, tap).setup().get();
        RecyclerView all = list(opened, R.id.rv_chat);
        // The store holds all five messages: hey, there?, still there?, yo and later. Row 3 is
        // "yo" with its read tick.
        waitFor("the stored chat", () -> count(all) == 5);
        assertEquals("later", texts(row(all, 4).findViewById(R.id.tv_chat_txt)));
        assertEquals(R.drawable.message_got_read_receipt_from_target, tickOf(row(all, 3)));
    }

    /** Rules of the store the screens rest on: a known id is kept once, ticks only rise, one user's chats go alone. */
    @Test
    public void storeKeepsIdsOnceRaisesTicksOnlyAndDeletesOneUser() throws Exception {
        // Uses the store singleton directly, with no screens and no socket.
        VideoDatabaseHelper db = VideoDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        String carl = BOB.replace("bob", "carl").replace("Bob", "Carl");
        db.saveMessage(message("bob", "b0", "bob", BOB), 2);
        db.saveMessage(message("carl", "c0", "carl", carl), 3);
        db.saveMessage(message("me", "c1", "carl", carl), -1);
        // Saving b0 a second time must not add a message.
        db.saveMessage(message("bob", "b0", "bob", BOB), 2);
        List<ChatHistoryItem> chats = db.getChatList();
        // Carl is listed first with his latest message, c1. Bob keeps a single entry for b0.
        assertEquals("Carl c1 0 | Bob b0 1", chats.get(0).getSender().getName() + " " + chats.get(0).getContent() + " "
                + chats.get(0).getTickState() + " | " + chats.get(1).getSender().getName() + " " + chats.get(1).getContent() + " " + chats.get(1).getTickState());

        db.updateVideoTickType(ev("uniqueID", "c1", "tickType", 2));
        // Lowering to 1 after 2 must leave the tick at 2.
        db.updateVideoTickType(ev("uniqueID", "c1", "tickType", 1));
        int[] tick = new int[1];
        // The callback keeps c1's tick and leaves the value as it was for other messages.
        db.loadVideoMessages((m, pending, payload, next, local) -> tick[0] = m.getUniqueId().equals("c1") ? m.getTickType() : tick[0], "carl", null);
        assertEquals(2, tick[0]);

        db.deleteUser("carl");
        assertFalse(db.hasChat("carl"));
        assertTrue(db.hasChat("bob"));
    }

    private static JSONObject message(String from, String id, String other, String profile) {
        // The id doubles as the text, and every message carries the same timestamp.
        return ev("userObj", profile, "data", ev("userId", from, "uniqueID", id, "text", id, "type", 0, "timestamp", "2024-05-01 10:00:00"));
    }
}
