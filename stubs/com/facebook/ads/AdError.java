// Stand-in for Facebook Audience Network's AdError: what every stand-in load fails with.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public class AdError {
    /** Runs a listener call later on the main thread, so a listener set after loadAd still hears it. */
    static void later(Runnable failure) {
        new Handler(Looper.getMainLooper()).post(failure);
    }
}
