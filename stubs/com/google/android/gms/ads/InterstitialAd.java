// Stand-in for Google Mobile Ads' InterstitialAd: loads only when a test sets fill; show() only keeps
// the listener in shown, for the test to close the ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    public static boolean fill;
    public static AdListener shown;
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        // Every stand-in load ends later on the main thread, heard by the listener set by then.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && fill) listener.onAdLoaded();
            else if (listener != null) listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        });
    }

    public boolean isLoaded() {
        return fill && shown == null;
    }

    public void show() {
        shown = listener;
    }
}
