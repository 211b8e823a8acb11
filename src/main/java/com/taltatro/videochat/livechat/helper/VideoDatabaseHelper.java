package com.taltatro.videochat.livechat.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.listener.MessageListener;
import com.taltatro.videochat.livechat.model.ChatMessage;
import com.taltatro.videochat.livechat.model.history.ChatHistoryItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Local chat store on external storage. A row is one message; otherUser is the chat partner and
 * profile that partner's profile JSON. A message is unread while it came from the partner
 * (userId = otherUser) with a tick below 3.
 */
public class VideoDatabaseHelper extends SQLiteOpenHelper {

    public static String databasePath;
    private static VideoDatabaseHelper instance;
    private static final int PAGE_SIZE = 20;

    private VideoDatabaseHelper(Context context) {
        super(context, databasePath, null, 1);
    }

    public static synchronized VideoDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            databasePath = new File(context.getExternalFilesDir(null), "chat.db").getPath();
            instance = new VideoDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        if (instance != null) instance.close();
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, uniqueID TEXT UNIQUE, userId TEXT,"
                + " otherUser TEXT, text TEXT, type INTEGER, timestamp TEXT, tickType INTEGER, profile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a Chatting payload ("data" and the partner's profile as "userObj"); a known id is kept. */
    public void saveMessage(JSONObject payload, int tickType) {
        try {
            JSONObject data = payload.getJSONObject("data");
            UserProfile other = CommonUtils.fromJson(payload.getString("userObj"), UserProfile.class);
            ContentValues values = new ContentValues();
            values.put("uniqueID", data.getString("uniqueID"));
            values.put("userId", data.getString("userId"));
            values.put("otherUser", other.getUserId());
            values.put("text", data.optString("text"));
            values.put("type", data.optInt("type"));
            values.put("timestamp", data.optString("timestamp"));
            values.put("tickType", tickType);
            values.put("profile", payload.getString("userObj"));
            getWritableDatabase().insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Raises a message's tick to data's tickType; a lower or equal tick changes nothing. */
    public void updateVideoTickType(JSONObject data) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("tickType", data.getInt("tickType"));
        getWritableDatabase().update("messages", values, "uniqueID = ? AND tickType < ?",
                new String[]{data.getString("uniqueID"), String.valueOf(data.getInt("tickType"))});
    }

    public void deleteUser(String userId) {
        getWritableDatabase().delete("messages", "otherUser = ?", new String[]{userId});
    }

    /** Number of chats that hold unread messages. */
    public int getUnreadChatCount() {
        return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
                "SELECT COUNT(DISTINCT otherUser) FROM messages WHERE userId = otherUser AND tickType < 3", null);
    }

    public boolean hasChat(String userId) {
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), "messages", "otherUser = ?", new String[]{userId}) > 0;
    }

    /** One item per partner, newest chat first: profile, last text and unread count as tick state. */
    public List<ChatHistoryItem> getChatList() {
        List<ChatHistoryItem> items = new ArrayList<>();
        try (Cursor c = getReadableDatabase().rawQuery("SELECT profile, text, (SELECT COUNT(*) FROM messages u"
                + " WHERE u.otherUser = m.otherUser AND u.userId = u.otherUser AND u.tickType < 3) FROM messages m"
                + " WHERE _id IN (SELECT MAX(_id) FROM messages GROUP BY otherUser) ORDER BY _id DESC", null)) {
            while (c.moveToNext()) {
                ChatHistoryItem item = new ChatHistoryItem();
                item.setSender(CommonUtils.fromJson(c.getString(0), UserProfile.class));
                item.setContent(c.getString(1));
                item.setTickState(c.getInt(2));
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Delivers one page of the chat with otherUserId, newest first, each message with the cursor of
     * the next (older) page. A null cursor starts at the newest message and marks the chat read.
     */
    public void loadVideoMessages(MessageListener listener, String otherUserId, String cursor) {
        SQLiteDatabase db = getWritableDatabase();
        if (cursor == null) {
            ContentValues values = new ContentValues();
            values.put("tickType", 3);
            db.update("messages", values, "otherUser = ? AND userId = otherUser AND tickType < 3", new String[]{otherUserId});
        }
        try (Cursor c = db.rawQuery("SELECT _id, uniqueID, userId, text, type, timestamp, tickType FROM messages"
                        + " WHERE otherUser = ? AND _id < ? ORDER BY _id DESC LIMIT " + PAGE_SIZE,
                new String[]{otherUserId, cursor == null ? String.valueOf(Long.MAX_VALUE) : cursor})) {
            while (c.moveToNext()) {
                JSONObject json = new JSONObject().put("uniqueID", c.getString(1)).put("userId", c.getString(2))
                        .put("text", c.getString(3)).put("type", c.getInt(4)).put("timestamp", c.getString(5))
                        .put("tickType", c.getInt(6));
                ChatMessage message = CommonUtils.fromJson(json.toString(), ChatMessage.class);
                // Own messages below tick 3 are kept in the adapter's map so tick updates reach them.
                boolean pending = !otherUserId.equals(message.getUserId()) && message.getTickType() < 3;
                listener.onMessageReceived(message, pending, null, c.getString(0), false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
