package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

import android.app.Activity;
import android.content.Context;

/**
 * The app's ad ids and counters, and the interstitial calls the screens make. With a
 * SequenceAdsPriority in the downloaded settings AdNetworkManager's chain runs, otherwise
 * InterstitialAdsManager's per-network ads.
 */
public class AdsConfig {
    public static String adMobAppId = "ca-app-pub-0000000000000000~0000000000";
    public static String facebookAppId = "000000000000000";
    public static String startAppId = "000000000";
    public static String facebookTestDevice = "00000000-0000-0000-0000-000000000000";
    public static String testDeviceHash = "00000000000000000000000000000000";
    public static int interstitialCount;
    public static int rewardCount;

    private static boolean sequence(Context context) {
        return !new AdsPrefs(context).getSequenceAdsPriority().isEmpty();
    }

    /** Loads the interstitials; "Fail" runs no caller callback until a show sets its own status. */
    public static void showFailAd(Activity activity) {
        if (sequence(activity)) AdNetworkManager.initAds(activity, "Fail");
        else InterstitialAdsManager.initAds(activity, "Fail");
    }

    public static void showAdOnActivity(Activity activity, Class target, String finishActivity) {
        if (sequence(activity)) new AdNetworkManager().showAdThenOpen(activity, target, finishActivity);
        else new InterstitialAdsManager().showAdThenOpen(activity, target, finishActivity);
    }

    public static void showAd(Activity activity) {
        if (sequence(activity)) new AdNetworkManager().preloadAds(activity);
        else new InterstitialAdsManager().preloadAds(activity);
    }
}
