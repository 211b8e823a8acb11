package com.taltatro.videochat.livechat.activity;

import android.content.Context;

import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;

/**
 * The app's own key values sent with the CheckKey request: its package name and its Facebook app
 * id. Neither is a licence key, so the backend refuses CheckKey.
 */
public class TokenStore {
    private final Context context;

    public TokenStore(Context context) {
        this.context = context;
    }

    public static String getFacebookKey() {
        return AdsConfig.facebookAppId;
    }

    public String getHeaderKey() {
        return context.getPackageName();
    }
}
