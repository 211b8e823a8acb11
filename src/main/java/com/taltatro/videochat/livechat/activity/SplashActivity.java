/*
 * Starts the ad and analytics SDKs, fills in any missing ad ids, loads a splash interstitial and
 * then routes the user to Home or Login. The interstitial's load or failure callback runs
 * checkLogin. With no stored profile it goes to Login, and a profile with an account type below
 * zero goes to Home after two seconds. Any other profile gets a messaging token and is checked
 * with the server, going to Home on success and to Login otherwise. navigateTo records the target,
 * holds it back while the activity is paused and shows the loaded interstitial before leaving.
 */
package com.taltatro.videochat.livechat.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.databinding.DataBindingUtil;

import com.facebook.FacebookSdk;
import com.facebook.ads.AdSettings;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.taltatro.videochat.livechat.App;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsConfig;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.AdsPrefs;
import com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode.FirebaseDownloadService;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.binding.ProgressBinding;
import com.taltatro.videochat.livechat.data.user.ProfileResponse;
import com.taltatro.videochat.livechat.data.user.UserProfile;
import com.taltatro.videochat.livechat.helper.CommonUtils;
import com.taltatro.videochat.livechat.network.ApiClient;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends BaseActivity {

    ProgressBinding binding;
    AdsPrefs adSettings;
    String token;
    SharedPreferences prefs;
    boolean paused;
    /**
     * The destination chosen by navigateTo. onAdClosed and onResume start it.
     */
    Class targetActivity;
    private InterstitialAd interstitialAd;

    /**
     * Reuses the token kept in prefs. Only when none is stored does it ask Firebase Instance ID,
     * save the result under "token" and then validate, so validation sends a token from one of
     * these two sources.
     */
    private void checkLogin() {

        final UserProfile session = App.getUserProfile(this);

        if (null != session) {
            if (session.getAccountType() > -1) {
                token = prefs.getString("token", null);
                if (token == null) {
                    FirebaseInstanceId.getInstance().getInstanceId()
                            .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                                @Override
                                public void onSuccess(InstanceIdResult instanceIdResult) {
                                    token = instanceIdResult.getToken();
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putString("token", token);
                                    editor.apply();

                                    validateSession(session);
                                }
                            });
                } else {
                    validateSession(session);
                }
            } else {
                // continue to home
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        navigateTo(HomeActivity.class);
                    }
                }, 2000L);
            }
        } else {
            navigateTo(LoginActivity.class);
        }
    }

    /**
     * checkLogin is started from both onAdLoaded and onAdFailedToLoad, so routing waits until the
     * ad request settles either way. When navigateTo shows the ad, onAdClosed starts the recorded
     * target unless the activity is already finishing.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);

        interstitialAd.setAdUnitId(this.adSettings.getSplashAmInterstitial());

        AdRequest adRequest = CommonUtils.buildAdRequest();
        interstitialAd.loadAd(adRequest);

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                checkLogin();
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when the ad is displayed.
            }

            @Override
            public void onAdLoaded() {
                checkLogin();
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the interstitial ad is closed.
                if (isFinishing()) return; // onResume went on already
                Intent intent = new Intent(SplashActivity.this, targetActivity);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * prefs must exist before checkLogin reads it. checkLogin is reached only from the ad listener
     * callbacks.
     */
    private void initPreferences() {
        binding.loadingView.start();

        prefs = getSharedPreferences("permissionStatus", MODE_PRIVATE);
    }

    /**
     * Writes a default id into each ad slot whose stored value is blank and leaves any id already
     * stored in AdsPrefs unchanged.
     */
    public void setupAds() {
        adSettings = new AdsPrefs(this);

        // if objects do not have ads assigned to them, use the default ad unit ids
        if (adSettings.getAmBannerOnHome().equals(""))
            adSettings.setAmBannerOnHome("ca-app-pub-0000000000000000/0000000001");

        if (adSettings.getSplashAmInterstitial().equals(""))
            adSettings.setSplashAmInterstitial("ca-app-pub-0000000000000000/0000000002@@@");

        if (adSettings.getAmInterstitial().equals(""))
            adSettings.setAmInterstitial("ca-app-pub-0000000000000000/0000000003@@");

        if (adSettings.getAmNativeBigHome().equals(""))
            adSettings.setAmNativeBigHome("ca-app-pub-0000000000000000/0000000004");

        if (adSettings.getBgBannerOnHome().equals(""))
            adSettings.setBgBannerOnHome("CAROUSEL_IMG_SQUARE_APP_INSTALL#YOUR_PLACEMENT_ID");

        if (adSettings.getBgInterstitial().equals(""))
            adSettings.setBgInterstitial("CAROUSEL_IMG_SQUARE_APP_INSTALL#YOUR_PLACEMENT_ID");

        if (adSettings.getBgNativeBanner().equals(""))
            adSettings.setBgNativeBanner("CAROUSEL_IMG_SQUARE_APP_INSTALL#YOUR_PLACEMENT_ID");

        if (adSettings.getBgNativeKey().equals(""))
            adSettings.setBgNativeKey("CAROUSEL_IMG_SQUARE_APP_INSTALL#YOUR_PLACEMENT_ID");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash);

        // init startapp-sdk
        StartAppSDK.init(this, AdsConfig.startAppId);
        StartAppAd.disableAutoInterstitial();

        // disable splash
        StartAppAd.disableSplash();

        setupAds();

        // Initialize the AdMob app with the AdMob app Id
        MobileAds.initialize(this, AdsConfig.adMobAppId);

        FacebookSdk.setApplicationId(AdsConfig.facebookAppId);
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(getApplication());
        AdSettings.addTestDevice(AdsConfig.facebookTestDevice);

        startService(new Intent(this, FirebaseDownloadService.class));

        // loadInterstitial has to run before anything calls navigateTo, which reads
        // interstitialAd.
        loadInterstitial();

        initPreferences();

        FirebaseAnalytics.getInstance(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While paused, navigateTo only records the target, and onResume completes the move.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the navigation that was held back while paused, if one was recorded and not yet
        // done on closing the ad.
        paused = false;
        if (targetActivity != null && !isFinishing()) navigateTo(targetActivity);
    }

    /**
     * A successful response is parsed into ProfileResponse, and its profile is saved serialized
     * and published as App.userProfile before going to Home. An HTTP error or a network failure
     * goes to Login.
     */
    private void requestValidation(JsonObject jsonObject) {

        Call<JsonObject> validateUserCall = ApiClient.getService(this).sendEvent(jsonObject);

        showProgress();
        validateUserCall.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                hideProgress();
                if (response.isSuccessful()) {

                    ProfileResponse profileResponse =
                            CommonUtils.fromJson(response.body().toString(), ProfileResponse.class);

                    CommonUtils.saveSerialized(SplashActivity.this, profileResponse.getProfile());

                    App.userProfile = profileResponse.getProfile();

                    navigateTo(HomeActivity.class);
                } else {
                    navigateTo(LoginActivity.class);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                hideProgress();
                navigateTo(LoginActivity.class);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void navigateTo(Class activityClass) {
        targetActivity = activityClass;
        if (!paused) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Intent intent = new Intent(this, activityClass);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Builds the ValidUser event from the user id and the token field, which checkLogin fills
     * before calling this.
     */
    private void validateSession(UserProfile userProfile) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("eventName", "ValidUser");

        jsonObject.addProperty("userId", userProfile.getUserId());
        jsonObject.addProperty("token", token);
        requestValidation(jsonObject);
    }
}
