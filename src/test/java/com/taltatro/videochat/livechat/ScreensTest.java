/*
 * Opens each screen from the intent its callers send and checks it is resumed, that every View and
 * nested binding field of its binding is set, and that each text it shows outside lists and the ad
 * area is a string resource or an allowed data text. The main test seeds the backend with a
 * friend, a request and a call, then reaches most screens by tapping Home buttons through tap,
 * which closes interstitial dialogs on the way. Lists are checked with assertRows, which waits for
 * rows and checks each row's binding and text. A second test hosts SlideImageAdapter in a
 * ViewPager on the policy screen.
 */
package com.taltatro.videochat.livechat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.activity.ChatActivity;
import com.taltatro.videochat.livechat.activity.HomeActivity;
import com.taltatro.videochat.livechat.activity.LoginActivity;
import com.taltatro.videochat.livechat.activity.PravacyPolicy;
import com.taltatro.videochat.livechat.activity.SplashActivity;
import com.taltatro.videochat.livechat.activity.TempCallingActivity;
import com.taltatro.videochat.livechat.adapter.SlideImageAdapter;
import com.taltatro.videochat.livechat.ads.promo.InterstitialDialog;
import com.taltatro.videochat.livechat.data.user.ProfileResponse;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;


/** Every screen opens from the intent its callers send, with the views its code binds and texts from the resources. */
public class ScreensTest extends AppTestBase {

    /** The values of the app's string resources. */
    private static Set<String> resourceTexts() throws IllegalAccessException {
        Set<String> out = new HashSet<>();
        // Every field of R.string is resolved to its text in the app's current configuration.
        for (Field f : R.string.class.getFields()) out.add(RuntimeEnvironment.getApplication().getString(f.getInt(null)));
        return out;
    }

    /** Every View or binding field of the binding (and of the bindings it includes) is set. */
    private static void assertBound(String where, Object binding) throws IllegalAccessException {
        assertNotNull(where, binding);
        // Walks up the binding's class chain and stops at ViewDataBinding, so only the generated
        // fields of the binding classes are checked.
        for (Class<?> c = binding.getClass(); c != ViewDataBinding.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                boolean view = View.class.isAssignableFrom(f.getType()), inner = ViewDataBinding.class.isAssignableFrom(f.getType());
                if (!view && !inner) continue;
                f.setAccessible(true);
                Object value = f.get(binding);
                assertNotNull(where + "." + f.getName(), value);
                // Included bindings are checked recursively, with the field path in the failure
                // message.
                if (inner) assertBound(where + "." + f.getName(), value);
            }
        }
    }

    /** The screen is resumed, its binding complete, and the texts it shows outside its rows and ads are resources. */
    private static void assertOpened(Activity screen, Set<String> resources, String... data) throws Exception {
        String name = screen.getClass().getSimpleName();
        assertTrue(name + " resumed", ((AppCompatActivity) screen).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        // The activity class itself must declare a field named binding; an inherited one is not
        // found by getDeclaredField.
        Field binding = screen.getClass().getDeclaredField("binding");
        binding.setAccessible(true);
        assertBound(name, binding.get(screen));
        // Data texts passed by the caller (names, dates, computed labels) are allowed alongside
        // the resources.
        Set<String> allowed = new HashSet<>(resources);
        allowed.addAll(Arrays.asList(data));
        ArrayList<String> seen = new ArrayList<>();
        staticTexts(screen.findViewById(android.R.id.content), seen);
        for (String text : seen) if (!allowed.contains(text)) fail(name + " shows \"" + text + "\", which is no resource");
    }

    private static void staticTexts(View view, ArrayList<String> out) {
        // Invisible subtrees, lists and the ad area are skipped whole; only their contents vary
        // with data.
        if (view.getVisibility() != View.VISIBLE || view instanceof RecyclerView || view.getId() == R.id.LL_MainAddArea1) return;
        // EditTexts and empty texts are left out, since neither is fixed screen text.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) staticTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Each row of the list has a complete binding and shows something. */
    private static void assertRows(Activity screen) throws Exception {
        // The first RecyclerView found depth-first under the content view.
        RecyclerView rows = list(screen.findViewById(android.R.id.content));
        waitFor(screen.getClass().getSimpleName() + " rows", () -> rows.getChildCount() > 0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Each row must have been inflated through data binding and have all its fields set.
            assertBound(screen.getClass().getSimpleName() + " row", DataBindingUtil.getBinding(row));
            assertTrue(texts(row).length() > 0);
        }
    }

    private static RecyclerView list(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Values are strings only; fails when the answer has no data.
     */
    private static JsonObject event(String name, String... kv) throws Exception {
        JsonObject e = new JsonObject();
        e.addProperty("eventName", name);
        for (int i = 0; i < kv.length; i += 2) e.addProperty(kv[i], kv[i + 1]);
        JsonObject answer = post(e);
        assertTrue(answer.toString(), answer.has("data"));
        return answer;
    }

    /** Taps a Home button and opens the screen it starts (closing a house ad on the way). */
    private static Activity tap(HomeActivity home, int button) throws Exception {
        while (nextStarted() != null) ;
        home.findViewById(button).performClick();
        Intent[] next = new Intent[1];
        waitFor("screen of a button", () -> {
            Dialog ad = ShadowDialog.getLatestDialog();
            // Only an InterstitialDialog that is showing gets closed.
            if (ad instanceof InterstitialDialog && ad.isShowing()) ad.findViewById(R.id.ImgClose).performClick();
            return (next[0] = nextStarted()) != null && next[0].getComponent() != null;
        });
        return launchStarted(next[0]);
    }

    @SuppressWarnings("unchecked")
    private static Activity launchStarted(Intent i) throws Exception {
        // The unchecked cast trusts the intent's component to name an Activity.
        return launch((Class<Activity>) Class.forName(i.getComponent().getClassName()), i);
    }

    @Test
    public void everyScreenOpensBoundWithRowsAndResourceTexts() throws Exception {
        Set<String> res = resourceTexts();
        // Granted up front so the chat screen needs no permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomeActivity home = signInWithGoogle("s-me", "Sam");
        assertOpened(home, res);
        // Seeds Fay as a friend, and Abe with a pending request and a 65-second call, so friends,
        // requests and history each have a row.
        event("UserRegistered", "userId", "s-fay", "Name", "Fay", "Gender", "1", "type", "2");
        event("RequestSend", "id", "s-fay", "ReqUserId", "s-me");
        event("RequestAccept", "id", "s-me", "ReqUserId", "s-fay");
        event("UserRegistered", "userId", "s-abe", "Name", "Abe", "Gender", "0", "type", "1");
        event("RequestSend", "id", "s-abe", "ReqUserId", "s-me");
        recordCall("s-abe", "s-me", 65);

        Activity friends = tap(home, R.id.myfriendBtn);
        assertRows(friends);
        assertOpened(friends, res);
        Activity requests = tap(home, R.id.friendReqBtn);
        assertRows(requests);
        assertOpened(requests, res);
        Activity history = tap(home, R.id.historyBtn);
        assertRows(history);
        assertOpened(history, res);
        // The profile shows a gender label built in code, so it is allowed as data.
        assertOpened(tap(home, R.id.profileBtn), res, "Gender: Female");

        Intent chatIntent = new Intent(home, ChatActivity.class).putExtra(CallExtras.EXTRA_USER,
                CommonUtils.fromJson(event("ValidUser", "userId", "s-fay").toString(), ProfileResponse.class).getProfile());
        ChatActivity chat = launch(ChatActivity.class, chatIntent);
        ((EditText) chat.findViewById(R.id.chat_ed)).setText("Hello Fay");
        chat.findViewById(R.id.sendbtn).performClick();
        assertRows(chat);
        // Fay's name and the chat's date text are set in code, so they are allowed as data.
        assertOpened(chat, res, "Fay", ((TextView) chat.findViewById(R.id.tv_date_txt)).getText().toString());
        Activity chats = tap(home, R.id.chatBtn);
        assertRows(chats);
        assertOpened(chats, res);

        Activity video = tap(home, R.id.callBtn);
        assertOpened(video, res);
        // The call button starts the call screen, which is then launched from its own intent.
        video.findViewById(R.id.CallBtn).performClick();
        Intent[] callIntent = new Intent[1];
        waitFor("the call screen", () -> (callIntent[0] = nextStarted()) != null && callIntent[0].getComponent() != null);
        assertOpened(launchStarted(callIntent[0]), res);
        // The same call intent retargeted to TempCallingActivity.
        assertOpened(launch(TempCallingActivity.class, new Intent(callIntent[0]).setClass(home, TempCallingActivity.class)), res);

        assertOpened(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)), res);
        LoginActivity login = launch(LoginActivity.class, new Intent(home, LoginActivity.class));
        assertOpened(login, res, ((TextView) login.findViewById(R.id.check_accept)).getText().toString()); // its code sets that one
    }

    /** SlideImageAdapter (used by no screen) pages its pictures in a ViewPager. */
    @Test
    public void slideImageAdapterPagesItsPictures() {
        PravacyPolicy screen = launch(PravacyPolicy.class, new Intent());
        ViewPager pager = new ViewPager(screen);
        pager.setId(View.generateViewId());
        ((ViewGroup) screen.findViewById(android.R.id.content)).addView(pager, 400, 400);
        // Two drawables, so the pager has two pages.
        pager.setAdapter(new SlideImageAdapter(screen, new ArrayList<>(Arrays.asList(R.drawable.male, R.drawable.female))));
        waitFor("a page", () -> pager.getChildCount() > 0);
        // The first page's image view holds its picture.
        assertNotNull(((ImageView) pager.getChildAt(0).findViewById(R.id.image)).getDrawable());
    }
}
