/*
 * Robolectric tests of ad behaviour in which every ad network fails unless a test turns Facebook
 * interstitial fill on. serve writes a changed copy of the backend's ad file and points the
 * backend.adsFile property at it, and home then reaches Home through Google sign-in or Splash.
 * shownAd, slot and assertOpened check what the screen shows or starts. The @After method resets
 * both switches, so each test starts from stubs/backend/ads.json; the expected names (Sample
 * Notes, Sample Weather, Sample Puzzle) are house ads from that file.
 */
package com.taltatro.videochat.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.facebook.ads.InterstitialAd;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsPrefs;
import com.taltatro.videochat.livechat.activity.ChatListActivity;
import com.taltatro.videochat.livechat.activity.HistoryActitvity;
import com.taltatro.videochat.livechat.activity.HomeActivity;
import com.taltatro.videochat.livechat.activity.MyFriendActivity;
import com.taltatro.videochat.livechat.activity.VideoCallActivity;
import com.taltatro.videochat.livechat.ads.promo.AdManager;
import com.taltatro.videochat.livechat.ads.promo.InterstitialDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

/** The ad settings download, the ad slots and the house interstitial, with every ad network failing. */
public class AdsTest extends AppTestBase {

    /**
     * Without this reset, a later test's serve would build on the earlier test's settings, and
     * Facebook would keep filling.
     */
    @After
    public void serveTheGivenAdFile() {
        System.clearProperty("backend.adsFile");
        InterstitialAd.fill = false;
    }

    /** The backend serves the ad file it serves now (at first stubs/backend/ads.json) with these settings changed (key, value, ...). */
    private static void serve(String... settings) throws IOException {
        // Reads whichever file is served now, so calls within one test add up: each keeps earlier
        // changes unless it sets the same key again.
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("backend.adsFile", "stubs/backend/ads.json")))).getAsJsonObject();
        // Arguments are read in pairs as key and value, and each value is stored as a JSON string
        // under "settings"; serve("NativeAdsType", "CUSTOM") loops once, with i = 0, and an odd
        // count fails on settings[i + 1].
        for (int i = 0; i < settings.length; i += 2) data.getAsJsonObject("settings").addProperty(settings[i], settings[i + 1]);
        // A fresh temp file on each call leaves the shipped file untouched.
        Path file = Files.createTempFile("ads", ".json");
        Files.writeString(file, data.toString());
        System.setProperty("backend.adsFile", file.toString());
    }

    /** Launcher → Login (the download Splash started runs meanwhile) → Google sign-in → Home; signed in: Splash → Home. */
    private static HomeActivity home(String... settings) throws IOException {
        serve(settings);
        HomeActivity home;
        // A profile left from an earlier call in the same test skips Login, so only Splash leads
        // to Home; without one, Google sign-in does.
        if (App.userProfile != null) {
            openSplash();
            home = launch(HomeActivity.class, waitForStart("Home"));
        } else {
            home = signInWithGoogle("ads-user", "Ann");
        }
        while (nextStarted() != null) ; // Home's permission request
        return home;
    }

    private static Dialog shownAd() {
        // The latest dialog must be the house interstitial, known by its class and by the "Sample
        // Notes" text, and it must still be showing.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad instanceof InterstitialDialog && ad.isShowing());
        assertTrue(texts(ad.getWindow().getDecorView()).contains("Sample Notes"));
        return ad;
    }

    private static void assertOpened(Class<?> screen) {
        Intent next = nextStarted();
        // When nothing was started, the comparison is against null, so the assert fails with a
        // message instead of throwing.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    private static String slot(Activity screen) {
        View ad = screen.findViewById(R.id.LL_MainAddArea1);
        // A screen without the slot view gives "", so contains checks just fail, and isEmpty means
        // nothing is shown.
        return ad == null ? "" : texts(ad);
    }

    @Test
    public void splashDownloadsTheAdSettingsAndHouseAdsAndStillRoutes() throws IOException {
        serve();
        openLogin(); // Splash opened Login though its interstitial failed to load, and ran the download
        AdsPrefs prefs = new AdsPrefs(RuntimeEnvironment.getApplication());
        // These expected values come from the shipped ad file, so editing that file changes them.
        assertEquals("AM", prefs.getSequenceAdsPriority());
        assertEquals("ca-app-pub-0000000000000000/0000000003", prefs.getAmInterstitial()); // replaces Splash's default
        // allAds holds every house ad; the interstitial, native and banner lists are filled by
        // type, and the first entry of each is checked.
        assertEquals(3, AdManager.allAds.size());
        assertEquals("Sample Notes", AdManager.interstitialAds.get(0).getAppName());
        assertEquals("com.example.sampleweather", AdManager.nativeAds.get(0).getPackageName());
        assertEquals("Sample Puzzle", AdManager.bannerAds.get(0).getAppName());

        // the shipped settings name this version: Home offers no update; with a newer one it does
        home();
        assertNull(updateDialog());
        // One above the installed code is the smallest value that counts as newer; an installed
        // code of 5 needs 6.
        home("latestVersion", String.valueOf(BuildConfig.VERSION_CODE + 1));
        updateDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click's queued main-thread work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID, nextStarted().getDataString());
    }

    private static AlertDialog updateDialog() {
        // The dialog is matched by the update title at the start of its text, because other
        // dialogs may be showing too; null means none is.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && texts(d.getWindow().getDecorView()).startsWith(d.getContext().getString(R.string.update_title))) return (AlertDialog) d;
        }
        return null;
    }

    @Test
    public void adSlotsShowTheHouseAdWhenTheirNetworkFails() throws IOException {
        HomeActivity home = home(); // native: AdMob, banner: Facebook
        // waitFor polls until the house ad fills the slot that the failed network left empty.
        waitFor("the house native ad on Home", () -> slot(home).contains("Sample Weather"));
        // Friends is opened from Home's button, and its slot holds the banner whose network
        // failed.
        home.findViewById(R.id.myfriendBtn).performClick();
        Activity friends = launch(MyFriendActivity.class, waitForStart("friends"));
        waitFor("the house banner on Friends", () -> slot(friends).contains("Sample Puzzle"));
    }

    @Test
    public void homeButtonsShowTheHouseInterstitialThenOpenTheScreen() throws IOException {
        HomeActivity home = home();
        home.findViewById(R.id.chatBtn).performClick();
        // The first tap shows the house interstitial and holds back ChatList, which opens only
        // after the ad is closed.
        Dialog first = shownAd();
        assertNull(nextStarted());
        first.findViewById(R.id.ImgClose).performClick();
        assertOpened(ChatListActivity.class);
        // the networks load again: meanwhile the button opens the screen at once
        home.findViewById(R.id.historyBtn).performClick();
        assertOpened(HistoryActitvity.class);
        // Idling lets the dismissal queued by the close take effect before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.isShowing()); // closing dismissed it
        home.findViewById(R.id.historyBtn).performClick();
        // Once the networks have reloaded, a tap shows a new dialog rather than the first one
        // again.
        Dialog second = shownAd();
        assertNotSame(first, second);
        assertNull(nextStarted());
        // A back press, sent as key down then key up, counts as closing and opens History.
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertOpened(HistoryActitvity.class);
    }

    @Test
    public void tappingAHouseAdOpensItsMarketPage() throws IOException {
        serve(); // with a second native ad
        JsonObject data = JsonParser.parseString(Files.readString(Path.of(System.getProperty("backend.adsFile")))).getAsJsonObject();
        // Copies the entry at index 1 under a new name and package, giving two native house ads so
        // that the ad shown can vary.
        JsonObject clock = data.getAsJsonArray("ads").get(1).getAsJsonObject().deepCopy();
        clock.addProperty("appName", "Sample Clock");
        clock.addProperty("packageName", "com.example.sampleclock");
        data.getAsJsonArray("ads").add(clock);
        // Writes back into the temp file that serve created, which is the file backend.adsFile now
        // names.
        Files.writeString(Path.of(System.getProperty("backend.adsFile")), data.toString());
        HomeActivity home = home();
        waitFor("the house native ad", () -> !slot(home).isEmpty());
        // Records which of the two ads Home picked, so the market check below can expect that ad's
        // package.
        String shown = slot(home).contains("Sample Clock") ? "sampleclock" : "sampleweather";
        // History builds its native ad from the same list, shuffled again, until it shows the other one
        waitFor("the other ad on History", () -> {
            // Each try launches a new History and advances the clock one second so its slot can
            // fill; the wait ends once the slot shows the other ad, so both ads are proved
            // pickable.
            Activity history = launch(HistoryActitvity.class, new Intent(home, HistoryActitvity.class));
            advance(Duration.ofSeconds(1));
            return !slot(history).isEmpty() && !slot(history).contains(shown.equals("sampleclock") ? "Sample Clock" : "Sample Weather");
        });
        while (nextStarted() != null) ;
        home.findViewById(R.id.LL_MainAddArea1).performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // A tap on Home's slot opens the market URI of the ad that slot shows.
        assertEquals("market://details?id=com.example." + shown, market.getDataString());
        home.findViewById(R.id.chatBtn).performClick();
        shownAd().findViewById(R.id.LL_MainAddArea1).performClick();
        // The interstitial's own slot opens the market page of Sample Notes.
        assertEquals("market://details?id=com.example.samplenotes", nextStarted().getDataString());
        // a device with a browser and no app store: the store's web page
        String web = "https://play.google.com/store/apps/details?id=com.example.samplenotes";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = browser.activityInfo.name = "browser";
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // With activity checking on, starting an intent that nothing resolves fails; only the web
        // URI has a handler, so the tap must fall back to the store's web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shownAd().findViewById(R.id.LL_MainAddArea1).performClick();
        assertEquals(web, nextStarted().getDataString());
    }

    @Test
    public void thePriorityPicksTheInterstitialPath() throws IOException {
        // The FB chain reloads after a close and opens screens directly meanwhile; CUSTOM (and an
        // unknown priority) loads nothing, and without a priority Facebook and AdMob take turns: all
        // show the house ad again.
        String[] priorities = {"FB", "CUSTOM", "", "SP"};
        for (int i = 0; i < priorities.length; i++) {
            // CUSTOM native and native-banner types fill the slots with house ads at once, so the
            // check below needs no waiting; each pass calls home again and serve builds on the
            // previous pass's file, setting the same three keys.
            HomeActivity home = home("SequenceAdsPriority", priorities[i], "NativeAdsType", "CUSTOM", "NativeBannerAdsType", "CUSTOM");
            assertTrue(slot(home).contains("Sample Weather"));
            home.findViewById(R.id.chatBtn).performClick();
            shownAd().findViewById(R.id.ImgClose).performClick();
            assertOpened(ChatListActivity.class);
            // Kept so the next ad can be told apart from the one just closed.
            Dialog last = ShadowDialog.getLatestDialog();
            home.findViewById(R.id.historyBtn).performClick();
            // Index 0 is "FB"; the last entry, "SP", is the unknown priority.
            if (i == 0) {
                assertOpened(HistoryActitvity.class);
            } else {
                assertNotSame(last, shownAd());
                shownAd().findViewById(R.id.ImgClose).performClick();
                assertOpened(HistoryActitvity.class);
            }
            Activity chats = launch(ChatListActivity.class, new Intent(home, ChatListActivity.class));
            // ChatList's banner slot shows the house banner under every priority.
            assertTrue(slot(chats).contains("Sample Puzzle"));
        }
    }

    @Test
    public void aFacebookAdAfterAdMobFailsShowsOnceBeforeTheScreen() throws IOException {
        // Facebook interstitials now fill; the @After method turns this off again.
        InterstitialAd.fill = true;
        HomeActivity home = home(); // AM: AdMob fails, then Facebook loads
        // Idling lets AdMob's failure and Facebook's load finish before the taps.
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.chatBtn).performClick();
        home.findViewById(R.id.chatBtn).performClick(); // a second tap while the ad waits
        assertNull(nextStarted());
        // After three seconds of clock time, no progress dialog may still show, and ChatList must
        // have opened exactly once despite the double tap.
        advance(Duration.ofSeconds(3));
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog && d.isShowing());
        assertOpened(ChatListActivity.class);
        // A second ChatList start from the extra tap would appear here.
        assertNull(nextStarted());
    }

    @Test
    public void everyFourthReturnFromACallShowsTheHouseAd() throws IOException {
        HomeActivity home = home();
        home.findViewById(R.id.callBtn).performClick();
        // Builds the call screen from the intent that the call button started and runs it up to
        // resumed.
        ActivityController<VideoCallActivity> call = Robolectric.buildActivity(VideoCallActivity.class, waitForStart("call screen")).setup();
        for (int back = 1; back <= 8; back++) {
            call.get().findViewById(R.id.CallBtn).performClick();
            // waitFor polls until the call screen has started an activity for a result.
            waitFor("the call", () -> shadowOf(call.get()).peekNextStartedActivityForResult() != null);
            Intent calling = shadowOf(call.get()).getNextStartedActivityForResult().intent;
            // Drains the next started intent as well, so it does not surface in later checks.
            nextStarted();
            // Pause, stop and restart stand in for leaving for the call and coming back, before
            // the result arrives and the screen resumes.
            call.pause().stop().restart();
            Dialog before = ShadowDialog.getLatestDialog();
            shadowOf(call.get()).receiveResult(calling, Activity.RESULT_OK, null);
            call.resume();
            Dialog after = ShadowDialog.getLatestDialog();
            // A new InterstitialDialog after resume must appear exactly when back % 4 == 0, which
            // is on returns 4 and 8 and on no others.
            assertEquals("return " + back, back % 4 == 0, after != before && after instanceof InterstitialDialog);
            // The ad is closed so the next pass starts with no ad showing.
            if (back % 4 == 0) shownAd().findViewById(R.id.ImgClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
