/*
 * Loads one interstitial at a time through a priority chain of AdMob, Facebook and StartApp, with
 * a house ad as last resort, and shows whichever ad the chain produced. All state is static and
 * shared: initAds starts a chain and sets adPending and chainLoading, load listeners hand over to
 * the next network on failure and clear chainLoading when the chain ends, and a second-network
 * failure sets fallbackEnabled. showAd rereads the priority setting, stores the caller's callback
 * and shows the first ready ad in chain order. When that ad closes, its listener calls initAds to
 * start the next chain, then runs the callback, unless the status is "Fail".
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

/**
 * SequenceAdsPriority selects the chain. "FB" tries Facebook, then AdMob, then StartApp. "AM"
 * tries AdMob, then Facebook, then StartApp. "CUSTOM", or any other value, uses only the house
 * ad. A single adPending flag covers the whole chain.
 */
public class AdNetworkManager {

    /**
     * True while an ad is waiting to be shown. initAds sets it when a chain starts, and starts no
     * "FB" or "AM" chain while it is set. showAd does nothing while it is false, and clears it
     * when it shows or schedules an ad.
     */
    public static boolean adPending;
    /**
     * Set by initAds when an "FB" or "AM" chain starts. It is cleared by the first network that
     * loads, by either StartApp result, or by the house-ad-only branch. showAdThenOpen and
     * preloadAds skip showAd while it is true.
     */
    public static boolean chainLoading;
    /**
     * Set when the second network of either chain fails, which makes showAd pick the house ad over
     * StartApp. Later chains never reset it; only a skipped house ad clears it.
     */
    public static boolean fallbackEnabled;
    /**
     * Static so the delayed runnable in showAd can dismiss the dialog that showLoadingDialog just
     * created; each call replaces it.
     */
    static ProgressDialog progressDialog;
    static AdsPrefs adConfig;
    /**
     * Status from the latest initAds or showAd call. Every close listener compares it to "Fail":
     * any other value, including "false" from the wrappers below, reloads and runs closeCallback.
     */
    private static String adResultStatus = "";
    private static InterstitialAd facebookInterstitial;
    private static com.google.android.gms.ads.InterstitialAd admobInterstitial;
    private static StartAppAd startAppAd;
    /**
     * Overwritten by each initAds and showAd call. Loaders and listeners read it when they run, so
     * they use the most recent context, which must be an Activity for the casts in initAds and
     * showFallbackAd.
     */
    private static Context appContext;
    /**
     * Set by showAd just before it picks an ad, so only the most recent caller's callback runs
     * when an ad closes.
     */
    private static AdCallback closeCallback;

    /**
     * Shows the house ad through InterstitialLauncher, which needs an Activity. Close and skip
     * both start the next chain and then run closeCallback, unless the status is "Fail".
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
                // Only a skip clears fallbackEnabled. After a close it stays set, so a later chain
                // whose network ads are not loaded again shows the house ad rather than StartApp.
                fallbackEnabled = false;
                Log.e("Ads", "Close");
                if (!adResultStatus.equals("Fail")) {
                    initAds(context, adResultStatus);
                    closeCallback.onAdReady();
                }
            }
        }, "01");
        interstitialLauncher.showInterstitial();
    }

    // AdMob first; on failure falls back to Facebook
    private static void loadAdmobThenFacebook() {
        try {
            // A fresh AdMob interstitial replaces the previous one on every chain start, using the
            // unit id from AdsPrefs; exceptions here are printed and the method continues.
            adConfig = new AdsPrefs(appContext);
            admobInterstitial = new com.google.android.gms.ads.InterstitialAd(appContext);
            admobInterstitial.setAdUnitId(adConfig.getAmInterstitial());
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        // The request registers the configured test device, so that device is served test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdsConfig.testDeviceHash).build();
        try {
            admobInterstitial.loadAd(adRequest);
            admobInterstitial.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Order after a close with status "false": showAd has already cleared
                    // adPending, so initAds starts a new chain and sets adPending again, and only
                    // then does the caller's callback run.
                    if (!adResultStatus.equals("Fail")) {
                        initAds(appContext, adResultStatus);
                        closeCallback.onAdReady();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.e("AM_REQ_TAG", "ST - 01");
                    // In the "AM" chain, an AdMob failure hands over to Facebook.
                    loadFacebookThenStartApp();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Success ends the "AM" chain here; showAd will find admobInterstitial loaded,
                    // and no Facebook ad is requested in this chain.
                    AdNetworkManager.chainLoading = false;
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

    // AdMob after Facebook; on failure falls back to StartApp
    private static void loadAdmobThenStartApp() {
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
                    if (!adResultStatus.equals("Fail")) {
                        initAds(appContext, adResultStatus);
                        closeCallback.onAdReady();
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // Reaching here means Facebook and then AdMob both failed in the "FB" chain.
                    // fallbackEnabled makes showAd prefer the house ad, and StartApp still loads
                    // so its listener can clear chainLoading.
                    AdNetworkManager.fallbackEnabled = true;
                    loadStartAppAd();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdNetworkManager.chainLoading = false;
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
     * Second stage of the "AM" chain: builds a new Facebook interstitial from the stored
     * placement. A load error sets fallbackEnabled and moves on to StartApp, and a successful load
     * ends the chain.
     */
    private static void loadFacebookThenStartApp() {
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
                AdNetworkManager.fallbackEnabled = true;
                Log.e("AM_REQ_TAG", "ST - 02");
                loadStartAppAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdNetworkManager.chainLoading = false;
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
     * First stage of the "FB" chain. A load error hands over to loadAdmobThenStartApp and leaves
     * chainLoading set; the dismiss listener starts the next chain as the other networks do.
     */
    private static void loadFacebookThenAdmob() {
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
                loadAdmobThenStartApp();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // chainLoading serves as a chain-wide "load in progress" flag, so a Facebook
                // success clears it too.
                AdNetworkManager.chainLoading = false;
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
     * Runs SDK setup on every call, then starts the chain named by the stored priority, compared
     * ignoring case. The context must be an Activity for the event-logging cast. Example: priority
     * "fb" with adPending false stores the status, sets adPending and chainLoading, and requests
     * Facebook; a second call before showAd sees adPending true and loads nothing.
     */
    public static void initAds(Context activity, String resultStatus) {
        appContext = activity;
        MobileAds.initialize(appContext, AdsConfig.adMobAppId);
        FacebookSdk.setApplicationId(AdsConfig.facebookAppId);
        FacebookSdk.sdkInitialize(activity);
        AppEventsLogger.activateApp(((Activity) activity).getApplication());
        AdSettings.addTestDevice(AdsConfig.facebookTestDevice);
        AdsPrefs prefs = new AdsPrefs(appContext);
        if (prefs.getSequenceAdsPriority().equalsIgnoreCase("FB")) {
            if (!adPending) {
                adResultStatus = resultStatus;
                adPending = true;
                chainLoading = true;
                loadFacebookThenAdmob();
            }
        } else if (prefs.getSequenceAdsPriority().equalsIgnoreCase("AM")) {
            if (!adPending) {
                Log.e("AM_REQ_TAG", "ST - 00");
                adResultStatus = resultStatus;
                adPending = true;
                chainLoading = true;
                loadAdmobThenFacebook();
            }
        } else {
            // Any other priority, including "CUSTOM", marks an ad pending without loading
            // anything. It clears chainLoading so showAd can go straight to the house ad. This
            // branch runs even when adPending is already true.
            adResultStatus = resultStatus;
            adPending = true;
            chainLoading = false;
        }
    }

    /**
     * Neither touch nor back can dismiss the dialog, so only the delayed runnable in showAd closes
     * it.
     */
    private static void showLoadingDialog(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading Ads....");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * adNotDisplayed takes the same path as adHidden, so the next chain starts and the caller
     * continues even when StartApp fails to display.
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
     * Final stage of both chains. Whether StartApp receives an ad or not, the chain is over and
     * chainLoading is cleared, so showAd must check isReady to tell the outcomes apart.
     */
    private static void loadStartAppAd() {
        startAppAd = new StartAppAd(appContext);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                AdNetworkManager.chainLoading = false;
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                AdNetworkManager.chainLoading = false;
            }
        });
    }

    /**
     * resultStatus becomes adResultStatus, and only "Fail" suppresses the reload and callback.
     * If nothing is loaded, fallbackEnabled is false and StartApp is not ready, nothing shows. In
     * that case adPending stays true and the stored callback is not run. A priority other than FB
     * or AM shows the house ad, as "CUSTOM" does.
     */
    public void showAd(final Context activity, final String resultStatus, final AdCallback callback) {
        appContext = activity;
        AdsPrefs prefs = new AdsPrefs(appContext);
        // Checks follow the "FB" chain order: Facebook, then AdMob, then the house ad when
        // fallbackEnabled is set, otherwise StartApp if it is ready.
        if (prefs.getSequenceAdsPriority().equalsIgnoreCase("FB")) {
            if (AdNetworkManager.adPending) {
                try {
                    closeCallback = callback;
                    if (facebookInterstitial.isAdLoaded()) {
                        try {
                            showLoadingDialog(appContext);
                            // The Facebook ad waits 3000 ms behind the non-cancellable dialog.
                            // adPending is cleared as the wait starts, so a second call does not
                            // show another dialog and the ad again.
                            AdNetworkManager.adPending = false;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        progressDialog.dismiss();
                                        adResultStatus = resultStatus;
                                        facebookInterstitial.show();
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                }
                            }, 3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if(admobInterstitial.isLoaded()) {
                        adResultStatus = resultStatus;
                        admobInterstitial.show();
                        AdNetworkManager.adPending = false;
                    }
                    else {
                        // A house ad clears adPending before it is shown, unlike the AdMob and
                        // StartApp paths, which clear it after show().
                        if (AdNetworkManager.fallbackEnabled) {
                            AdNetworkManager.adPending = false;
                            adResultStatus = resultStatus;
                            showFallbackAd(appContext);
                        } else if (startAppAd.isReady()) {
                            adResultStatus = resultStatus;
                            displayStartAppAd();
                            AdNetworkManager.adPending = false;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while choosing or showing an ad runs the callback directly, so
                    // the caller still moves on; no new chain is started from this path.
                    e.printStackTrace();
                    callback.onAdReady();
                }
            }
        } else if (prefs.getSequenceAdsPriority().equalsIgnoreCase("AM")) {
            // Same steps as the "FB" branch, but AdMob is checked before Facebook to match the
            // "AM" chain; the log tags mark which path was taken.
            if (AdNetworkManager.adPending) {
                Log.e("AM_REQ_TAG", "ST-1");
                try {
                    closeCallback = callback;
                    if (admobInterstitial.isLoaded()) {
                        Log.e("AM_REQ_TAG", "ST-2");
                        adResultStatus = resultStatus;
                        admobInterstitial.show();
                        AdNetworkManager.adPending = false;
                    } else if (facebookInterstitial.isAdLoaded()) {
                        Log.e("AM_REQ_TAG", "ST-3");
                        try {
                            showLoadingDialog(appContext);
                            AdNetworkManager.adPending = false;
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    try {
                                        progressDialog.dismiss();
                                        adResultStatus = resultStatus;
                                        facebookInterstitial.show();
                                    } catch (Exception ee) {
                                        ee.printStackTrace();
                                    }
                                }
                            }, 3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (AdNetworkManager.fallbackEnabled) {
                            Log.e("AM_REQ_TAG", "ST-4");
                            AdNetworkManager.adPending = false;
                            adResultStatus = resultStatus;
                            showFallbackAd(appContext);
                        } else if (startAppAd.isReady()) {
                            Log.e("AM_REQ_TAG", "ST-5");
                            adResultStatus = resultStatus;
                            displayStartAppAd();
                            AdNetworkManager.adPending = false;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onAdReady();
                }
            }
        } else {
            // No network ad is tracked here, so whenever an ad is pending the house ad is shown.
            if (AdNetworkManager.adPending) {
                try {
                    closeCallback = callback;
                    AdNetworkManager.adPending = false;
                    adResultStatus = resultStatus;
                    showFallbackAd(appContext);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onAdReady();
                }
            }
        }
    }

    /**
     * Opens targetClass after the ad closes when no chain is loading, or at once while one is
     * loading. finishActivity is also passed to showAd as the status, so "Fail" would suppress the
     * callback. If no chain is loading but no ad is pending, showAd does nothing and the target is
     * never opened.
     */
    public void showAdThenOpen(final Activity activity, final Class targetClass, final String finishActivity) {
        if (!AdNetworkManager.chainLoading) {
            showAd(activity, finishActivity, new AdCallback() {
                @Override
                public void onAdReady() {
                    Intent intent = new Intent(activity,
                            targetClass);
                    activity.startActivity(intent);
                    // Only these three spellings finish the current activity; "tRue" or "yes"
                    // leave it open.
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
    }

    /**
     * Shows a pending ad right away, with an empty callback and status "false", when no chain is
     * loading; closing it starts the next chain. Nothing is loaded directly here.
     */
    public void preloadAds(Context context) {
        if (!AdNetworkManager.chainLoading) {
            showAd(context, "false", new AdCallback() {
                @Override
                public void onAdReady() {

                }
            });
        }
    }
}
