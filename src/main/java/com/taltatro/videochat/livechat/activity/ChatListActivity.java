/*
 * Shows the signed-in user's stored chat conversations as a list read from the local chat
 * database, and opens a conversation when an item is tapped. A guest account (account type below
 * zero) gets only a sign-up prompt, and onCreate stops before the list or database are set up. The
 * list is filled by ChatListLoader, an AsyncTask started by onRefresh, which reads chatRepository
 * off the UI thread and swaps in a fresh ChatListAdapter. chatRepository stays null until the
 * storage permission is held, so tapping a chat without it saves the sender in selectedUser and
 * runs the permission flow, which ends in openChatActivity. Items restored from saved state are
 * shown first, and a reload is started right after.
 */
package com.taltatro.videochat.livechat.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.NativeAdsLoader;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.adapter.ChatListAdapter;
import com.taltatro.videochat.livechat.binding.SwipeListBinding;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.PermissionHelper;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;
import com.taltatro.videochat.livechat.listener.ItemListener;
import com.taltatro.videochat.livechat.model.history.ChatHistory;
import com.taltatro.videochat.livechat.model.history.ChatHistoryItem;

import java.io.File;
import java.util.List;

public class ChatListActivity extends BaseActivity implements View.OnClickListener, ItemListener {

    /**
     * Set first thing in onCreate; the loader's onPostExecute still checks it for null before
     * touching views.
     */
    SwipeListBinding binding;

    /**
     * Null while the storage permission is missing; onItemSelected uses that null to choose
     * between opening the chat and asking for the permission.
     */
    VideoDatabaseHelper chatRepository;

    /**
     * Stored in the "permissionStatus" preferences file, keyed by permission name, recording
     * whether that permission has been asked for before; ensurePermissions reads it to tell a
     * first request from a lasting denial.
     */
    private SharedPreferences prefs;

    /**
     * Sender of the tapped item, kept across the permission request so openChatActivity knows whom
     * to open the chat with.
     */
    UserProfile selectedUser;

    /**
     * Reloads the chat list: shows progress on the UI thread, reads the database in the
     * background, then replaces the adapter with one holding the result. As an inner class each
     * run refers to the activity that started it.
     */
    @SuppressLint("StaticFieldLeak")
    private class ChatListLoader extends AsyncTask<String, Void, List<ChatHistoryItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }

        /**
         * Override this method to perform a computation on a background thread. The
         * specified parameters are the parameters passed to {@link #execute}
         * by the caller of this task.
         * <p>
         * This method can call {@link #publishProgress} to publish updates
         * on the UI thread.
         *
         * @param strings The parameters of the task.
         * @return A result, defined by the subclass of this task.
         * @see #onPreExecute()
         * @see #onPostExecute
         * @see #publishProgress
         */
        @Override
        protected List<ChatHistoryItem> doInBackground(String... strings) {
            // chatRepository is assigned once storage permission is held: in onCreate, or when
            // a chat opens after the grant.
            if (chatRepository != null) {
                // An empty list is still non-null, so onPostExecute shows the (empty) list rather
                // than the empty view.
                return chatRepository.getChatList();
            }
            // With no repository the null result makes onPostExecute show the empty view.
            return null;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param chatHistoryItemList The result of the operation computed by {@link #doInBackground}.
         * @see #onPreExecute
         * @see #doInBackground
         * @see #onCancelled(Object)
         */
        @Override
        protected void onPostExecute(List<ChatHistoryItem> chatHistoryItemList) {
            super.onPostExecute(chatHistoryItemList);
            // Progress is hidden before the binding check so the indicator is cleared even when no
            // views are updated.
            hideProgress();
            if (binding != null) {
                if (chatHistoryItemList != null) {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.emptyView.setVisibility(View.GONE);
                    // A new adapter is built on every run, so the list mirrors the latest database
                    // read instead of merging into the old rows.
                    ChatListAdapter chatListAdapter = new ChatListAdapter(ChatListActivity.this, chatHistoryItemList);
                    binding.recyclerView.setAdapter(chatListAdapter);
                } else {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows restored items at once when there are any and no adapter is set yet, then always
     * starts a database reload through onRefresh so the restored snapshot gets replaced. With null
     * chatHistory and no adapter nothing is shown until the loader finishes.
     */
    private void showChatList(ChatHistory chatHistory) {

        if (binding.recyclerView.getAdapter() != null) {
            binding.recyclerView.setAdapter(binding.recyclerView.getAdapter());
        } else {
            if (chatHistory != null) {
                ChatListAdapter chatListAdapter = new ChatListAdapter(this, chatHistory.getItems());
                binding.recyclerView.setAdapter(chatListAdapter);
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
            }
        }
        onRefresh();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.fragment_chat);

        binding.toolbar.titleText.setText(getString(R.string.my_chat));

        // Guest accounts stop here: no ads, database, layout manager, prefs or list are set up.
        if (App.getUserProfile(this).getAccountType() < 0) {
            binding.loginLayout.setVisibility(View.VISIBLE);
            binding.tvSignup.setOnClickListener(this);
            return;
        }

        AdsConfig.showFailAd(this);
        new NativeAdsLoader().showBannerAd(this, binding.adContainer);

        // The database is opened here only if the permission was granted earlier; otherwise
        // chatRepository stays null until openChatActivity runs.
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission == PackageManager.PERMISSION_GRANTED) {
            chatRepository = VideoDatabaseHelper.getInstance(App.getAppContext());
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        prefs = getSharedPreferences("permissionStatus",
                MODE_PRIVATE);

        ChatHistory chatHistory = null;
        // Items saved by onSaveInstanceState on recreation; on a fresh start this stays null.
        if (savedInstanceState != null && savedInstanceState.containsKey(CallExtras.EXTRA_CHAT_HISTORY)) {
            chatHistory = (ChatHistory) savedInstanceState.get(CallExtras.EXTRA_CHAT_HISTORY);
        }
        showChatList(chatHistory);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding.recyclerView.getAdapter() != null) {
            ChatHistory chatHistory = new ChatHistory();
            // Both places that set an adapter here set a ChatListAdapter, so the cast matches.
            chatHistory.setItems(((ChatListAdapter) binding.recyclerView.getAdapter()).getItems());
            outState.putSerializable(CallExtras.EXTRA_CHAT_HISTORY, chatHistory);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 102: back from the app settings screen, 107: back from a chat
        if (requestCode == 102) {
            // Only the entry at index 2 of the helper's permission list is checked again; on
            // Android 6.0 and above a grant made in settings opens the chat for selectedUser,
            // otherwise the request flow runs again.
            String[] permissions = PermissionHelper.getInstance().permissions;
            ensurePermissions(new String[]{permissions[2]});
        } else if (requestCode == 107) {
            // The chat was started for result 107 from onItemSelected, so returning reloads the
            // list from the database.
            onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Signing up clears the session profile and deletes the serialized profile before going to
        // the login screen.
        if (v.getId() == R.id.tv_signup) {
            App.userProfile = null;
            // The path is built as the files directory, then the "serlization" folder, then
            // UserProfile.ser taken from the class's simple name.
            File fileToSerial = new File(this.getFilesDir().getAbsolutePath() + File.separator + "serlization");
            fileToSerial = new File(fileToSerial + File.separator + UserProfile.class.getSimpleName() + ".ser");
            CommonUtils.deleteRecursively(fileToSerial);

            Intent intent = new Intent(getContext(), LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK drops every activity in the task, so Back from the
            // login screen cannot return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Handles only request code 103, the code every request in this class uses; other codes match
     * no case and do nothing.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           int[] grantResults) {

        boolean allGranted;
        boolean shouldShowRationale = false;

        switch (requestCode) {
            case 103:

                // An interrupted request comes back with no results, which grants nothing.
                allGranted = grantResults.length > 0;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }

                // The rationale flag is true after a denial without "don't ask again", so it
                // separates a plain denial (explain and ask again) from a lasting one (just show a
                // message).
                for (String p : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                        shouldShowRationale = true;
                        break;
                    }
                }

                // A grant opens the chat directly; openChatActivity then sets chatRepository.
                if (allGranted) {
                    openChatActivity();
                } else if (shouldShowRationale) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage(getString(R.string.file_permission));

                    builder.setPositiveButton("Grant",
                            new DialogInterface.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                    // Asks again with the same permissions and code 103, so the
                                    // answer comes back to this method.
                                    requestPermissions(
                                            permissions,
                                            103
                                    );
                                }
                            }
                    );

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // Denied with no rationale: a message is shown and nothing more is requested.
                    showMessage(getString(R.string.unable_permission));
                }
                break;
        }
    }

    @Override
    public <T> void onItemSelected(T data, int position) {
        ChatHistoryItem item = (ChatHistoryItem) data;
        item.setTickState(0);
        binding.recyclerView.getAdapter().notifyItemChanged(position);

        if (chatRepository != null) {
            if (chatRepository.hasChat(item.getSender().getUserId())) {
                startActivityForResult(new Intent(this, ChatActivity.class).putExtra(CallExtras.EXTRA_USER, item.getSender()), 107);
            } else {
                showMessage(getString(R.string.user_db_not_error));
            }

        } else {
            selectedUser = item.getSender();
            String[] permissions = PermissionHelper.getInstance().permissions;
            ensurePermissions(new String[]{permissions[2]});
        }
    }

    /**
     * Runs with the storage permission held, so the database is read from here on and the list
     * reloaded. The chat is started without a request code, so returning from it does not
     * refresh the list.
     */
    private void openChatActivity() {
        chatRepository = VideoDatabaseHelper.getInstance(App.getAppContext());
        onRefresh();
        startActivity(new Intent(this, ChatActivity.class).putExtra(CallExtras.EXTRA_USER, selectedUser));
    }

    /**
     * Picks one of four outcomes: all granted, or Android below 6.0, opens the chat; a rationale
     * shows an explain-and-retry dialog; no rationale but a name already marked in prefs shows a
     * dialog leading to the app settings screen with result 102; otherwise the system request with
     * code 103 is made. Only permissions[0] is recorded in prefs.
     */
    private void ensurePermissions(final String[] permissions) {

        boolean allGranted = false;

        // Below API 23 permissions are granted at install time, so the chat opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            allGranted = true;
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(this, p)
                        != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
            if (!allGranted) {

                boolean shouldShowRationale = false;
                for (String p : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                        shouldShowRationale = true;
                        break;
                    }
                }

                if (shouldShowRationale) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage(getString(R.string.file_permission));

                    builder.setPositiveButton("Grant",
                            new DialogInterface.OnClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();
                                    requestPermissions(
                                            permissions,
                                            103
                                    );
                                }
                            }
                    );

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (prefs.getBoolean(permissions[0], false)) {
                    // asked before and denied for good: send the user to the app settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage(getString(R.string.file_permission));

                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "com.taltatro.videochat.livechat", null);
                            intent.setData(uri);
                            // Started for result 102 so onActivityResult checks the permission
                            // again on return.
                            startActivityForResult(intent, 102);
                            showMessage(getString(R.string.grant_call));
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // First request: the system dialog answers through onRequestPermissionsResult
                    // with code 103.
                    requestPermissions(permissions, 103);
                }

                // Marks the first permission as asked on every not-granted pass, this first one
                // included, so the next call without rationale takes the settings route.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(permissions[0], true);
                editor.apply();

            } else {

                openChatActivity();
            }

        } else {

            openChatActivity();
        }
    }

    /**
     * Starts a new ChatListLoader on each call because an AsyncTask instance can run only once. It
     * is called after restoring, after a grant and on return from a chat.
     */
    public void onRefresh() {
        new ChatListLoader().execute();
    }
}
