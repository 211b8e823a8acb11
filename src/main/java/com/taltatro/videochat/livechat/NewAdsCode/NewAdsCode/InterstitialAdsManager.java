/*
 * Keeps an interstitial from AdMob, Facebook and StartApp loaded side by side, and chooses which
 * one to show for each activity from stored settings or an alternating counter. State is static
 * and shared: initAds requests AdMob and Facebook when their pending flags are clear and StartApp
 * only once, and it sets loading flags that the load listeners clear on success or failure. Each
 * show method stores the caller's callback, shows its network's ad or else the house ad, clears a
 * pending flag and increments AdsConfig.interstitialCount. When an ad closes, unless the status is
 * "Fail", its listener calls initAds to reload and then runs the callback.
 */
package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.taltatro.videochat.livechat.ads.promo.AdEventListener2;
import com.taltatro.videochat.livechat.ads.promo.InterstitialLauncher;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

public class InterstitialAdsManager {

    /**
     * admobPending gates the AdMob request in initAds. showAdmobInterstitial and showStartAppAd
     * both clear it. Nothing in this class clears startAppLoadRequested, so StartApp is loaded
     * once per process.
     */
    public static boolean admobPending, startAppLoadRequested;
    /**
     * True from a Facebook request in initAds until showFacebookInterstitial uses the ad. With a
     * loaded ad it is cleared only after the 3000 ms delay, so another call inside that window
     * still finds it set.
     */
    public static boolean facebookPending;
    /**
     * Set when initAds requests AdMob and cleared by the load or failure listener. showAdThenOpen
     * and preloadAds skip showing AdMob while it is set, and showAdThenOpen also skips StartApp.
     */
    public static boolean admobLoading;
    /**
     * Same role for Facebook: set by initAds, cleared on load or error, and checked before any
     * Facebook show.
     */
    public static boolean facebookLoading;
    /**
     * Static so the delayed runnable in showFacebookInterstitial can dismiss the dialog created
     * just before it.
     */
    static ProgressDialog progressDialog;
    static AdsPrefs adConfig;
    /**
     * Written by initAds and by each show call, and the latest write wins; close listeners skip
     * the reload and callback only when it equals "Fail".
     */
    private static String adResultStatus = "";
    private static InterstitialAd facebookInterstitial;
    private static com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private static StartAppAd startAppAd;
    private static Context appContext;
    /**
     * Shared by all three networks and the house ad, so only the most recent show call's callback
     * runs when any ad closes.
     */
    private static AdCallback closeCallback;

    /**
     * Shows the house ad through InterstitialLauncher, which needs an Activity. Close and skip are
     * handled alike and change no flag; both reload through initAds and run closeCallback unless
     * the status is "Fail".
     */
    private static void showFallbackAd(final Context context) {
        InterstitialLauncher interstitialLauncher = new InterstitialLauncher((Activity) context, new AdEventListener2() {
            @Override
            public void onAdClosed() {
                Log.e("Ads", "Close");
                if (!adResultStatus.equals("Fail")) {
                    initAds(context, adResultStatus);
                    closeCallback.onAdReady();
                }
            }

            @Override
            public void onAdSkipped() {
                Log.e("Ads", "No Record");
                if (!adResultStatus.equals("Fail")) {
                    initAds(context, adResultStatus);
                    closeCallback.onAdReady();
                }
            }
        }, "01");
        interstitialLauncher.showInterstitial();
    }

    /**
     * Builds a new AdMob interstitial for the stored unit and requests it with the test device
     * registered; build errors are printed and the request is still attempted.
     */
    private static void loadAdmobInterstitial() {
        try {
            adConfig = new AdsPrefs(appContext);
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(appContext);
            admobInterstitial.setAdUnitId(adConfig.getAmInterstitial());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdsConfig.testDeviceHash).build();
        try {
            admobInterstitial.loadAd(adRequest);
            admobInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // After a close, initAds finds admobPending already cleared by the show
                    // method, so it requests a new AdMob ad before the callback runs.
                    if (!adResultStatus.equals("Fail")) {
                        initAds(appContext, adResultStatus);
                        closeCallback.onAdReady();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // A failure only clears admobLoading, so a later showAdmobInterstitial finds
                    // nothing loaded and shows the house ad.
                    InterstitialAdsManager.admobLoading = false;
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    InterstitialAdsManager.admobLoading = false;
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces facebookInterstitial with one for the stored placement. An error only clears
     * facebookLoading, so showFacebookInterstitial later falls back to the house ad.
     */
    private static void loadFacebookInterstitial() {
        adConfig = new AdsPrefs(appContext);
        facebookInterstitial = new InterstitialAd(appContext, adConfig.getBgInterstitial());
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (!adResultStatus.equals("Fail")) {
                    initAds(appContext, adResultStatus);
                    closeCallback.onAdReady();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                InterstitialAdsManager.facebookLoading = false;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                InterstitialAdsManager.facebookLoading = false;
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        facebookInterstitial.loadAd();
    }

    /**
     * SDK setup runs on every call, and the context must be an Activity for the logging cast. Each
     * network has its own gate, so one call can start up to three loads. Example: after a shown
     * Facebook ad is dismissed, facebookPending is false while admobPending may still be true, so
     * only Facebook reloads.
     */
    public static void initAds(Context activity, String resultStatus) {
        appContext = activity;
        MobileAds.initialize(appContext, AdsConfig.adMobAppId);
        FacebookSdk.setApplicationId(AdsConfig.facebookAppId);
        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(((Activity) activity).getApplication());
        AdSettings.addTestDevice(AdsConfig.facebookTestDevice);
        if (!admobPending) {
            adResultStatus = resultStatus;
            admobPending = true;
            admobLoading = true;
            loadAdmobInterstitial();
        }
        if (!facebookPending) {
            try {
                // An old Facebook ad is destroyed only if it had loaded; one that never loaded is
                // replaced without destroy().
                if (facebookInterstitial != null) {
                    if (facebookInterstitial.isAdLoaded()) {
                        facebookInterstitial.destroy();
                    }
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
            adResultStatus = resultStatus;
            facebookPending = true;
            facebookLoading = true;
            loadFacebookInterstitial();
        }
        if (!startAppLoadRequested) {
            adResultStatus = resultStatus;
            startAppLoadRequested = true;
            loadStartAppAd();
        }
    }

    /**
     * Does nothing unless facebookPending is set. A loaded ad appears after a 3000 ms dialog that
     * cannot be cancelled; otherwise the flag is cleared and the house ad shows at once. The
     * counter is incremented at call time in both cases, so an even count, which picked Facebook
     * in showAdThenOpen, becomes odd and the next unmatched call picks AdMob.
     */
    public void showFacebookInterstitial(final Context context, final String resultStatus, AdCallback callback) {
        appContext = context;
        if (facebookPending) {
            closeCallback = callback;
            if (facebookInterstitial.isAdLoaded()) {
                showLoadingDialog(appContext);
                // Show the Facebook interstitial after a short loading dialog
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            progressDialog.dismiss();
                            adResultStatus = resultStatus;
                            facebookInterstitial.show();
                            facebookPending = false;
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }
                    }
                }, 3000);
            } else {
                facebookPending = false;
                adResultStatus = resultStatus;
                showFallbackAd(context);
            }
            AdsConfig.interstitialCount++;
        }
    }

    /**
     * Does nothing unless admobPending is set. A loaded ad is shown at once with no dialog,
     * otherwise the house ad. An exception is only printed and the callback is not run, so a
     * caller waiting on it, such as showAdThenOpen, never opens its target.
     */
    public void showAdmobInterstitial(final Context activity, final String resultStatus,AdCallback callback) {
        appContext = activity;
        if (admobPending) {
            try {
                closeCallback = callback;
                if (admobInterstitial.isLoaded()) {
                    adResultStatus = resultStatus;
                    admobInterstitial.show();
                    admobPending = false;
                } else {
                    admobPending = false;
                    adResultStatus = resultStatus;
                    showFallbackAd(activity);
                }
                AdsConfig.interstitialCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * adNotDisplayed is treated like adHidden, so the caller continues even if StartApp cannot
     * display. The reload this triggers does not request StartApp again.
     */
    private static void displayStartAppAd() {
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                if (!adResultStatus.equals("Fail")) {
                    initAds(appContext, adResultStatus);
                    closeCallback.onAdReady();
                }
            }

            @Override
            public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
            }

            @Override
            public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
            }

            @Override
            public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                if (!adResultStatus.equals("Fail")) {
                    initAds(appContext, adResultStatus);
                    closeCallback.onAdReady();
                }
            }
        });
    }

    /**
     * This shares admobPending with the AdMob path, so showing either one clears the flag for
     * both.
     */
    public void showStartAppAd(final Context activity, final String resultStatus, AdCallback callback) {
        appContext = activity;
        if (admobPending) {
            try {
                closeCallback = callback;
                // isReady reflects the single StartApp load from initAds; when it is not ready the
                // house ad is shown instead.
                if (startAppAd.isReady()) {
                    adResultStatus = resultStatus;
                    displayStartAppAd();
                    admobPending = false;
                } else {
                    admobPending = false;
                    adResultStatus = resultStatus;
                    showFallbackAd(activity);
                }
                AdsConfig.interstitialCount++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Neither touch nor back can dismiss the dialog; only the delayed runnable closes it.
     */
    private static void showLoadingDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Ads....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Both listener methods are empty, so no flag tracks StartApp loading and showStartAppAd
     * relies on isReady alone.
     */
    private static void loadStartAppAd() {
        startAppAd = new StartAppAd(appContext);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {

            }
        });
    }

    /**
     * Matches the current activity's simple class name, ignoring case, against the Facebook, AdMob
     * and StartApp settings in that order; unmatched activities alternate by interstitialCount. If
     * the chosen network is still loading, the target opens at once without an ad. If loading has
     * finished but nothing is pending, the show call does nothing and the target is not opened.
     * The StartApp branch is gated on admobLoading.
     */
    public void showAdThenOpen(final Activity activity, final Class targetClass, final String finishActivity) {
        final AdsPrefs prefs = new AdsPrefs(activity);
        String activityName = activity.getClass().getSimpleName();
        // Example: in an activity of class MainActivity, a stored Facebook setting of
        // "mainactivity" matches here.
        if (prefs.getFBShowInterstitialAds().equalsIgnoreCase(activityName)) {
            if (!InterstitialAdsManager.facebookLoading) {
                showFacebookInterstitial(activity, "false",new AdCallback() {
                    @Override
                    public void onAdReady() {
                        Intent intent = new Intent(activity,
                                targetClass);
                        activity.startActivity(intent);
                        if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                            activity.finish();
                        }
                    }
                });
            } else {
                Intent intent = new Intent(activity,
                        targetClass);
                activity.startActivity(intent);
                if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                    activity.finish();
                }
            }
        } else if (prefs.getAMShowInterstitialAds().equalsIgnoreCase(activityName)) {
            if (!InterstitialAdsManager.admobLoading) {
                showAdmobInterstitial(activity, "false",new AdCallback() {
                    @Override
                    public void onAdReady() {
                        Intent intent = new Intent(activity,
                                targetClass);
                        activity.startActivity(intent);
                        if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                            activity.finish();
                        }
                    }
                });
            } else {
                Intent intent = new Intent(activity,
                        targetClass);
                activity.startActivity(intent);
                if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                    activity.finish();
                }
            }
        } else if (prefs.getSPShowInterstitialAds().equalsIgnoreCase(activityName)) {
            if (!InterstitialAdsManager.admobLoading) {
                showStartAppAd(activity, "false",new AdCallback() {
                    @Override
                    public void onAdReady() {
                        Intent intent = new Intent(activity,
                                targetClass);
                        activity.startActivity(intent);
                        if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                            activity.finish();
                        }
                    }
                });
            } else {
                Intent intent = new Intent(activity,
                        targetClass);
                activity.startActivity(intent);
                if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                    activity.finish();
                }
            }
        } else {
            // Alternate between Facebook and AdMob
            if (AdsConfig.interstitialCount % 2 == 0) {
                if (!InterstitialAdsManager.facebookLoading) {
                    showFacebookInterstitial(activity, "false",new AdCallback() {
                        @Override
                        public void onAdReady() {
                            Intent intent = new Intent(activity,
                                    targetClass);
                            activity.startActivity(intent);
                            if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                                activity.finish();
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(activity,
                            targetClass);
                    activity.startActivity(intent);
                    if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                        activity.finish();
                    }
                }
            } else {
                if (!InterstitialAdsManager.admobLoading) {
                    showAdmobInterstitial(activity, "false",new AdCallback() {
                        @Override
                        public void onAdReady() {

                            Intent intent = new Intent(activity,
                                    targetClass);
                            activity.startActivity(intent);
                            if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                                activity.finish();
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(activity, targetClass);
                    activity.startActivity(intent);
                    if (finishActivity.equals("true") || finishActivity.equals("True") || finishActivity.equals("TRUE")) {
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Shows a pending ad now, with an empty callback and status "false". Unlike showAdThenOpen, it
     * matches with a case-sensitive contains, so a setting listing several names can match. It has
     * no StartApp branch, so StartApp activities fall through to the alternation.
     */
    public void preloadAds(Context context) {
        final AdsPrefs prefs = new AdsPrefs(context);
        String activityName = context.getClass().getSimpleName();
        if (prefs.getFBShowInterstitialAds().contains(activityName)) {
            if (!facebookLoading) {
                showFacebookInterstitial(context, "false",new AdCallback() {
                    @Override
                    public void onAdReady() {

                    }
                });
            }
        } else if (prefs.getAMShowInterstitialAds().contains(activityName)) {
            if (!admobLoading) {
                showAdmobInterstitial(context, "false",new AdCallback() {
                    @Override
                    public void onAdReady() {

                    }
                });
            }
        } else {
            if (AdsConfig.interstitialCount % 2 == 0) {
                if (!facebookLoading) {
                    showFacebookInterstitial(context, "false",new AdCallback() {
                        @Override
                        public void onAdReady() {

                        }
                    });
                }
            } else {
                if (!admobLoading) {
                    showAdmobInterstitial(context, "false",new AdCallback() {
                        @Override
                        public void onAdReady() {

                        }
                    });
                }
            }
        }
    }
}
