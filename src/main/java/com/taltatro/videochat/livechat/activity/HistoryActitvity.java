/*
 * Shows the signed-in user's call history in a horizontal, swipe-to-refresh list and lets them
 * send a friend request to any entry. onCreate first checks the profile's account type; a negative
 * type shows a sign-up prompt and setup stops there. Otherwise populateList restores the list
 * saved by onSaveInstanceState, or shows progress and calls onRefresh, which builds a "History"
 * event for requestHistory. That callback switches between the recycler view and the empty view.
 * Tapping an item arrives through ItemListener.onItemSelected and sends a "RequestSend" event.
 */
package com.taltatro.videochat.livechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.NativeAdsLoader;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.adapter.HistoryAdapter;
import com.taltatro.videochat.livechat.binding.SwipeListBinding;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.listener.ItemListener;
import com.taltatro.videochat.livechat.model.friend.FriendListResponse;
import com.taltatro.videochat.livechat.model.friend.FriendUser;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.network.ApiClient;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryActitvity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ItemListener {

    SwipeListBinding binding;
    String userId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding is kept in a field because the network callbacks below read it after this
        // method has returned.
        binding = DataBindingUtil.setContentView(this, R.layout.fragment_history);
        binding.toolbar.titleText.setText(getString(R.string.history_user));
        AdsConfig.showFailAd(this);
        new NativeAdsLoader().showNativeAd(this,binding.adContainer);

        try {
            // A negative account type means the user has not signed up. Returning here leaves
            // userId null and the recycler view with no layout manager or refresh listener. A
            // NullPointerException from this check is only printed, and setup carries on.
            if (App.getUserProfile(this).getAccountType() < 0) {
                binding.loginLayout.setVisibility(View.VISIBLE);
                binding.tvSignup.setOnClickListener(this);
                return;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // A null id becomes an empty string, so the "id" property of every request below is always
        // a string.
        userId = App.getUserProfile(this).getUserId() == null ? "" : App.getUserProfile(this).getUserId();

        LinearLayoutManager horizontalLayoutManager
                = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        binding.recyclerView.setLayoutManager(horizontalLayoutManager);
        binding.swipeRefresh.setOnRefreshListener(this);

        // Stays null when nothing was saved, which makes populateList fetch from the server.
        FriendListResponse model = null;

        // Restores the list written by onSaveInstanceState, so recreating the screen does not
        // repeat the network call.
        if (savedInstanceState != null && savedInstanceState.containsKey(CallExtras.LIST_DATA)) {
            model = (FriendListResponse) savedInstanceState.get(CallExtras.LIST_DATA);
        }

        populateList(model);
    }

    /**
     * Picks one of three sources. An adapter already on the recycler view is kept. A saved model
     * builds a new adapter and shows the list. With neither, progress is shown and onRefresh
     * fetches the list, and the request callbacks hide the progress again.
     */
    private void populateList(FriendListResponse model) {

        if (binding.recyclerView.getAdapter() != null) {
            binding.recyclerView.setAdapter(binding.recyclerView.getAdapter());
        } else {
            if (model != null) {
                HistoryAdapter adapter = new HistoryAdapter(this, model.getData());
                binding.recyclerView.setAdapter(adapter);
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
            } else {
                showProgress();
                onRefresh();
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_signup) {

            // The in-memory profile is dropped together with the serialized UserProfile file below,
            // so neither copy of the session survives.
            App.userProfile = null;

            // Drop the stored session so the login screen starts clean
            File serializationDir = new File(getFilesDir().getAbsolutePath() + File.separator + "serlization");
            // Resolves to <filesDir>/serlization/UserProfile.ser, the stored profile that is
            // deleted next.
            File profileFile = new File(serializationDir + File.separator + UserProfile.class.getSimpleName() + ".ser");
            CommonUtils.deleteRecursively(profileFile);

            Intent intent = new Intent(getContext(), LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the task before login starts, so Back
            // cannot return to this screen or to the screens under it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs from a swipe and from populateList. Every call asks for the first 100 entries (skip 0,
     * limit 100), and a successful answer replaces the whole list.
     */
    @Override
    public void onRefresh() {

        JsonObject request = new JsonObject();
        request.addProperty("eventName", "History");
        request.addProperty("id", userId);
        request.addProperty("skip", 0);
        request.addProperty("limit", 100);
        requestHistory(request);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only once an adapter exists. Its current histories are wrapped in a new
        // FriendListResponse under LIST_DATA; otherwise onCreate fetches again.
        if (binding.recyclerView.getAdapter() != null) {
            FriendListResponse model = new FriendListResponse();
            model.setData(((HistoryAdapter) binding.recyclerView.getAdapter()).getHistories());
            outState.putSerializable(CallExtras.LIST_DATA, model);
        }
    }

    private void requestHistory(JsonObject request) {
        ApiClient.getService(this).sendEvent(request).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();

                // Progress is hidden first so the indicator never stays up, even when the binding
                // is gone.
                if (binding == null) return;
                binding.swipeRefresh.setRefreshing(false);

                if (response.isSuccessful()) {
                    // The JSON body is turned back into a string and parsed into
                    // FriendListResponse.
                    FriendListResponse model = CommonUtils.fromJson(response.body().toString(), FriendListResponse.class);
                    // A non-empty list is handed to the existing adapter through setHistories, or
                    // a first adapter is built. An empty list and a non-2xx reply both show the
                    // empty view.
                    if (model.getData().size() > 0) {
                        binding.recyclerView.setVisibility(View.VISIBLE);
                        binding.emptyView.setVisibility(View.GONE);
                        if (binding.recyclerView.getAdapter() != null) {
                            ((HistoryAdapter) binding.recyclerView.getAdapter()).setHistories(model.getData());
                        } else {

                            HistoryAdapter adapter = new HistoryAdapter(HistoryActitvity.this, model.getData());
                            binding.recyclerView.setAdapter(adapter);
                        }
                    } else {
                        binding.recyclerView.setVisibility(View.GONE);
                        binding.emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                binding.swipeRefresh.setRefreshing(false);
                // On a transport failure, a list that is already loaded stays visible. The empty
                // view appears only when nothing was ever loaded.
                if (binding.recyclerView.getAdapter() == null) {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public <T> void onItemSelected(T model, int position) {
        // Items arrive as a generic T, and this cast assumes the adapter passes FriendUser
        // objects. The request carries the user's own id and the chosen user's id, and progress
        // stays up until either callback runs.
        FriendUser user = (FriendUser) model;
        JsonObject request = new JsonObject();
        request.addProperty("eventName", "RequestSend");
        request.addProperty("id", userId);
        request.addProperty("ReqUserId", user.getId());
         Call<JsonObject> jsonObjectCall = ApiClient.getService(this).sendEvent(request);
        showProgress();
        jsonObjectCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                // A refused request (non-2xx) shows the same error as a transport failure.
                if (response.isSuccessful())
                    showSuccess(getString(R.string.request_send));
                else
                    showError(getString(R.string.request_failed));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showError(getString(R.string.request_failed));
            }
        });
    }
}
