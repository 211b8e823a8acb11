// Stand-in for Facebook Audience Network's NativeBannerAdView: no ad is ever loaded, so none renders.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type { HEIGHT_120 }

    public static View render(Context context, NativeBannerAd ad, Type type) {
        throw new IllegalStateException("stand-in: no ad is ever loaded");
    }
}
