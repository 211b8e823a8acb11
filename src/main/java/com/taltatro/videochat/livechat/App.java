package com.taltatro.videochat.livechat;

import android.app.Application;
import android.content.Context;

import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CommonUtils;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;

public class App extends Application {

    /** The signed-in (or guest) profile of this session; null when nobody is signed in. */
    public static UserProfile userProfile;
    public static boolean facebookEnabled;
    private static App instance;
    private static Socket socket;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** The session profile, read back from <filesDir>/serlization/UserProfile.ser when not in memory. */
    public static UserProfile getUserProfile(Context context) {
        if (userProfile == null) {
            userProfile = CommonUtils.deserialize(context, UserProfile.class);
        }
        return userProfile;
    }

    /** The one socket shared by all screens, opened to the socket_url setting over websocket only. */
    public static synchronized Socket getSocket() {
        if (socket == null) {
            IO.Options options = new IO.Options();
            options.transports = new String[]{"websocket"};
            try {
                socket = IO.socket(instance.getString(R.string.socket_url), options);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return socket;
    }
}
