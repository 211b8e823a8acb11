// Stand-in for the Facebook login SDK's LoginManager. A login answers, later on the main thread,
// with the account a test picked (pickedAccount: the user's profile JSON with id, name and
// optionally email); with none picked the user cancels.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    public static JSONObject pickedAccount;
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<JSONObject> callback;
    private JSONObject signedIn;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<JSONObject> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        JSONObject account = pickedAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            signedIn = account;
            if (account == null) {
                callback.onCancel();
            } else {
                callback.onSuccess(account);
            }
        });
    }

    public boolean isLoggedIn() {
        return signedIn != null;
    }

    public void logOut() {
        signedIn = null;
    }
}
