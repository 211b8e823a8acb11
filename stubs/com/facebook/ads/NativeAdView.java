// Stand-in for Facebook Audience Network's NativeAdView: no ad is ever loaded, so none renders.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public enum Type { HEIGHT_300 }

    public static View render(Context context, NativeAd ad, Type type) {
        throw new IllegalStateException("stand-in: no ad is ever loaded");
    }
}
