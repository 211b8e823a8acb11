/*
 * Wraps Facebook's LoginManager behind one lazily created instance that holds a CallbackManager.
 * login registers a callback that passes success, cancel and error (only its message) on to the
 * caller's LoginCallback, then asks for public_profile and email. The activity must pass its
 * activity results to the exposed CallbackManager, or no callback ever runs.
 */
package com.taltatro.videochat.livechat.helper;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;

import org.json.JSONObject;

import java.util.Arrays;

/** Facebook sign-in: login hands the signed-in user's profile JSON (id, name, email) to the callback. */
public class FacebookLoginHelper {
    private static FacebookLoginHelper instance;
    /**
     * Created once with the helper and used by every login, so all results are delivered through
     * this same manager.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public interface LoginCallback {
        void onSuccess(JSONObject profile);

        void onError(String error);

        void onCancel();
    }

    public static FacebookLoginHelper getInstance() {
        if (instance == null) {
            instance = new FacebookLoginHelper();
        }
        return instance;
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public boolean isLoggedIn() {
        return LoginManager.getInstance().isLoggedIn();
    }

    public void logout() {
        LoginManager.getInstance().logOut();
    }

    public void login(Activity activity, LoginCallback callback) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject profile) {
                callback.onSuccess(profile);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(error.getMessage());
            }
        });
        // The callback is registered before login starts, so the result always finds it in place.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }
}
