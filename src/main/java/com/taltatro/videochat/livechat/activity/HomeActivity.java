/*
 * Main menu screen: its buttons open the app's other screens, a hamburger PowerMenu offers rating,
 * sharing and the privacy policy, and a socket connection listens for incoming calls. onResume
 * registers this activity as the SocketManager listener and connects. onConnected then emits a
 * "UserStatus" event, and a "CallPing" message opens CallingActivity as the receiver. onDestroy
 * removes the listener and disconnects. A launch or new intent with notification type 0 opens the
 * chat list, and Back asks for a rating once and afterwards confirms exit.
 */
package com.taltatro.videochat.livechat.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.BuildConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.NativeAdsLoader;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.HomeBinding;
import com.taltatro.videochat.livechat.helper.CallConstants;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.PowerMenuFactory;
import com.taltatro.videochat.livechat.listener.CompletionListener;
import com.taltatro.videochat.livechat.model.ice.IceConfig;
import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.taltatro.videochat.livechat.socket.ChatSocketCallback;
import com.taltatro.videochat.livechat.socket.SocketManager;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements View.OnClickListener, ChatSocketCallback {

    HomeBinding binding;
    String userId;
    /**
     * Set in setupView and read by onBackPressed, so setupView has to run before Back is handled.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.home_layout);
        AdsConfig.showFailAd(this);
        new NativeAdsLoader().showNativeAd(this,binding.adContainer);
        CommonUtils.showUpdateDialog(this);
        setupView();
    }

    /**
     * Built in setupView; onHamburger and menuListener both act on it.
     */
    private PowerMenu powerMenu;
    /**
     * Positions 0, 1 and 2 open the rating dialog, a share chooser and the privacy policy screen;
     * any other position shows a toast. The menu then records the selection and closes for every
     * position, the default included.
     */
    private final OnMenuItemClickListener<PowerMenuItem> menuListener = new OnMenuItemClickListener<PowerMenuItem>() {
        @Override
        public void onItemClick(int position, PowerMenuItem item) {

            switch (position) {
                case 0:
                    CommonUtils.showRatingDialog(HomeActivity.this);
                    break;
                case 1:
                    // Any exception from building or starting the chooser is dropped, and the menu
                    // still records the selection and closes below.
                    try {
                        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Live Video Call Chat");
                        String shareMessage = "\nRandon Video Call With Girls And Boys around you\n\n";
                        // The store link is built from BuildConfig.APPLICATION_ID, so it follows
                        // the package the app is built under.
                        shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID + "\n\n";
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                        startActivity(Intent.createChooser(sharingIntent, "choose one"));

                    } catch (Exception e) {
                    }

                    break;

                case 2:

                    try {
                        startActivity(new Intent(HomeActivity.this, PravacyPolicy.class));

                    } catch (Exception e) {
                    }
                    break;

                default:

                    Toast.makeText(getApplicationContext(), "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            }
            powerMenu.setSelectedPosition(position);
            powerMenu.dismiss();

        }
    };

    private void setupView() {
        prefs = getSharedPreferences("LiveChatAppPref", MODE_PRIVATE);

        // The menu is created before the permission and profile checks, so onHamburger has a menu
        // even when this activity is about to finish.
        powerMenu = PowerMenuFactory.createPowerMenu(this, this, menuListener);
        // The write-storage permission is requested only when it is not yet granted, with request
        // code 100.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100
            );
        }
        // Without a profile, login opens and this activity finishes. finish() does not return,
        // so the click listeners below are still attached and userId stays null.
        if (App.getUserProfile(this) != null) {
            userId = App.getUserProfile(this).getUserId();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }

        binding.callBtn.setOnClickListener(this);
        binding.historyBtn.setOnClickListener(this);
        binding.friendReqBtn.setOnClickListener(this);
        binding.myfriendBtn.setOnClickListener(this);
        binding.profileBtn.setOnClickListener(this);
        binding.chatBtn.setOnClickListener(this);
        // Notification type 0 opens the chat list at launch. onNewIntent does the same when an
        // intent reaches a running instance.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey(CallExtras.NOTIFICATION_TYPE)) {
            if (bundle.getInt(CallExtras.NOTIFICATION_TYPE) == 0) {
                openActivity(ChatListActivity.class);
            }
        }
    }


    /**
     * Runs once the socket connects and sends this user's id with status 0 on the "ChatServer"
     * channel. userId is null when setupView found no profile.
     */
    @Override
    public void onConnected() {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            object.put("status", 0);
            object.put("eventName", "UserStatus");
            SocketManager.getInstance().emit("ChatServer", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessage(JSONObject object) {
        try {
            String eventName = object.getString("eventName");

            // The whole message goes to CallingActivity as a string, and its "ice_server" field is
            // parsed into IceConfig. A missing "eventName" or "ice_server" raises a JSONException,
            // which is printed, and no screen opens.
            if (eventName.equals("CallPing")) {
                // Incoming call: open the calling screen as the receiving side
                Intent i = new Intent(HomeActivity.this, CallingActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(CallExtras.EXTRA_CALL_DATA, object.toString());

                IceConfig config = CommonUtils.fromJson(object.getString("ice_server"), IceConfig.class);
                i.putExtra(CallExtras.EXTRA_ICE_CONFIG, config);

                // The role is passed as the enum's ordinal, so CallingActivity has to read it back
                // as an int.
                i.putExtra(CallExtras.CALL_ROLE, CallConstants.CallRole.Receiver.ordinal());
                startActivity(i);

            } else if (eventName.equals("Chatting")) {

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every onResume. The listener is removed only in onDestroy, because onPause does
     * nothing, so calls still arrive while another screen is in front.
     */
    void registerEvents() {
        SocketManager.getInstance().setListener(this);
        SocketManager.getInstance().connect(this);
    }


    void unregisterEvents() {
        SocketManager.getInstance().removeListener(this);
    }

    @Override
    public void onBackPressed() {
        // The first Back press shows the rating dialog and writes "isRated" whatever the user
        // chooses, and the activity stays open. Later presses ask for confirmation, and confirming
        // finishes the activity.
        if (!prefs.contains("isRated")) {
            CommonUtils.showRatingDialog(this);
            SharedPreferences sharedPreferences = getSharedPreferences("LiveChatAppPref",
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("isRated",true);
            editor.apply();

        } else {
            CommonUtils.showConfirmDialog(this, getString(R.string.are_exit), new CompletionListener() {
                @Override
                public void onComplete() {
                    finish();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.callBtn: {
                openActivity(VideoCallActivity.class);
            }
            break;
            case R.id.chatBtn: {

                // Chat and history are opened through AdsConfig.showAdOnActivity with their target
                // class. The other buttons start their screen directly.
                AdsConfig.showAdOnActivity(HomeActivity.this, ChatListActivity.class, "false");
            }
            break;
            case R.id.historyBtn: {

                AdsConfig.showAdOnActivity(HomeActivity.this, HistoryActitvity.class, "false");
            }
            break;
            case R.id.friendReqBtn: {
                openActivity(FriendRquestActivity.class);
            }
            break;
            case R.id.myfriendBtn: {
                openActivity(MyFriendActivity.class);
            }
            break;

            case R.id.profileBtn:
                openActivity(ProfileActivity.class);
                break;
        }
    }

    private void openActivity(Class clazz) {
        startActivity(new Intent(this, clazz));
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEvents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        SocketManager.getInstance().disconnect(this);
    }


    /**
     * Public and taking a View, so it can be bound as a layout click handler. It toggles the menu
     * and anchors it below the tapped view.
     */
    public void onHamburger(View view) {
        if (powerMenu.isShowing()) {
            powerMenu.dismiss();
        } else {
            powerMenu.showAsDropDown(view);
        }
    }

    /**
     * Handles intents delivered to an instance that is already running, with the same notification
     * check that setupView runs at launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.containsKey(CallExtras.NOTIFICATION_TYPE)) {
            if (bundle.getInt(CallExtras.NOTIFICATION_TYPE) == 0) {
                openActivity(ChatListActivity.class);
            }
        }
    }
}
