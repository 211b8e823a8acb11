package com.taltatro.videochat.livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.taltatro.videochat.livechat.activity.HomeActivity;
import com.taltatro.videochat.livechat.activity.LoginActivity;
import com.taltatro.videochat.livechat.activity.SplashActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.FirebaseDownloadService;
import com.taltatro.videochat.livechat.ads.promo.AdManager;
import com.taltatro.videochat.livechat.network.ApiClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/** Runs the app under Robolectric against the backend replacement, which starts once per JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /** Each graphics mode has its own sandbox with its own copy of this class: a system property marks the start. */
    @Before
    public void startBackend() {
        synchronized (System.class) {
            if (System.getProperty("backend.started") == null) {
                BackendServer.start();
                System.setProperty("backend.started", "true");
            }
        }
    }

    /** The app keeps its session, socket and singletons in statics: a new test starts without them. */
    @After
    public void clearAppState() throws Exception {
        Field socket = App.class.getDeclaredField("socket");
        socket.setAccessible(true);
        if (socket.get(null) != null) ((Socket) socket.get(null)).disconnect();
        VideoDatabaseHelper.resetInstance();
        AdsConfig.interstitialCount = AdsConfig.rewardCount = 0; // ints, which the loop below keeps
        for (List<?> ads : Arrays.asList(AdManager.allAds, AdManager.interstitialAds, AdManager.nativeAds, AdManager.bannerAds)) ads.clear();
        for (String name : new String[]{"App", "socket.SocketManager",
                "NewAdsCode.NewAdsCode.AdNetworkManager", "NewAdsCode.NewAdsCode.InterstitialAdsManager",
                "helper.FacebookLoginHelper"}) {
            for (Field f : Class.forName("com.taltatro.videochat.livechat." + name).getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) && !Modifier.isFinal(m)) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == boolean.class ? false : f.getType().isPrimitive() ? f.get(null) : null);
                }
            }
        }
    }

    /** Runs the main looper (and real time, for the network) until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the app starts an activity, and returns the intent. */
    public static Intent waitForStart(String what) {
        Intent[] started = new Intent[1];
        waitFor(what, () -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** The texts of the shown text views under root, in order. */
    public static String texts(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Moves the main looper's clock on (timers, delayed posts), a little at a time. */
    public static void advance(Duration time) {
        for (long ms = 0; ms < time.toMillis(); ms += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Opens the launcher screen and runs the ad download it starts (Robolectric only records a started service). */
    public static void openSplash() {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FirebaseDownloadService.class.getName(), started.getComponent().getClassName());
        ServiceController<FirebaseDownloadService> service =
                Robolectric.buildService(FirebaseDownloadService.class, started).create().startCommand(0, 1);
        waitFor("the ad download", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** From the launcher with no session: Splash opens Login; the privacy policy is accepted and both boxes ticked. */
    public static LoginActivity openLogin() {
        openSplash();
        Intent next = waitForStart("splash to route");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = launch(LoginActivity.class, next);
        ShadowDialog.getLatestDialog().findViewById(R.id.okbtn).performClick();
        ((CheckBox) login.findViewById(R.id.check_accept)).setChecked(true);
        ((CheckBox) login.findViewById(R.id.check_read_accept)).setChecked(true);
        return login;
    }

    /** Signs in from the launcher with the Google account a person picks; returns the Home screen. */
    public static HomeActivity signInWithGoogle(String id, String name) {
        LoginActivity login = openLogin();
        ((RadioButton) login.findViewById(R.id.rb_female)).setChecked(true);
        GoogleSignInApi.pickedAccount = new GoogleSignInAccount(id, name, id + "@mail.test", null);
        login.findViewById(R.id.tvGmailLogin).performClick();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        nextStarted(); // the same start, also queued on the application: not the Home intent
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        Intent home = waitForStart("home after sign-in");
        GoogleSignInApi.pickedAccount = null;
        return launch(HomeActivity.class, home);
    }

    /** A Socket.IO client of another app instance, to the app's socket address (not connected yet). */
    public static Socket otherApp() {
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        return IO.socket(URI.create(RuntimeEnvironment.getApplication().getString(R.string.socket_url)), options);
    }

    /** caller calls me from another app instance: the call connects (JoinRoom), then caller hangs up after seconds. */
    public static void recordCall(String caller, String me, int seconds) throws Exception {
        Socket s = otherApp();
        try {
            s.connect();
            waitFor("caller connected", s::connected);
            s.emit("VideoServer", new JSONObject().put("eventName", "JoinRoom").put("s_userId", me).put("r_userId", caller)
                    .put("userObj", new JSONObject().put("userId", caller)).put("type", "offer").put("sdp", "v=0"));
            s.emit("VideoServer", new JSONObject().put("eventName", "hangup").put("userId", caller)
                    .put("OtherUserId", me).put("duration", seconds));
            JsonObject history = new JsonObject();
            history.addProperty("eventName", "History");
            history.addProperty("id", me);
            waitFor("call recorded", () -> {
                try {
                    return post(history).toString().contains("\"id\":\"" + caller + "\"");
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
            });
        } finally {
            s.disconnect();
        }
    }

    /** userId's app uploads a one-colour photo as its profile screen does. */
    public static void uploadPhoto(String userId, int colour) throws IOException {
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        assertTrue(ApiClient.getService(RuntimeEnvironment.getApplication()).uploadPhoto(
                RequestBody.create(MultipartBody.FORM, "UpdatePhoto"), RequestBody.create(MultipartBody.FORM, userId),
                MultipartBody.Part.createFormData("image", userId + ".png", RequestBody.create(MultipartBody.FORM, png.toByteArray())))
                .execute().isSuccessful());
    }

    /** Waits until the middle of the view, as drawn (native graphics), has the colour. */
    public static void waitForColour(String what, View view, int colour) {
        waitFor(what, () -> {
            advance(Duration.ofMillis(300)); // a loaded picture fades in
            Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(drawn));
            return drawn.getPixel(view.getWidth() / 2, view.getHeight() / 2) == colour;
        });
    }

    /** Posts one event to the backend as another app would; returns the answer (the error body too). */
    public static JsonObject post(JsonObject event) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(
                RuntimeEnvironment.getApplication().getString(R.string.api_base_url) + "api/event").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(event.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
