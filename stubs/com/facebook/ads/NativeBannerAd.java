// Stand-in for Facebook Audience Network's NativeBannerAd: its load always fails.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdError.later(() -> {
            if (listener != null) listener.onError(this, new AdError());
        });
    }
}
