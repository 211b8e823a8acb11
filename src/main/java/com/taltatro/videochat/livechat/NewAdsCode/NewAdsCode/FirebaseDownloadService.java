/*
 * Fetches the ad configuration on each start and stores it. onStartCommand sends an asynchronous
 * GET through Ion, and the callback passes any parsed JSON to save and then stops the service for
 * that start. save copies every setting into AdsPrefs first, then empties the shared AdManager
 * lists and fills them again. Each successful download therefore replaces the previous ad set
 * instead of adding to it.
 */
package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.ads.model.AdData;
import com.taltatro.videochat.livechat.ads.promo.AdManager;

import java.util.Map;

/**
 * Started by SplashActivity: GET api_base_url + "ads" = {"settings": {key: value}, "ads": [AdData
 * fields + "kind"]}. Settings go to AdsPrefs (and "latestVersion" to the app's LiveChatAppPref);
 * each ad to AdManager.allAds and the list of its kind.
 */
public class FirebaseDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // The service works only through start requests, so binding returns no binder.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        Ion.with(getApplicationContext()).load(getString(R.string.api_base_url) + "ads").asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // When the request or the parsing fails, result is null, and the settings
                        // and lists from the last download stay as they are.
                        if (result != null) save(result);
                        // Stopping by startId keeps the service running if a newer start has
                        // arrived in the meantime.
                        stopSelf(startId);
                    }
                });
        // If the process is killed before the response arrives, the service is not restarted.
        return START_NOT_STICKY;
    }

    private void save(JsonObject data) {
        AdsPrefs prefs = new AdsPrefs(this);
        // The response must contain a "settings" object, and each of its values is stored through
        // getAsString, so numbers are kept as their text.
        JsonObject settings = data.getAsJsonObject("settings");
        for (Map.Entry<String, JsonElement> setting : settings.entrySet()) {
            prefs.set(setting.getKey(), setting.getValue().getAsString());
        }
        // The newest version code, where CommonUtils.showUpdateDialog reads it.
        if (settings.has("latestVersion")) {
            getSharedPreferences("LiveChatAppPref", MODE_PRIVATE).edit()
                    .putInt("latestVersion", settings.get("latestVersion").getAsInt()).apply();
        }
        AdManager.allAds.clear();
        AdManager.interstitialAds.clear();
        AdManager.nativeAds.clear();
        AdManager.bannerAds.clear();
        AdManager.featuredAds.clear();
        AdManager.recommendedAds.clear();
        for (JsonElement item : data.getAsJsonArray("ads")) {
            AdData ad = new Gson().fromJson(item, AdData.class);
            AdManager.allAds.add(ad);
            // Every ad must have a "kind"; an ad whose kind is not listed below ends up only in
            // allAds.
            switch (item.getAsJsonObject().get("kind").getAsString()) {
                case "interstitial": AdManager.interstitialAds.add(ad); break;
                case "native": AdManager.nativeAds.add(ad); break;
                case "banner": AdManager.bannerAds.add(ad); break;
                case "featured": AdManager.featuredAds.add(ad); break;
                case "recommended": AdManager.recommendedAds.add(ad); break;
            }
        }
    }
}
