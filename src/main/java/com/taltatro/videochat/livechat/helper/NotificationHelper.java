/*
 * Posts chat message notifications through the application context's NotificationManager.
 * showNotification makes sure the channel exists on Android O and later, keys both the
 * notification and its tap intent by the sender, and shows either the message text or a picture
 * label depending on the payload's type. release clears both fields, so it must come after the
 * last showNotification.
 */
package com.taltatro.videochat.livechat.helper;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.data.chat.ChatSession;

/**
 * Raises one notification per sender for an incoming chat message; a tap starts the given intent.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "chat";
    private Context context;
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void showNotification(ChatSession session, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not change its importance, so this
            // can run on every message.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        String senderId = session.getProfile().getUserId();
        // The sender's hash is used both as the notification id and as the request code, so a new
        // message from the same sender replaces that sender's notification and, through
        // FLAG_UPDATE_CURRENT, its intent; a null sender uses 0.
        int id = senderId == null ? 0 : senderId.hashCode();
        // The intent is started from the application context rather than from an activity, which
        // needs a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // optInt gives 0 when "type" is missing, which equals TEXT's ordinal, so such a payload
        // shows its text; any other type shows the chat_picture string.
        boolean isText = session.getPayload().optInt("type") == PermissionHelper.MessageType.TEXT.ordinal();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(session.getProfile().getName())
                .setContentText(isText ? session.getPayload().optString("text") : context.getString(R.string.chat_picture))
                .setNumber(session.getTotal())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    public void release() {
        context = null;
        manager = null;
    }
}
