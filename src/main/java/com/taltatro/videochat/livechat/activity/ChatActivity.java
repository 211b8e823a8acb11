/*
 * Runs one chat screen between the signed-in user and one other user over a shared socket
 * connection. onCreate reads the other user's profile from the launching intent, sets up the paged
 * message list and loads that user's avatar. onResume registers this activity with the socket;
 * onConnected then loads stored messages and asks whether the other user is online. Outgoing text
 * and image messages are built as JSON, saved locally and then shown and emitted through
 * onMessageReceived. onMessage handles incoming events by eventName: online status, chat messages
 * with delivery and read ticks, tick updates and typing, with the paused flag deciding between
 * notifying and marking read.
 */
package com.taltatro.videochat.livechat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.adapter.ChatAdapter;
import com.taltatro.videochat.livechat.binding.ChatBindingBase;
import com.taltatro.videochat.livechat.listener.MessageListener;
import com.taltatro.videochat.livechat.model.ChatMessage;
import com.taltatro.videochat.livechat.data.chat.ChatSession;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.NotificationHelper;
import com.taltatro.videochat.livechat.helper.PagingScrollListener;
import com.taltatro.videochat.livechat.helper.PermissionHelper;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;
import com.taltatro.videochat.livechat.socket.ChatSocketCallback;
import com.taltatro.videochat.livechat.socket.SocketManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends BaseActivity implements View.OnClickListener, ChatSocketCallback, TextWatcher, MessageListener, ChatAdapter.DateListener {

    /**
     * Set in onCreate before readExtras runs, because readExtras already attaches the back button
     * listener through it.
     */
    ChatBindingBase binding;
    /**
     * pageCursor holds the cursor of the last page loaded and is handed to the next paging
     * request; userId is the signed-in user and otherUserId is the chat partner.
     */
    String otherUserId, pageCursor, userId;
    UserProfile otherUser;
    PagingScrollListener scrollListener;
    /**
     * Local store that saves messages with a tick type, updates their tick types and loads pages
     * of stored messages back through onMessageReceived.
     */
    VideoDatabaseHelper chatManager;
    Calendar calendar = Calendar.getInstance();
    /**
     * Created on the main thread, so the delayed typing reset posted to it runs there too.
     */
    Handler handler = new Handler();
    /**
     * paused follows onPause and onResume; otherOnline comes from IsOnline events and is sent as
     * IsOnline in every payload; fromNotification is true when the launch intent has the
     * IsfromNotification key; connected turns true after the first onConnected load.
     */
    boolean paused, otherOnline, fromNotification, connected;
    /**
     * Last visible item position from the scroll listener, used to decide whether an incoming
     * message should auto-scroll the list.
     */
    private int scrollPosition;
    /**
     * 2000 ms window after which the typing state is sent as false again.
     */
    int typingDelayMillis = 2 * 1000;
    /**
     * Guards the window so only one typing=true event is sent per 2000 ms, however many characters
     * are typed.
     */
    boolean isTyping = false;
    // Ticks of the open chat's messages that came while paused; onResume sends them as read.
    List<JSONObject> unseenTicks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before readExtras, which uses the binding.
        binding = DataBindingUtil.setContentView(this, R.layout.chat_screen);
        readExtras();
        setupViews();
        loadAvatar();
    }


    /**
     * Emits a typing event whose eventName is the user_typing string; onMessage on the other side
     * matches the same string and reads is_typing, 1 for typing and 0 for stopped.
     */
    private void sendTyping(boolean typing) {
        try {

            JSONObject obj = new JSONObject();
            JSONObject payload = new JSONObject();
            payload.put("userId", userId);
            payload.put("OtherUserId", otherUserId);
            payload.put("is_typing", typing ? 1 : 0);
            payload.put("IsOnline", otherOnline ? 1 : 0);
            obj.put("data", payload);
            obj.put("eventName", getString(R.string.user_typing));
            SocketManager.getInstance().emit("ChatServer", obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Scrolls to the last row only when the flag is set and an adapter exists; before the first
     * message there is no adapter, so nothing happens.
     */
    private void scrollToBottom(boolean shouldScroll) {

        ChatAdapter chatAdapter = ((ChatAdapter) binding.chatRecycler.getAdapter());
        if (chatAdapter != null && shouldScroll)
            binding.chatRecycler.smoothScrollToPosition(chatAdapter.getItemCount() - 1);

    }


    /**
     * A profile image that is already an http URL is used as is; a bare name such as abc.jpg
     * becomes the api_base_url string followed by ProfilePic/abc.jpg.
     */
    private void loadAvatar() {

        String url = CommonUtils.isHttpUrl(otherUser.getProfileImage()) ? otherUser.getProfileImage() : getString(R.string.api_base_url) + "ProfilePic/" + otherUser.getProfileImage();
        binding.userNameText.setText(otherUser.getName());

        // Ion loads the bitmap asynchronously; when it yields no bitmap, the gender drawable is
        // used instead: male for gender 0, female for any other value.
        Ion.with(this).load(url).withBitmap().asBitmap().setCallback(new FutureCallback<Bitmap>() {
            @Override
            public void onCompleted(Exception e, Bitmap result) {

                if (result != null) {
                    binding.profileIcon.setImageBitmap(result);
                } else
                    binding.profileIcon.setBackgroundResource(otherUser.getGender() == 0 ? R.drawable.male : R.drawable.female);

            }
        });

    }

    /**
     * Request code 106 is the one onActivityResult checks before sending the picked image.
     */
    private void openImagePicker() {

        try {

            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, 106);

        } catch (Exception exp) {

            exp.printStackTrace();

        }
    }


    private void readExtras() {

        chatManager = VideoDatabaseHelper.getInstance(App.getAppContext());
        Bundle extras = getIntent().getExtras();
        // Only the key's presence counts, not its value; onDestroy uses this flag to send
        // userOffline.
        fromNotification = extras.containsKey("IsfromNotification");
        // The launch intent must carry a UserProfile under EXTRA_USER; every later step depends on
        // otherUser and otherUserId.
        otherUser = (UserProfile) extras.getSerializable(CallExtras.EXTRA_USER);
        otherUserId = otherUser.getUserId();

        userId = App.getUserProfile(this).getUserId();
        binding.backButton.setOnClickListener(this);
    }

    private void setupViews() {

        binding.sendButton.setOnClickListener(this);
        binding.cameraButton.setOnClickListener(this);
        binding.messageInput.addTextChangedListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        binding.chatRecycler.setLayoutManager(layoutManager);
        binding.chatRecycler.setHasFixedSize(true);

        // The listener is created once, so the scroll callbacks always belong to a single
        // instance.
        if (scrollListener == null) {

            scrollListener = new PagingScrollListener(layoutManager) {

                @Override
                public synchronized void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                    // Paging starts only after the adapter exists, that is once the first message
                    // has been shown, and it asks for the page after pageCursor.
                    if (binding.chatRecycler.getAdapter() != null) {

                        chatManager.loadVideoMessages(ChatActivity.this, otherUserId, pageCursor);
                        // Resets the listener's paging state after each request so the next scroll
                        // to the end can trigger another load.
                        scrollListener.resetState();
                    }


                }

                @Override
                public void onScrolledToPosition(int lastVisibleItemPosition) {
                    // Kept so onMessage can tell whether the user was at the bottom when a new
                    // message arrives.
                    scrollPosition = lastVisibleItemPosition;
                }

            };
        }

        binding.chatRecycler.addOnScrollListener(scrollListener);

    }


    /**
     * Called from onResume; the listener is removed only in onDestroy, so socket events keep
     * arriving while paused, and onMessage checks paused for that reason.
     */
    void registerSocket() {
        SocketManager.getInstance().setListener(this);
        SocketManager.getInstance().connect(this);
    }

    void unregisterSocket() {
        SocketManager.getInstance().removeListener(this);
    }


    /**
     * Local time in the pattern yyyy-MM-dd HH:mm:ss; a time of 2:05:09 PM prints its time part as
     * 14:05:09.
     */
    String currentTimestamp() {

        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 106 && resultCode == RESULT_OK) {

            try {

                String path = CommonUtils.getPathFromUri(this, data.getData());
                if (path != null) {

                    // Byte count divided by 2048, so only files below 10240 bytes pass: 8000 bytes
                    // gives 3.9 and is sent, 12288 bytes gives 6.0 and shows file_size_error.
                    float length = new File(path).length() / 2048.0F;
                    if (length < 5.0F) {

                        ChatMessage message = new ChatMessage();
                        message.setOtherUserId(otherUserId);
                        message.setUniqueId(CommonUtils.createUniqueName(otherUserId));
                        message.setUserId(userId);
                        message.setFormattedDate(currentTimestamp());
                        // For images the message text is the local file path; the file content
                        // goes out separately under byte.
                        message.setText(path);
                        message.setType(PermissionHelper.MessageType.IMAGE.ordinal());

                        JSONObject mainObj = new JSONObject();
                        JSONObject payLoad = new JSONObject();
                        payLoad.put("userId", userId);
                        payLoad.put("OtherUserId", otherUserId);
                        payLoad.put("timestamp", currentTimestamp());
                        payLoad.put("IsOnline", (otherOnline ? 1 : 0));
                        payLoad.put("uniqueID", message.getUniqueId());
                        payLoad.put("text", message.getText());
                        payLoad.put("tickType", -1);
                        payLoad.put("type", message.getType());
                        mainObj.put("eventName", "Chatting");
                        // Only image messages carry the raw file bytes at the top level; text
                        // messages have no byte key.
                        mainObj.put("byte", CommonUtils.readFileBytes(path));
                        mainObj.put("data", payLoad);
                        mainObj.put("userObj", CommonUtils.toJson(App.getUserProfile(this)));
                        // A copy made through toString, so replacing userObj with the other user's
                        // profile for local storage leaves mainObj still carrying the sender's own
                        // profile to emit.
                        JSONObject chatObject = new JSONObject(mainObj.toString());
                        chatObject.put("userObj", CommonUtils.toJson(otherUser));
                        // Stored with tick type -1, the same value the payload carries until tick
                        // updates arrive.
                        chatManager.saveMessage(chatObject, -1);
                        // Adds the row, keys it by uniqueId in the adapter and emits mainObj,
                        // since onMessageReceived emits any non-null chatObject.
                        onMessageReceived(message, true, mainObj, null, true);

                    } else {
                        showMessage(getString(R.string.file_size_error));
                    }

                } else
                    showMessage(getString(R.string.file_upload_failed));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.backbtn: {
                finish();
                break;
            }

            // Text the user can send has a trimmed length of 1 to 999, since onTextChanged only
            // enables the button in that range.
            case R.id.sendbtn: {
                try {

                    ChatMessage message = new ChatMessage();
                    message.setOtherUserId(otherUserId);
                    message.setUniqueId(CommonUtils.createUniqueName(otherUserId));
                    message.setUserId(userId);
                    message.setFormattedDate(currentTimestamp());
                    message.setText(binding.messageInput.getText().toString().trim());
                    message.setType(PermissionHelper.MessageType.TEXT.ordinal());
                    // Cleared after the trimmed text was read into the message, and before the
                    // JSON is built from the message.
                    binding.messageInput.getText().clear();

                    JSONObject mainObj = new JSONObject();
                    JSONObject payLoad = new JSONObject();
                    payLoad.put("userId", userId);
                    payLoad.put("OtherUserId", otherUserId);
                    payLoad.put("timestamp", currentTimestamp());
                    payLoad.put("IsOnline", (otherOnline ? 1 : 0));
                    payLoad.put("uniqueID", message.getUniqueId());
                    payLoad.put("text", message.getText());
                    payLoad.put("tickType", -1);
                    payLoad.put("type", message.getType());
                    mainObj.put("eventName", "Chatting");
                    mainObj.put("data", payLoad);
                    mainObj.put("userObj", CommonUtils.toJson(App.getUserProfile(this)));
                    // Same copy-then-swap as for images: the stored copy carries the other user's
                    // profile, and the emitted mainObj carries the sender's.
                    JSONObject chatObject = new JSONObject(mainObj.toString());
                    chatObject.put("userObj", CommonUtils.toJson(otherUser));
                    chatManager.saveMessage(chatObject, -1);
                    onMessageReceived(message, true, mainObj, null, true);


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case R.id.camerabtn: {
                openImagePicker();
                break;
            }

        }

    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The socket listener is only removed here, not in onPause.
        unregisterSocket();
        if (fromNotification) {
            // Only screens opened from a notification announce the signed-in user as offline when
            // they close.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("eventName", "userOffline");
                SocketManager.getInstance().emit("ChatServer", jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a flag; the socket stays registered, and onMessage uses this to notify and to delay
        // read ticks.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            // Announces the signed-in user's status each time the screen comes back, before the
            // deferred ticks are sent.
            jsonObject.put("status", 0);
            jsonObject.put("eventName", "UserStatus");
            SocketManager.getInstance().emit("ChatServer", jsonObject);
            // Each tick queued while paused is turned into a read tick 3, stored locally and then
            // emitted to the sender.
            for (JSONObject tick : unseenTicks) {
                tick.put("tickType", 3);
                chatManager.updateVideoTickType(tick);
                SocketManager.getInstance().emit("ChatServer", tick);
            }
            // Cleared so the same read ticks are not sent again on the next resume.
            unseenTicks.clear();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        paused = false;
        // Connects again after paused is cleared; onConnected then decides between the first load
        // and a status update.
        registerSocket();

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Trimmed length decides the button: two spaces, hi and a space give 2 and enable it,
        // spaces alone give 0 and disable it, 1000 characters disable it.
        int length = binding.messageInput.getText().toString().trim().length();
        boolean canSend = (length > 0 && length < 1000);
        binding.sendButton.setEnabled(canSend);

        // Starts one typing window: typing=true now, typing=false after typingDelayMillis, and
        // edits inside the window send nothing more.
        if (binding.sendButton.isEnabled() && !isTyping) {
            isTyping = true;
            sendTyping(isTyping);

            // reset the typing state after the delay
            handler.postDelayed(new Thread(new Runnable() {
                @Override
                public void run() {
                    isTyping = false;
                    // The Thread object only serves as a Runnable; the handler calls its run on
                    // the main thread, and no new thread is started.
                    sendTyping(isTyping);
                }
            }), typingDelayMillis);

        }

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onConnected() {
        // The first connection loads the newest stored messages with a null cursor; later
        // connections, such as reconnects, only resend the user's status.
        if (!connected) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    chatManager.loadVideoMessages(ChatActivity.this, otherUserId, null);
                    scrollToBottom(true);
                    // Set inside the UI runnable, after the load and scroll.
                    connected = true;
                }
            });

        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("userId", userId);
                jsonObject.put("status", 0);
                jsonObject.put("eventName", "UserStatus");
                SocketManager.getInstance().emit("ChatServer", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONObject onlineRequest = new JSONObject();

        try {

            // Both branches then ask the server whether the other user is online; the answer
            // returns as an IsOnline event.
            onlineRequest.put("userId", otherUserId);
            onlineRequest.put("eventName", "IsOnline");
            SocketManager.getInstance().emit("ChatServer", onlineRequest);

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(ChatMessage chatMessage, boolean addInList, JSONObject chatObject, String cursor, boolean scrollBottom) {

        // A non-null cursor marks a paged load: it is kept for the next request and passed to
        // addMessage as true.
        if (cursor != null) {
            pageCursor = cursor;

        }

        ChatAdapter chatAdapter = (ChatAdapter) binding.chatRecycler.getAdapter();
        if (chatAdapter != null) {
            chatAdapter.addMessage(chatMessage, cursor != null);

            // Only messages passed with addInList set are also put into the adapter's uniqueId
            // map.
            if (addInList) {
                chatAdapter.putMessage(chatMessage.getUniqueId(), chatMessage);
            }
            scrollToBottom(scrollBottom);
        } else {

            // The first message creates the adapter with a one-item list; this branch does not
            // scroll.
            List<ChatMessage> messages = new ArrayList<>();
            messages.add(chatMessage);
            ChatAdapter adapter = new ChatAdapter(this, messages, userId);
            if (addInList) {
                adapter.putMessage(chatMessage.getUniqueId(), chatMessage);
            }
            binding.chatRecycler.setAdapter(adapter);
        }

        // Callers pass null when nothing should go to the server; sent and read-tick objects are
        // emitted here after the row is shown.
        if (chatObject == null) return;
        SocketManager.getInstance().emit("ChatServer", chatObject);

    }

    @Override
    public void onMessage(JSONObject message) {

        try {

            String eventName = message.getString("eventName");

            // Only status answers about the open chat's user are applied, and a status of 1 counts
            // as online.
            if (eventName.equalsIgnoreCase("IsOnline")
                    && message.getString("OtherUserId").equalsIgnoreCase(otherUserId))  //status 1 online, 0 offline
            {

                // Socket callbacks are moved to the UI thread before they touch views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            otherOnline = message.getInt("status") == 1;
                            binding.onlineText.setVisibility(otherOnline ? View.VISIBLE : View.INVISIBLE);
                        } catch (JSONException exp) {
                            exp.printStackTrace();
                        }
                    }
                });

            } else if (eventName.equalsIgnoreCase("Chatting")
                    && message.getJSONObject("data").getString("OtherUserId").equalsIgnoreCase(userId)) {

                JSONObject dataObject = message.getJSONObject("data");

                if (paused) {

                    ChatSession session = new ChatSession();
                    // Falls back to 1 unread when no store is set.
                    int unReadChats = chatManager != null ? chatManager.getUnreadChatCount() : 1;

                    session.setPayload(dataObject);
                    session.setTotal(unReadChats);
                    UserProfile userProfile = CommonUtils.fromJson(message.getString("userObj"), UserProfile.class);
                    session.setProfile(userProfile);
                    // While paused, any incoming message raises a notification whose intent
                    // reopens this screen for the sender with IsfromNotification set, and a
                    // delivered tick 2 goes back to the sender.
                    session.setPosition(2);

                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra(CallExtras.EXTRA_USER, userProfile);
                    intent.putExtra("IsfromNotification", true);

                    NotificationHelper notificationHelper = new NotificationHelper(this);
                    notificationHelper.showNotification(session, intent);
                    notificationHelper.release();

                    JSONObject deliveredTick = new JSONObject();
                    deliveredTick.put("eventName", "TickUpdate");
                    deliveredTick.put("userId", userId);
                    deliveredTick.put("tickType", 2);
                    deliveredTick.put("uniqueID", dataObject.getString("uniqueID"));
                    deliveredTick.put("OtherUserId", dataObject.getString("userId"));
                    SocketManager.getInstance().emit("ChatServer", deliveredTick);
                }

                final ChatMessage chatMessage = CommonUtils.fromJson(dataObject.toString(), ChatMessage.class);
                final JSONObject tickData = new JSONObject();
                tickData.put("eventName", "TickUpdate");
                tickData.put("userId", userId);

                // tick type 3 for messages from the open chat while it shows, 2 otherwise
                boolean fromOtherUser = chatMessage.getUserId().equalsIgnoreCase(otherUserId);
                // For example, a message from the open chat's user while the screen shows is
                // stored as 3 and read at once, and the same message while paused is stored as 2
                // and queued.
                final boolean isRead = fromOtherUser && !paused;
                tickData.put("tickType", isRead ? 3 : 2);
                tickData.put("uniqueID", chatMessage.getUniqueId());
                tickData.put("OtherUserId", dataObject.getString("userId"));
                // The whole incoming event is stored with the tick chosen above.
                chatManager.saveMessage(message, isRead ? 3 : 2);

                if (fromOtherUser) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Passing tickData makes onMessageReceived emit the tick 3 after the
                            // row is added; while paused the tick 2 went out above and the tick 3
                            // waits for onResume. The false scroll flag leaves scrolling to the
                            // check below.
                            if (!isRead) unseenTicks.add(tickData);
                            onMessageReceived(chatMessage, false, isRead ? tickData : null, null, false);
                            ChatAdapter chatAdapter = (ChatAdapter) binding.chatRecycler.getAdapter();
                            // Auto-scrolls only if the user was at the bottom: with 10 rows after
                            // the add and a last visible position of 8, it scrolls to row 9.
                            if (chatAdapter != null && (chatAdapter.getItemCount() - 2) == scrollPosition) {
                                binding.chatRecycler.smoothScrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                        }
                    });
                } else {
                    // Messages from other chats are not shown; only their tick 2 goes back to the
                    // sender.
                    SocketManager.getInstance().emit("ChatServer", tickData);
                }

            } else if (eventName.equalsIgnoreCase("TickUpdate")) {

                final JSONObject tickData = message.getJSONObject("data");
                // Every tick update is stored and passed on as UpdateReceiverTick; only ticks from
                // the open chat's user change a visible row.
                boolean showTick = tickData.getString("userId").equalsIgnoreCase(otherUserId);
                JSONObject receiverTick = new JSONObject();
                receiverTick.put("eventName", "UpdateReceiverTick");
                // A copy made through toString, so the emitted event does not share the data
                // object used below.
                receiverTick.put("data", new JSONObject(tickData.toString()));
                SocketManager.getInstance().emit("ChatServer", receiverTick);

                final ChatMessage chatMessage = CommonUtils.fromJson(tickData.toString(), ChatMessage.class);
                chatManager.updateVideoTickType(tickData);

                if (binding.chatRecycler.getAdapter() != null && showTick) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ChatAdapter) binding.chatRecycler.getAdapter()).updateMessage(chatMessage);
                        }
                    });
                }

            } else if (eventName.equalsIgnoreCase("TickUpdatePersonal")) {

                // Personal tick updates are stored and applied to the visible list without
                // checking which user they concern.
                final ChatMessage chatMessage = CommonUtils.fromJson(message.getJSONObject("data").toString(), ChatMessage.class);
                chatManager.updateVideoTickType(message.getJSONObject("data"));
                if (binding.chatRecycler.getAdapter() != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((ChatAdapter) binding.chatRecycler.getAdapter()).updateMessage(chatMessage);
                        }
                    });

                }

            } else if (eventName.equalsIgnoreCase("UpdateReceiverTick")) {
                // Only the local store is updated; no row changes.
                chatManager.updateVideoTickType(message.getJSONObject("data"));
            } else if (eventName.equals(getString(R.string.user_typing))) {
                JSONObject payload = message.getJSONObject("data");
                // Typing events from anyone but the open chat's user are ignored; is_typing 1
                // shows the label, any other value hides it.
                if (payload.getString("userId").equalsIgnoreCase(otherUserId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                binding.typingText.setVisibility(message.getJSONObject("data").getInt("is_typing") == 1 ? View.VISIBLE : View.GONE);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }


        } catch (Exception e) {
            // Any missing key or bad value ends up here, and the event is dropped after the trace
            // is printed.
            e.printStackTrace();
        }

    }

    @Override
    public void onDateShown(String date) {

        if (binding.dateText.getVisibility() == View.GONE)
            binding.dateText.setVisibility(View.VISIBLE);
        binding.dateText.setText(date);
    }
}
