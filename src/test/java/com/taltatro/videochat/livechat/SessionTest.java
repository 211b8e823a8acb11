/*
 * Robolectric tests that walk the app from the launcher through Splash routing, the Login screen,
 * Google and Facebook sign-in, Home and Profile. They check each result in three places: the
 * screen that starts next, the profile saved at serlization/UserProfile.ser together with
 * App.userProfile, and what the backend returns for a ValidUser event. Between phases the tests
 * call clearAppState and then expect the saved file alone to decide where the next launch goes.
 * The started helper waits for the next screen and passes over permission-request intents. The
 * open helper launches whatever activity an intent names, so a test can follow a screen the app
 * started.
 */
package com.taltatro.videochat.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.activity.ChatListActivity;
import com.taltatro.videochat.livechat.ads.promo.InterstitialDialog;
import com.taltatro.videochat.livechat.activity.FriendRquestActivity;
import com.taltatro.videochat.livechat.activity.HistoryActitvity;
import com.taltatro.videochat.livechat.activity.HomeActivity;
import com.taltatro.videochat.livechat.activity.LoginActivity;
import com.taltatro.videochat.livechat.activity.MyFriendActivity;
import com.taltatro.videochat.livechat.activity.PravacyPolicy;
import com.taltatro.videochat.livechat.activity.ProfileActivity;
import com.taltatro.videochat.livechat.activity.SplashActivity;
import com.taltatro.videochat.livechat.activity.VideoCallActivity;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/** The session, Splash routing, Login, sign-in, Home and Profile, from the launcher. */
public class SessionTest extends AppTestBase {
    /**
     * Bytes decoded once from the base64 constant; the profile test writes them to the cache and
     * hands that file back as the picked gallery photo.
     */
    private static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAFklEQVR4nGP8z8DAwMDAxMDAwMDAAAANHQEDasKb6QAAAABJRU5ErkJggg==");
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The test reads the saved session from this path; it must exist after sign-in or skip and be
     * gone after logout or sign-up.
     */
    private File sessionFile() {
        return new File(app.getFilesDir(), "serlization/UserProfile.ser");
    }

    /**
     * Returns all text shown in the activity's window, so a test can wait for a message to appear
     * wherever the app puts it.
     */
    private static String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Loads the class named by the intent's component and launches it with that same intent, so
     * any extras reach the activity; the unchecked cast means the caller's T must match that
     * class.
     */
    private static <T extends Activity> T open(Intent i) throws Exception {
        @SuppressWarnings("unchecked") Class<T> type = (Class<T>) Class.forName(i.getComponent().getClassName());
        return launch(type, i);
    }

    /** The next screen the app starts (permission requests aside). */
    private static Intent started(String what) {
        // A one-element array lets the lambda hand the intent it found back out of waitFor.
        Intent[] next = new Intent[1];
        // Intents with the permission-request action are passed over, so the result is the next
        // real screen rather than the permission prompt the app may start first.
        waitFor(what, () -> (next[0] = nextStarted()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    /**
     * Compares class names and labels any failure with what, so a failed route names the step that
     * broke.
     */
    private static void assertStarts(Class<?> screen, String what) {
        assertEquals(what, screen.getName(), started(what).getComponent().getClassName());
    }

    /**
     * Posts a ValidUser event straight to the backend; tests read the data object of the reply to
     * see what the backend has stored for that user.
     */
    private static JsonObject validUser(String id) throws Exception {
        JsonObject e = new JsonObject();
        e.addProperty("eventName", "ValidUser");
        e.addProperty("userId", id);
        return post(e);
    }

    /** Job 1 and the session file: a signed-in user restarts the app; Splash validates the saved session and opens Home. */
    @Test
    public void splashValidatesTheSavedSessionAfterRestart() throws Exception {
        signInWithGoogle("g-restart", "Gina");
        // Waits for both the file and the in-memory profile, so the clearAppState call below
        // leaves only the file to restore from.
        waitFor("session saved", () -> sessionFile().exists() && App.userProfile != null);
        clearAppState();
        openSplash();
        assertStarts(HomeActivity.class, "splash to home");
        // The user id can only come from the file written before the restart, which proves Splash
        // reloaded it.
        assertEquals("g-restart", App.userProfile.getUserId());

        clearAppState();
        // The splash is left and resumed before its ad and session check can answer; routing to
        // Home must still happen once it comes back.
        Robolectric.buildActivity(SplashActivity.class).create().start().resume().pause().stop().restart().resume(); // left and back before the ad and the check answer
        assertStarts(HomeActivity.class, "home after leaving splash");
    }

    /** A saved session the backend doesn't know goes to Login, once, also when the splash ad is shown and closed. */
    @Test
    public void splashSendsAnUnknownUserToLogin() throws Exception {
        // A profile whose id the backend never registered; account type 2 is the type a Google
        // sign-in registers, as the sign-in test checks.
        UserProfile stale = new UserProfile();
        stale.setUserId("nobody-known");
        stale.setAccountType(2);
        CommonUtils.saveSerialized(app, stale);
        openSplash();
        assertStarts(LoginActivity.class, "splash to login");

        clearAppState();
        // With fill set, the test waits for InterstitialAd.shown to be set, then closes that ad
        // while the splash is stopped and only afterwards resumes the splash.
        InterstitialAd.fill = true;
        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            waitFor("splash ad shown", () -> InterstitialAd.shown != null);
            splash.pause().stop();
            InterstitialAd.shown.onAdClosed();
            splash.restart().resume();
        } finally {
            InterstitialAd.fill = false;
            InterstitialAd.shown = null;
        }
        assertStarts(LoginActivity.class, "login after the ad");
        // Closing the ad and resuming must not start Login a second time.
        assertNull("login started once", nextStarted());
    }

    /** Job 2: the policy dialog, the refused key, skip's rules, the guest profile; Splash then opens Home after 2 s. */
    @Test
    public void loginPolicySkipAndGuestRoute() throws Exception {
        openSplash();
        LoginActivity login = open(started("splash to login"));
        // The latest dialog at this point is the policy dialog; its WebView content is loaded as
        // data, and the test only checks that it holds markup.
        WebView policy = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(policy).getLastLoadDataWithBaseURL().data.contains("<"));
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        // Accepting stores the flag in the permissionStatus preferences.
        assertTrue(app.getSharedPreferences("permissionStatus", 0).getBoolean(CallExtras.PRIVACY_POLICY_ACCEPTED, false));
        // The backend answers CheckKey with status 403, so the login_failed text is expected on
        // screen.
        waitFor("refused key shown", () -> shown(login).contains(app.getString(R.string.login_failed)));

        login.findViewById(R.id.tvSkip).performClick();
        assertEquals("Please Accept Privacy Policy", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.check_accept).performClick();
        // Clearing the toasts first means the next assertion sees a toast shown by this second
        // click, not the earlier one.
        ShadowToast.reset();
        login.findViewById(R.id.tvSkip).performClick();
        assertEquals("Please Accept Privacy Policy", ShadowToast.getTextOfLatestToast());
        // While either checkbox is unchecked, skip starts no screen.
        assertNull(nextStarted());
        login.findViewById(R.id.check_read_accept).performClick();
        login.findViewById(R.id.rb_female).performClick();
        login.findViewById(R.id.tvSkip).performClick();
        assertStarts(HomeActivity.class, "home after skip");
        waitFor("guest saved", sessionFile()::exists);
        // Drops the in-memory profile so getUserProfile has to read the guest back from the file.
        clearAppState();
        UserProfile guest = App.getUserProfile(app);
        // A guest has a negative account type, and picking rb_female gives gender 1.
        assertTrue(guest.getAccountType() < 0);
        assertEquals(1, guest.getGender());

        clearAppState();
        // The clock is read before launch so the delay before Home can be measured.
        long launched = SystemClock.uptimeMillis();
        openSplash();
        // For a guest, Home must not start at once.
        assertNull(nextStarted());
        Intent[] home = new Intent[1];
        // Each poll moves the clock 100 ms, so the route appears only once the delay has run, and
        // the elapsed time is measured in steps of 100 ms.
        waitFor("guest home", () -> {
            advance(Duration.ofMillis(100));
            return (home[0] = nextStarted()) != null;
        });
        assertEquals(HomeActivity.class.getName(), home[0].getComponent().getClassName());
        assertTrue(SystemClock.uptimeMillis() - launched >= 2000);

        // A fresh Login while the guest session is saved goes straight to Home and finishes
        // itself.
        LoginActivity other = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        assertStarts(HomeActivity.class, "a guest skips login");
        assertTrue(other.isFinishing());
    }

    /** The policy dialog's other button closes the login screen. */
    @Test
    public void refusingThePolicyClosesLogin() {
        LoginActivity login = launch(LoginActivity.class, new Intent(app, LoginActivity.class));
        // okbtn1 is the refuse button; okbtn is the accept button used above.
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn1).performClick();
        assertTrue(login.isFinishing());
    }

    /** Job 3: Google and Facebook sign-in register with the chosen gender and open Home with the profile saved. */
    @Test
    public void googleAndFacebookSignInRegisterTheChosenGender() throws Exception {
        signInWithGoogle("g-1", "Gina");
        waitFor("google session", () -> App.userProfile != null);
        assertEquals("Gina", App.userProfile.getName());
        assertEquals(1, App.userProfile.getGender());
        // The backend's record for the Google user carries Gender 1 and type 2.
        JsonObject known = validUser("g-1").getAsJsonObject("data");
        assertEquals(1, known.get("Gender").getAsInt());
        assertEquals(2, known.get("type").getAsInt());

        clearAppState();
        // The Google session file is deleted so that the next Login starts with no saved session.
        Files.delete(sessionFile().toPath());
        LoginActivity login = openLogin();
        // The Facebook account goes into LoginManager.pickedAccount before the click; the finally
        // block clears it so no later test signs in with it.
        LoginManager.pickedAccount = new JSONObject().put("id", "fb-1").put("name", "Finn").put("email", "finn@mail.test");
        try {
            login.findViewById(R.id.tvFbLogin).performClick();
            assertStarts(HomeActivity.class, "home after facebook");
        } finally {
            LoginManager.pickedAccount = null;
        }
        waitFor("facebook session", () -> App.userProfile != null);
        assertEquals("Finn", App.userProfile.getName());
        // No gender button is clicked in this Login, and the Facebook profile has gender 0 and
        // account type 1.
        assertEquals(0, App.userProfile.getGender());
        assertEquals(1, App.userProfile.getAccountType());
        // The profile image is fb_profile_url formatted with the Facebook id.
        assertEquals(String.format(app.getString(R.string.fb_profile_url), "fb-1"), App.userProfile.getProfileImage());
    }

    /** Job 4: each button opens its screen, the menu rates, shares and opens the policy, Back rates then asks, a notification opens the chats. */
    @Test
    public void homeOpensEachScreen() throws Exception {
        HomeActivity home = signInWithGoogle("g-home", "Hana");
        // Menu positions: 0 shows the rate dialog, 1 starts a share chooser, 2 opens the privacy
        // policy.
        clickMenu(home, 0);
        assertEquals(app.getString(R.string.rate_title), shownDialogTitle());
        clickMenu(home, 1);
        Intent share = nextStarted();
        assertEquals(String.valueOf(share), Intent.ACTION_CHOOSER, share.getAction());
        clickMenu(home, 2);
        assertStarts(PravacyPolicy.class, "policy from menu");

        // Clears the earlier dialogs so shownDialogTitle reads the one Back shows.
        ShadowDialog.reset();
        home.onBackPressed();
        assertEquals(app.getString(R.string.rate_title), shownDialogTitle());
        // The first Back only shows the rate dialog; Home stays open.
        assertFalse(home.isFinishing());

        // NOTIFICATION_TYPE 0 in the launch intent routes Home to the chat list.
        launch(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra(CallExtras.NOTIFICATION_TYPE, 0));
        assertStarts(ChatListActivity.class, "chat list from a notification");

        // The two arrays are parallel: the button at index i must start the screen at index i.
        int[] buttons = {R.id.callBtn, R.id.friendReqBtn, R.id.myfriendBtn, R.id.profileBtn, R.id.chatBtn, R.id.historyBtn};
        Class<?>[] screens = {VideoCallActivity.class, FriendRquestActivity.class, MyFriendActivity.class,
                ProfileActivity.class, ChatListActivity.class, HistoryActitvity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent[] next = new Intent[1];
            waitFor("screen of button " + i, () -> {
                Dialog ad = ShadowDialog.getLatestDialog();
                // A button may first show an interstitial; closing it through ImgClose lets the
                // screen start, and the loop keeps polling until some intent arrives.
                if (ad instanceof InterstitialDialog && ad.isShowing()) ad.findViewById(R.id.ImgClose).performClick();
                return (next[0] = nextStarted()) != null;
            });
            assertEquals(screens[i].getName(), next[0].getComponent().getClassName());
        }

        // A later Back asks the exit question with are_exit; the positive button finishes Home.
        home.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(exit.getWindow().getDecorView()).contains(app.getString(R.string.are_exit)));
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("exit", home::isFinishing);
    }

    private static void clickMenu(HomeActivity home, int item) {
        // The menu opens from the second child of the rlheader view.
        View anchor = ((ViewGroup) home.findViewById(R.id.rlheader)).getChildAt(1);
        anchor.performClick();
        ListView[] menu = new ListView[1];
        waitFor("menu shown", () -> {
            // The menu shows as a popup; the test waits until it is showing and holds the power
            // menu's list view.
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup != null && popup.isShowing() && (menu[0] = popup.getContentView().findViewById(com.skydoves.powermenu.R.id.power_menu_listView)) != null;
        });
        // Both the position and the id are the item index.
        menu[0].performItemClick(null, item, item);
        // Waiting for the menu to close lets the next clickMenu find a new popup instead of this
        // one.
        waitFor("menu closed", () -> !menu[0].isShown());
    }

    private static String shownDialogTitle() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // The first line of the dialog's text is taken as its title.
        return texts(d.getWindow().getDecorView()).split("\n")[0];
    }

    /** Job 5: the profile shows the saved gender, renames, uploads a photo and shows it, logs out. */
    @Test
    public void profileRenamesUploadsAndLogsOut() throws Exception {
        HomeActivity home = signInWithGoogle("g-prof", "Pia");
        waitFor("session", () -> App.userProfile != null);
        home.findViewById(R.id.profileBtn).performClick();
        ProfileActivity profile = open(started("profile"));
        // The signed-in user chose female, so the gender line is the gender string formatted with
        // female.
        assertTrue(shown(profile).contains(String.format(app.getString(R.string.gender), app.getString(R.string.female))));

        EditText name = profile.findViewById(R.id.et_name);
        assertEquals("signed in without a picture, the name shows", "Pia", name.getText().toString());
        // A name of only spaces counts as empty and must give name_error.
        name.setText("  ");
        profile.findViewById(R.id.tv_update).performClick();
        waitFor("empty name refused", () -> shown(profile).contains(app.getString(R.string.name_error)));
        advance(Duration.ofSeconds(4)); // the message times out, so the next one can show
        name.setText("Pia Two");
        profile.findViewById(R.id.tv_update).performClick();
        waitFor("renamed", () -> shown(profile).contains(app.getString(R.string.profile_update)));
        // The rename reaches the backend record as Name.
        assertEquals("Pia Two", validUser("g-prof").getAsJsonObject("data").get("Name").getAsString());

        File png = new File(app.getCacheDir(), "pick.png");
        Files.write(png.toPath(), PNG);
        // The permission is granted first so the image click starts the gallery pick.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        profile.findViewById(R.id.ci_user_image).performClick();
        Intent pick = started("gallery");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result hands back the file written above, as if it had been picked in the gallery.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The uploaded photo is saved under the user id plus .png, both in the saved profile and
        // on the backend.
        waitFor("photo uploaded", () -> "g-prof.png".equals(App.getUserProfile(app).getProfileImage()));
        ImageView image = profile.findViewById(R.id.ci_user_image);
        waitFor("photo shown", () -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("g-prof.png", validUser("g-prof").getAsJsonObject("data").get("Profile").getAsString());

        // The chat database path is read before logout, because logout must delete that file.
        File chats = new File(VideoDatabaseHelper.getInstance(app).getWritableDatabase().getPath());
        profile.findViewById(R.id.tv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent login = started("login after logout");
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login is started with FLAG_ACTIVITY_CLEAR_TASK, and the session in memory, the session
        // file and the chat database are all gone.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(App.userProfile);
        assertFalse(sessionFile().exists());
        assertFalse(chats.exists());
    }

    /** A guest sees only sign-up, which clears the session and opens Login. */
    @Test
    public void guestProfileOffersOnlySignUp() throws Exception {
        LoginActivity login = openLogin();
        login.findViewById(R.id.tvSkip).performClick();
        HomeActivity home = open(started("home"));
        waitFor("guest saved", sessionFile()::exists);
        home.findViewById(R.id.profileBtn).performClick();
        ProfileActivity profile = open(started("profile"));
        // For a guest the sign-up block is visible and update has no click listener at all.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_signup).getVisibility());
        assertFalse(profile.findViewById(R.id.tv_update).hasOnClickListeners());
        profile.findViewById(R.id.tv_signup).performClick();
        assertStarts(LoginActivity.class, "login after sign-up");
        // Sign-up clears the session in memory and on disk before Login opens.
        assertNull(App.userProfile);
        assertFalse(sessionFile().exists());
    }
}
