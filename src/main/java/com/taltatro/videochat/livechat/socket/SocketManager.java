/*
 * Holds one process-wide socket and passes its "VideoClient" events to a single registered
 * ChatSocketCallback. connectSocket does its work only while socket is null: it takes the socket
 * and user id from App, opens the database helper if storage permission is granted, and registers
 * every event handler. connect then opens the connection, or reports an existing one. When the
 * listener is not a ChatActivity, chat messages aimed at this user are saved, shown as a
 * notification and acknowledged, and tick and delete events update the database without reaching
 * the listener. disconnect sends an unbind event before it closes the socket.
 */
package com.taltatro.videochat.livechat.socket;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.activity.ChatActivity;
import com.taltatro.videochat.livechat.data.chat.ChatSession;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.NotificationHelper;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketManager {
    static String TAG = "Socket";
    static SocketManager instance;
    private Socket socket;
    /**
     * The one current receiver; each setListener call with a callback replaces the previous one.
     */
    ChatSocketCallback listener;
    /**
     * Id taken from App's user profile, compared with a chat payload's "OtherUserId" and sent as
     * the sender of tick events.
     */
    String userId;

    VideoDatabaseHelper databaseHelper;

    private void connectSocket(Context context) {
        if (socket == null) {
            try {
                // The database helper is created only with storage permission; otherwise
                // databaseHelper stays null and every database step below is skipped.
                if (ContextCompat
                        .checkSelfPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    databaseHelper = VideoDatabaseHelper.getInstance(context);
                }

                socket = App.getSocket();
                userId = App.getUserProfile(context).getUserId();
                Log.i(TAG, "Socket initialization!! " + (socket != null));
                // Handlers are registered once, because connectSocket does nothing after socket is
                // set, so reconnects reuse them.
                socket.on("VideoClient", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.i(TAG, "Socket data from service" + args[0].toString());
                        // Read once: a screen may remove itself on the main thread meanwhile.
                        ChatSocketCallback listener = SocketManager.this.listener;
                        {
                            JSONObject jsonObject = (JSONObject) args[0];

                            // A ChatActivity listener gets every payload raw; other listeners, or none
                            // (a chat just closed), get notification and tick handling first.
                            if (!(listener instanceof ChatActivity)) {
                                try {
                                    String eventName = jsonObject.getString("eventName");
                                    // The match ignores case, so "chatting" is treated the same as
                                    // "Chatting".
                                    if (eventName.equalsIgnoreCase("Chatting")) {
                                        // A "Chatting" event for a different OtherUserId skips the
                                        // notification path and reaches the listener through the
                                        // generic delivery at the end.
                                        if (jsonObject.getJSONObject("data")
                                                .getString("OtherUserId").equalsIgnoreCase(userId)) {
                                            JSONObject data =
                                                    jsonObject.getJSONObject("data");
                                            ChatSession session = new ChatSession();
                                            // Without a database the notification shows a count of
                                            // 1.
                                            int count = 1;
                                            if (databaseHelper != null) {
                                                // The message is saved before the count is read, so
                                                // getUnreadChatCount already includes it.
                                                databaseHelper.saveMessage(jsonObject, 2);
                                                count = databaseHelper.getUnreadChatCount();
                                            }

                                            session.setPayload(data);
                                            session.setTotal(count);
                                            final UserProfile profile = CommonUtils.fromJson(
                                                    jsonObject.getString("userObj"),
                                                    UserProfile.class);
                                            session.setProfile(profile);
                                            session.setPosition(2);
                                            Intent intent =
                                                    new Intent(context, ChatActivity.class);
                                            intent.putExtra(CallExtras.EXTRA_USER, profile);
                                            intent.putExtra("IsfromNotification", true);
                                            final NotificationHelper notificationHelper =
                                                    new NotificationHelper(context);
                                            notificationHelper.showNotification(session, intent);

                                            notificationHelper.release();

                                            // The acknowledgement echoes the message's uniqueID
                                            // and names its sender as OtherUserId, with this user
                                            // as userId.
                                            JSONObject deliveredTick = new JSONObject();
                                            deliveredTick.put("eventName", "TickUpdate");
                                            deliveredTick.put("userId", userId);
                                            deliveredTick.put("tickType", 2);
                                            deliveredTick.put("uniqueID", data.getString("uniqueID"));
                                            deliveredTick.put("OtherUserId", data.getString("userId"));

                                            socket.emit("ChatServer", deliveredTick);

                                            // The listener still receives the chat, and the return
                                            // stops it from being delivered a second time below.
                                            if (listener != null) listener.onMessage(jsonObject);
                                            return;
                                        }
                                    } else if (eventName.equalsIgnoreCase("TickUpdate")) {
                                        JSONObject receiverTick = new JSONObject();
                                        receiverTick.put("eventName", "UpdateReceiverTick");
                                        // Rebuilding from the string gives an independent copy of
                                        // "data" for the outgoing event.
                                        receiverTick.put("data", new JSONObject(
                                                jsonObject.getJSONObject("data").toString()));
                                        socket.emit("ChatServer", receiverTick);

                                        if (databaseHelper != null) {
                                            databaseHelper.updateVideoTickType(jsonObject.getJSONObject("data"));
                                        }
                                        return;
                                    } else if (eventName.equalsIgnoreCase("TickUpdatePersonal")) {
                                        if (databaseHelper != null) {
                                            databaseHelper.updateVideoTickType(jsonObject.getJSONObject("data"));
                                        }
                                        return;
                                    } else if (eventName.equalsIgnoreCase("UpdateReceiverTick")) {
                                        if (databaseHelper != null) {
                                            databaseHelper.updateVideoTickType(jsonObject.getJSONObject("data"));
                                        }
                                        return;
                                    } else if (eventName.equalsIgnoreCase("DeleteFriend")) {
                                        if (databaseHelper != null) {
                                            // This event reads "userId" from the top level, not
                                            // from "data".
                                            databaseHelper.deleteUser(jsonObject.getString("userId"));
                                        }
                                        return;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached for ChatActivity listeners, unknown event names, chats for
                            // other users and JSON errors.
                            if (listener != null && jsonObject != null) {
                                listener.onMessage(jsonObject);
                            }

                        }
                    }
                });
                socket.on("reconnecting", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(TAG, "EVENT_RECONNECTING" + socket.connected());
                    }
                });
                socket.on("disconnect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(TAG, "EVENT_DISCONNECT" + socket.connected());
                    }
                });
                socket.on("connect_timeout", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {
                        Log.d(TAG, "EVENT_CONNECT_TIMEOUT" + socket.connected());
                    }
                });
                // Because the handler is registered once, it also runs after each reconnect,
                // telling whichever listener is current at that moment.
                socket.on("connect", new Emitter.Listener() {
                    @Override
                    public void call(Object... args) {

                        Log.d(TAG, "EVENT_CONNECT-->" + socket.id());
                        ChatSocketCallback listener = SocketManager.this.listener;
                        if (listener != null) {
                            listener.onConnected();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If the socket is already connected, no "connect" event will fire, so the listener is told
     * directly.
     */
    public void connect(Context context) {
        if (socket == null) {
            connectSocket(context);
        }

        if (!socket.connected()) {
            socket.connect();
        } else {
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    /**
     * Created lazily on first use; later calls return the same object.
     */
    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    /**
     * Objects that are not a ChatSocketCallback, including null, are ignored and the current
     * listener stays.
     */
    public <T> void setListener(T listener) {
        if (listener instanceof ChatSocketCallback) {
            this.listener = (ChatSocketCallback) listener;
        }
    }

    public void removeListener(ChatSocketCallback listener) {
        // Compared by identity, so a screen that leaves after another has registered cannot clear
        // the newer listener.
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    public void disconnect(Context context) {
        // This flag is cleared even when no socket is connected.
        App.facebookEnabled = false;
        if (socket != null && socket.connected()) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The unbind event is sent while still connected; after disconnect() it would not
                // reach the server in this call.
                jsonObject.put("eventName", "unbinduser");
                socket.emit("taltatro", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            socket.disconnect();

            Log.i(TAG, "Socket disconnected!!");
        }
    }

    /**
     * Does nothing until connect has created the socket; otherwise it starts a connection if
     * needed and emits straight away.
     */
    public void emit(String command, JSONObject jsonObject) {
        if (socket != null) {
            if (!socket.connected()) {
                socket.connect();
            }
            socket.emit(command, jsonObject);
        }
    }
}
