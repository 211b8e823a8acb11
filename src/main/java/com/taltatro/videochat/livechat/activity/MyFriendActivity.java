/*
 * Shows the signed-in user's friend list in a paged, pull-to-refresh RecyclerView and turns each
 * row action into a call, a chat or a delete. onCreate either shows a sign-up prompt for a
 * negative account type or sets up the list, and then showFriends restores a saved list or starts
 * onRefresh. Both onRefresh and the scroll listener build GetFriend requests that fetchFriends
 * sends, and the request's skip decides whether the results replace the adapter or extend it. Row
 * actions arrive through onItemChanged: calls reuse a fetched ICE config or get one in startCall,
 * while chats pass through ensurePermissions, onRequestPermissionsResult and onActivityResult
 * before reaching openChat.
 */
package com.taltatro.videochat.livechat.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.NativeAdsLoader;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.adapter.FriendAdapter;
import com.taltatro.videochat.livechat.binding.FragmentFriendBinding;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.EndlessScrollListener;
import com.taltatro.videochat.livechat.helper.PermissionHelper;
import com.taltatro.videochat.livechat.helper.VideoDatabaseHelper;
import com.taltatro.videochat.livechat.listener.ItemPositionListener;
import com.taltatro.videochat.livechat.model.ice.TurnResponse;
import com.taltatro.videochat.livechat.model.response.ListResponse;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.network.ApiClient;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFriendActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ItemPositionListener {

    FragmentFriendBinding binding;
    EndlessScrollListener scrollListener;
    String userId;
    /**
     * Set by the scroll listener before a page load and cleared by both fetchFriends callbacks, so
     * an onLoadMore that fires while a request is in flight is ignored.
     */
    boolean isLoading;
    /**
     * Offset sent as the request's skip: zero for a refresh, or the adapter's item count for the
     * next page.
     */
    int skip;
    VideoDatabaseHelper friendCache;
    /**
     * Friend picked for chat, held across the permission dialogs until openChat passes it to
     * ChatActivity.
     */
    UserProfile selectedFriend;
    /**
     * ICE config from the first successful startCall; later calls reuse it without asking the
     * server again.
     */
    TurnResponse iceServer;
    /**
     * Records, per permission name, whether it has been asked for before, which ensurePermissions
     * uses to tell a first request from one that must go through app settings.
     */
    private SharedPreferences permissionPrefs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.fragment_friend);
        binding.toolbar.titleText.setText(getString(R.string.my_friend));


        AdsConfig.showFailAd(this);
        NativeAdsLoader nativeAdsLoader = new NativeAdsLoader();
        nativeAdsLoader.showBannerAd(MyFriendActivity.this, binding.adContainer);

        // A negative account type gets only the sign-up prompt, and none of the cache, list or
        // scroll setup below runs.
        if (App.getUserProfile(this).getAccountType() < 0) {
            binding.loginLayout.setVisibility(View.VISIBLE);
            binding.tvSignup.setOnClickListener(this);
        } else {
            // The cache is opened only when storage permission is already granted; otherwise
            // friendCache stays null until openChat (after the grant) and deleteFriend skips it.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                friendCache = VideoDatabaseHelper.getInstance(App.getAppContext());
            }

            permissionPrefs = getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
            skip = 0;

            userId = App.getUserProfile(this).getUserId();
            isLoading = false;
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            binding.recyclerView.setLayoutManager(layoutManager);
            if (scrollListener == null)
                scrollListener = new EndlessScrollListener(layoutManager) {
                    @Override
                    public synchronized void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                        if (!isLoading) {
                            isLoading = true;
                            // The next page starts after the rows already shown: with 15 rows
                            // loaded, skip becomes 15 and the request asks for up to 15 more from
                            // there.
                            skip = view.getAdapter().getItemCount();
                            loadFriends();
                        }
                    }
                };
            binding.recyclerView.addOnScrollListener(scrollListener);
            binding.swipeRefresh.setOnRefreshListener(this);
            // A list saved by onSaveInstanceState is restored here so a recreated screen does not
            // refetch; without one, showFriends starts a refresh.
            ListResponse response = null;
            if (savedInstanceState != null && savedInstanceState.containsKey(CallExtras.FRIEND_LIST))
                response = (ListResponse) savedInstanceState.get(CallExtras.FRIEND_LIST);

            showFriends(response);
        }
    }

    /**
     * Requests at most 15 friends from the current skip; only the scroll listener calls it, after
     * it has set skip and isLoading.
     */
    private void loadFriends() {
        JsonObject request = new JsonObject();
        request.addProperty("eventName", "GetFriend");
        request.addProperty("id", userId);
        request.addProperty("skip", skip);
        request.addProperty("limit", 15);
        fetchFriends(request);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_signup) {
            // Clears the cached profile and the serialized profile before going to login.
            App.userProfile = null;
            String serializationDir = getFilesDir().getAbsolutePath() + File.separator + "serlization";
            CommonUtils.deleteRecursively(new File(serializationDir + File.separator + UserProfile.class.getSimpleName() + ".ser"));
            Intent intent = new Intent(getContext(), LoginActivity.class);
            // Clearing the task removes the screens that used the deleted profile, so back from
            // login does not return to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();

        }
    }

    /**
     * Resets skip to zero so that fetchFriends replaces the adapter instead of appending to it.
     */
    @Override
    public void onRefresh() {
        JsonObject request = new JsonObject();
        request.addProperty("eventName", "GetFriend");
        request.addProperty("id", userId);
        skip = 0;
        request.addProperty("skip", skip);
        request.addProperty("limit", 15);
        fetchFriends(request);
    }

    @Override
    public <T> void onItemChanged(T item, int position, int action) {
        // Action 3 opens a chat behind a permission check, 1 starts a video call and 2 deletes the
        // friend; other codes do nothing.
        switch (action) {
            case 3:
                selectedFriend = (UserProfile) item;
                String[] permissionList = PermissionHelper.getInstance().permissions;
                // Only the third entry of the helper's permission list is checked before the chat
                // opens.
                ensurePermissions(new String[]{permissionList[2]});
                break;
            case 1:
                // A config fetched by an earlier startCall is reused, which skips the IceServer
                // request.
                if (iceServer != null) {
                    startActivity(new Intent(this, CallingActivity.class).putExtra(CallExtras.EXTRA_ICE_CONFIG, iceServer.getData())
                            .putExtra(CallExtras.EXTRA_REMOTE_USER_ID, ((UserProfile) item).getUserId()));
                } else {
                    startCall(((UserProfile) item).getUserId());
                }
                break;
            case 2:
                JsonObject request = new JsonObject();
                request.addProperty("eventName", "DeleteFriend");
                request.addProperty("id", userId);
                request.addProperty("ReqUserId", ((UserProfile) item).getUserId());
                // The friend id is passed separately so the local cache can drop the same user
                // once the server answers.
                deleteFriend(request, ((UserProfile) item).getUserId());
        }

    }

    /**
     * Fetches the ICE server config, stores it in iceServer and then opens CallingActivity for
     * this friend; on failure or an unsuccessful response it only hides the progress indicator and
     * no call starts.
     */
    private void startCall(String friendId) {
        JsonObject request = new JsonObject();
        request.addProperty("eventName", "IceServer");
        Call<JsonObject> call = ApiClient.getService(this).sendEvent(request);
        showProgress();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    iceServer = CommonUtils.fromJson(response.body().toString(), TurnResponse.class);
                    MyFriendActivity.this.startActivity(new Intent(MyFriendActivity.this, CallingActivity.class)
                            .putExtra(CallExtras.EXTRA_ICE_CONFIG, iceServer.getData()).putExtra(CallExtras.EXTRA_REMOTE_USER_ID, friendId));
                }
            }
        });
    }

    private void openChat() {
        friendCache = VideoDatabaseHelper.getInstance(App.getAppContext()); // granted now: delete drops this chat
        MyFriendActivity.this.startActivity(new Intent(this, ChatActivity.class)
                .putExtra(CallExtras.EXTRA_USER, selectedFriend));
    }

    private void showFriends(ListResponse response) {
        // An existing adapter is reattached as it is; otherwise a restored list is shown directly,
        // and with neither, a first page is fetched while the progress indicator is up.
        if (binding.recyclerView.getAdapter() != null) {
            binding.recyclerView.setAdapter(binding.recyclerView.getAdapter());
        } else {
            if (response != null) {
                FriendAdapter adapter = new FriendAdapter(this, response.getData());
                binding.recyclerView.setAdapter(adapter);
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
            } else {
                showProgress();
                onRefresh();
            }
        }
    }

    /**
     * Opens the chat once every permission is granted, or straight away below API level M.
     * Otherwise it shows a rationale dialog, sends the user to app settings when the permission
     * was asked for before and no rationale is offered, or requests it directly the first time.
     */
    private void ensurePermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted = true;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }

            if (!allGranted) {
                boolean showRationale = false;
                for (String permission : permissions) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        showRationale = true;
                        break;
                    }
                }

                if (showRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage(getString(R.string.file_permission));
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Request code 103 routes the answer to onRequestPermissionsResult.
                            MyFriendActivity.this.requestPermissions(permissions, 103);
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
                    // Asked before without a rationale: the user has to grant it in the app settings
                    if (permissionPrefs.getBoolean(permissions[0], false)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("Need Multiple Permissions");
                        builder.setMessage(getString(R.string.file_permission));
                        builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Opens the settings page for this app's package; coming back from
                                // it arrives in onActivityResult with request code 102.
                                Uri uri = Uri.fromParts("package", "com.taltatro.videochat.livechat", null);
                                intent.setData(uri);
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
                        requestPermissions(permissions, 103);
                    }

                }

                // Every ungranted path marks the permission as asked, so a later call without a
                // rationale goes the settings route instead of requesting again.
                SharedPreferences.Editor editor = permissionPrefs.edit();
                editor.putBoolean(permissions[0], true);
                editor.apply();
            } else {
                openChat();
            }
        } else {
            openChat();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After returning from app settings the same check runs again, which opens the chat if the
        // user granted the permission there.
        if (requestCode == 102) {
            String[] permissionList = PermissionHelper.getInstance().permissions;
            ensurePermissions(new String[]{permissionList[2]});

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 103) {
            boolean permGranted = true;
            boolean showRationale = false;
            for (int i = 0; i < grantResults.length; i++) {
                // Any single denied result keeps the chat closed.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    permGranted = false;
                    break;
                }
            }

            for (String aPermission : permissions) {
                showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, aPermission);
                if (showRationale)
                    break;
            }

            if (permGranted) {
                openChat();
            } else {
                // A rationale means the user can still be asked in-app; without one the denial is
                // treated as final and only a message is shown.
                if (showRationale) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Need Multiple Permissions");
                    builder.setMessage(getString(R.string.file_permission));
                    builder.setPositiveButton("Grant", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            MyFriendActivity.this.requestPermissions(permissions, 103);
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
                    showMessage(getString(R.string.unable_permission));
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the adapter's current friends are saved, wrapped in a ListResponse under the key
        // that onCreate reads back.
        if (binding.recyclerView.getAdapter() != null) {
            ListResponse response = new ListResponse();
            response.setData(((FriendAdapter) binding.recyclerView.getAdapter()).getFriends());
            outState.putSerializable(CallExtras.FRIEND_LIST, response);
        }
    }

    /**
     * Sends the DeleteFriend event; onResponse shows the deleted message and, when the cache was
     * opened, removes the friend from it.
     */
    private void deleteFriend(JsonObject request, String friendId) {
        Call<JsonObject> call = ApiClient.getService(this).sendEvent(request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                showMessage(App.getAppContext().getResources().getString(R.string.friend_deleted));
                // friendCache is still null if the storage permission was never granted on this
                // screen.
                if (friendCache != null)
                    friendCache.deleteUser(friendId);
            }
        });
    }

    /**
     * Handles both the first page and later pages. The request's skip decides whether results
     * replace or extend the list.
     */
    private void fetchFriends(JsonObject request) {
        // Skip is read before sending so the callback knows which page this was: 0 means a first
        // page or a refresh, and anything larger means a page to append.
        int pageSkip = request.get("skip").getAsInt();
        Call<JsonObject> call = ApiClient.getService(this).sendEvent(request);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                isLoading = false;
                if (binding.swipeRefresh.isRefreshing())
                    binding.swipeRefresh.setRefreshing(false);
                // On failure the empty view appears only if nothing was ever loaded; an existing
                // list stays visible.
                if (binding.recyclerView.getAdapter() == null) {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                } else {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                isLoading = false;
                // Stops here if the binding is gone by the time the response arrives, since
                // everything below touches views.
                if (binding == null)
                    return;
                if (binding.swipeRefresh.isRefreshing())
                    binding.swipeRefresh.setRefreshing(false);

                if (response.isSuccessful()) {
                    ListResponse items = CommonUtils.fromJson(response.body().toString(), ListResponse.class);
                    // An empty page leaves the adapter as it is; the visibility check below then
                    // chooses between the list and the empty view.
                    if (items.getData().size() > 0) {
                        // Later pages append to the current adapter, while a first page or a
                        // missing adapter gets a new adapter that replaces all old rows. A refresh
                        // with skip 0 swaps in a new adapter even if 40 rows were showing.
                        if (pageSkip > 0 && binding.recyclerView.getAdapter() != null)
                            ((FriendAdapter) binding.recyclerView.getAdapter()).addFriends(items.getData());
                        else
                            binding.recyclerView.setAdapter(new FriendAdapter(MyFriendActivity.this, items.getData()));
                    }

                } else {
                    // A failed first page shows the empty view at once, while a failed later page
                    // leaves the loaded rows alone.
                    if (pageSkip == 0) {
                        binding.recyclerView.setVisibility(View.GONE);
                        binding.emptyView.setVisibility(View.VISIBLE);
                        return;
                    }
                }

                // Final visibility follows the adapter: no adapter or zero rows shows the empty
                // view, otherwise the list.
                if (binding.recyclerView.getAdapter() == null || binding.recyclerView.getAdapter().getItemCount() == 0) {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                } else {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.emptyView.setVisibility(View.GONE);
                }
            }
        });
    }


}
