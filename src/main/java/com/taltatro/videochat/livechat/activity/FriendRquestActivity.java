/*
 * Shows the signed-in user's incoming friend requests, fetched page by page from the server, and
 * sends accept or reject events for them. Each page request is a JSON event with eventName
 * GetRequest, the user id, a skip offset and a limit of 15, sent through fetchRequests. Scrolling
 * near the end loads the next page with skip set to the current item count, pull-to-refresh
 * reloads from skip 0, and isLoading keeps scroll loads from overlapping. A guest account sees
 * only a sign-up prompt, which clears the stored profile and opens the login screen. Requests
 * saved on recreation are shown again without a fetch.
 */
package com.taltatro.videochat.livechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.taltatro.videochat.livechat.adapter.FriendRequestAdapter;
import com.taltatro.videochat.livechat.binding.SwipeListBinding;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.helper.EndlessScrollListener;
import com.taltatro.videochat.livechat.listener.ItemPositionListener;
import com.taltatro.videochat.livechat.model.response.ListResponse;
import com.taltatro.videochat.livechat.network.ApiClient;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FriendRquestActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ItemPositionListener {

    SwipeListBinding binding;
    /**
     * Offset of the next page: 0 for a refresh, the adapter's item count for a scroll load, so
     * with 15 rows shown the next request asks for skip 15.
     */
    int skip;
    /**
     * Set only by onLoadMore, so refreshes never wait on it.
     */
    boolean isLoading;
    EndlessScrollListener scrollListener;
    /**
     * Set in onCreate for signed-in accounts only; guests return before it is assigned.
     */
    String userId;

    /**
     * Builds the same event as onRefresh but keeps the current skip, so it serves the scroll path.
     */
    private void requestFriendRequests() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventName", "GetRequest");
        jsonObject.addProperty("id", userId);
        jsonObject.addProperty("skip", skip);
        jsonObject.addProperty("limit", 15);
        fetchRequests(jsonObject);
    }

    @Override
    public void onClick(View v) {
        // Sign-up from the guest view clears the cached profile and deletes
        // serlization/UserProfile.ser before the login screen replaces the whole task.
        if (v.getId() == R.id.tv_signup) {
            App.userProfile = null;
            File profileFile = new File(this.getFilesDir().getAbsolutePath() + File.separator + "serlization");
            profileFile = new File(profileFile + File.separator + UserProfile.class.getSimpleName() + ".ser");
            CommonUtils.deleteRecursively(profileFile);

            Intent intent = new Intent(getContext(), LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.fragment_request);

        binding.toolbar.titleText.setText(getString(R.string.friend_req));

        // Ads load before the guest check here, so guests see them too.
        AdsConfig.showFailAd(this);
        new NativeAdsLoader().showBannerAd(this, binding.adContainer);

        // Guests stop here, so userId, the scroll listener and the refresh listener are never set
        // for them.
        if (App.getUserProfile(this).getAccountType() < 0) {
            binding.loginLayout.setVisibility(View.VISIBLE);
            binding.tvSignup.setOnClickListener(this);
            return;
        }

        skip = 0;
        isLoading = false;
        userId = App.getUserProfile(FriendRquestActivity.this).getUserId();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        binding.recyclerView.setLayoutManager(linearLayoutManager);
        binding.recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        if (scrollListener == null) {
            scrollListener = new EndlessScrollListener(linearLayoutManager) {

                @Override
                public synchronized void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                    if (!isLoading) {
                        isLoading = true;
                        skip = view.getAdapter().getItemCount();
                        requestFriendRequests();
                    }
                }
            };
        }
        binding.recyclerView.addOnScrollListener(scrollListener);

        binding.swipeRefresh.setOnRefreshListener(this);

        ListResponse listResponse = null;
        // Requests saved by onSaveInstanceState when the activity is recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey(CallExtras.EXTRA_REQUEST_LIST)) {
            listResponse = (ListResponse) savedInstanceState.get(CallExtras.EXTRA_REQUEST_LIST);
        }
        showRequests(listResponse);
    }

    @Override
    public void onRefresh() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventName", "GetRequest");
        jsonObject.addProperty("id", userId);
        skip = 0;
        jsonObject.addProperty("skip", skip);
        jsonObject.addProperty("limit", 15);
        fetchRequests(jsonObject);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        if (binding.recyclerView.getAdapter() != null) {
            ListResponse listResponse = new ListResponse();
            listResponse.setData(((FriendRequestAdapter) binding.recyclerView.getAdapter()).getRequests());
            outState.putSerializable(CallExtras.EXTRA_REQUEST_LIST, listResponse);
        }
    }

    /**
     * Restored data is shown without a network call; with none, a progress indicator covers the
     * first fetch through onRefresh.
     */
    private void showRequests(ListResponse listResponse) {
        if (binding.recyclerView.getAdapter() != null) {
            binding.recyclerView.setAdapter(binding.recyclerView.getAdapter());
        } else {
            if (listResponse != null) {
                FriendRequestAdapter requestAdapter = new FriendRequestAdapter(this, listResponse.getData());
                binding.recyclerView.setAdapter(requestAdapter);
                binding.recyclerView.setVisibility(View.VISIBLE);
                binding.emptyView.setVisibility(View.GONE);
            } else {
                showProgress();
                onRefresh();
            }
        }
    }

    /**
     * Sends a paging request and merges the page into the list, by the request's own skip. Both
     * outcomes clear isLoading so scrolling can ask again.
     */
    private void fetchRequests(JsonObject jsonObject) {
        // Read before sending because the skip field may change while the response is pending, for
        // example when a refresh sets it back to 0.
        int pageSkip = jsonObject.get("skip").getAsInt();
        Call<JsonObject> call = ApiClient.getService(this).sendEvent(jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                isLoading = false;
                binding.swipeRefresh.setRefreshing(false);
                // Rows already shown stay on failure; the empty view appears only when nothing was
                // ever loaded.
                if (binding.recyclerView.getAdapter() == null) {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                isLoading = false;
                if (binding == null) {
                    return;
                }
                if (binding.swipeRefresh.isRefreshing()) {
                    binding.swipeRefresh.setRefreshing(false);
                }

                if (response.isSuccessful()) {
                    ListResponse listResponse = CommonUtils.fromJson(response.body()
                            .toString(), ListResponse.class);
                    // An empty page leaves the adapter untouched, so a refresh returning nothing
                    // keeps the old rows on screen.
                    if (listResponse.getData().size() > 0) {
                        // a later page is appended, the first page replaces the list
                        if (pageSkip > 0 && binding.recyclerView.getAdapter() != null) {
                            ((FriendRequestAdapter) binding.recyclerView.getAdapter()).addRequests(listResponse.getData());
                        } else {
                            FriendRequestAdapter requestAdapter = new FriendRequestAdapter(FriendRquestActivity.this, listResponse.getData());
                            binding.recyclerView.setAdapter(requestAdapter);
                        }
                    }
                }
                // Visibility depends only on whether an adapter exists, not on how many items it
                // holds.
                if (binding.recyclerView.getAdapter() == null) {
                    binding.recyclerView.setVisibility(View.GONE);
                    binding.emptyView.setVisibility(View.VISIBLE);
                } else {
                    binding.recyclerView.setVisibility(View.VISIBLE);
                    binding.emptyView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public <T> void onItemChanged(T data, int position, int action) {
        JsonObject jsonObject = new JsonObject();
        // action 1 means accept. Any other value rejects.
        jsonObject.addProperty("eventName", action == 1 ? "RequestAccept" : "RequestReject");
        jsonObject.addProperty("id", userId);
        jsonObject.addProperty("ReqUserId", ((UserProfile) data).getUserId());
        Call<JsonObject> call = ApiClient.getService(this).sendEvent(jsonObject);
        showProgress();
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showMessage(getString(R.string.request_failed));
            }

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful())
                    showSuccess(getString(R.string.request_send));
                else
                    showMessage(getString(R.string.request_failed));
            }
        });
    }

}
