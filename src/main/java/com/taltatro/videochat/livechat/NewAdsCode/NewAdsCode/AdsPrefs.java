/*
 * Stores the ad settings in the private "ads" SharedPreferences file, where
 * FirebaseDownloadService's save writes each downloaded setting as a string under its own key. The
 * named getters read keys from that same set. Reading a key that was never set yields "", so
 * callers such as AdsConfig check isEmpty instead of checking for null. Setters save through
 * apply, so a getter called straight after sees the new value.
 */
package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Ad settings in SharedPreferences, under the keys of ads.json's "settings"; "" until set.
 */
public class AdsPrefs {
    private final SharedPreferences prefs;

    public AdsPrefs(Context context) {
        prefs = context.getSharedPreferences("ads", Context.MODE_PRIVATE);
    }

    public String get(String key) {
        // A key that was never written, or that no download has supplied, comes back as "".
        return prefs.getString(key, "");
    }

    public void set(String key, String value) {
        // apply changes the in-memory copy at once and writes the file in the background.
        prefs.edit().putString(key, value).apply();
    }

    /**
     * When this is empty, AdsConfig uses InterstitialAdsManager instead of AdNetworkManager.
     */
    public String getSequenceAdsPriority() { return get("SequenceAdsPriority"); }
    public String getNativeAdsType() { return get("NativeAdsType"); }
    public String getNativeBannerAdsType() { return get("NativeBannerAdsType"); }
    public String getFBShowInterstitialAds() { return get("FBShowInterstitialAds"); }
    public String getAMShowInterstitialAds() { return get("AMShowInterstitialAds"); }
    public String getSPShowInterstitialAds() { return get("SPShowInterstitialAds"); }

    public String getAmBannerOnHome() { return get("AmBannerOnHome"); }
    public void setAmBannerOnHome(String id) { set("AmBannerOnHome", id); }
    public String getSplashAmInterstitial() { return get("SplashAmInterstitial"); }
    public void setSplashAmInterstitial(String id) { set("SplashAmInterstitial", id); }
    public String getAmInterstitial() { return get("AmInterstitial"); }
    public void setAmInterstitial(String id) { set("AmInterstitial", id); }
    public String getAmNativeBigHome() { return get("AmNativeBigHome"); }
    public void setAmNativeBigHome(String id) { set("AmNativeBigHome", id); }
    public String getBgBannerOnHome() { return get("BgBannerOnHome"); }
    public void setBgBannerOnHome(String id) { set("BgBannerOnHome", id); }
    public String getBgInterstitial() { return get("BgInterstitial"); }
    public void setBgInterstitial(String id) { set("BgInterstitial", id); }
    public String getBgNativeBanner() { return get("BgNativeBanner"); }
    public void setBgNativeBanner(String id) { set("BgNativeBanner", id); }
    public String getBgNativeKey() { return get("BgNativeKey"); }
    public void setBgNativeKey(String id) { set("BgNativeKey", id); }
}
