/*
 * Shows the call screen, whose call button starts an outgoing call in CallingActivity using an ICE
 * config from the server. The first tap fetches the config with an IceServer event and caches it
 * in turnResponse, and later taps reuse it. Each resume increments the shared
 * AdsConfig.rewardCount, and returning from a call shows an ad when that count is a multiple of
 * four.
 */
package com.taltatro.videochat.livechat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.NativeAdsLoader;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.CallingBinding;
import com.taltatro.videochat.livechat.model.ice.TurnResponse;
import com.taltatro.videochat.livechat.helper.CallExtras;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.network.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoCallActivity extends BaseActivity implements View.OnClickListener {

    CallingBinding binding;
    /**
     * The cached ICE config. It stays null until the first successful fetch and is then reused for
     * every later call.
     */
    TurnResponse turnResponse;

    /**
     * On success the config is cached and the call starts as caller with request code 105. On
     * failure or an HTTP error nothing is cached, so the next tap fetches again; a failure says so.
     */
    private void fetchIceConfig() {
        JsonObject eventObj = new JsonObject();
        eventObj.addProperty("eventName", "IceServer");

        Call<JsonObject> iceServerCall = ApiClient.getService(this).sendEvent(eventObj);
        showProgress();
        iceServerCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {
                    turnResponse = CommonUtils.fromJson(response.body().toString(), TurnResponse.class);

                    startActivityForResult(new Intent(VideoCallActivity.this, CallingActivity.class).putExtra(CallExtras.EXTRA_ICE_CONFIG, turnResponse.getData()).putExtra(CallExtras.IS_CALLER, true), 105);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                showError(getString(R.string.request_failed));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 105:

                // For example, a count of 8 gives 8 % 4 == 0 and shows an ad, while 9 skips it.
                // onActivityResult runs before the onResume that increments the count.
                if (0 == AdsConfig.rewardCount % 4) {
                    AdsConfig.showAd(VideoCallActivity.this);
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.CallBtn) {
            // No request or call starts without a connection.
            if (!isConnected(this, true)) {
                return;
            }

            if (null != turnResponse) {
                startActivityForResult(new Intent(this, CallingActivity.class).putExtra(CallExtras.EXTRA_ICE_CONFIG, turnResponse.getData()).putExtra(CallExtras.IS_CALLER, true), 105);
            } else {
                fetchIceConfig();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.fragment_calling);
        binding.toolbar.titleText.setText(getString(R.string.call));

        AdsConfig.showFailAd(this);

        NativeAdsLoader nativeAdsLoader = new NativeAdsLoader();
        nativeAdsLoader.showNativeAd(this, binding.adContainer);

        binding.callBtn.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Counts every return to this screen, including the one after a call, and is the value
        // onActivityResult tests.
        ++AdsConfig.rewardCount;
    }
}
