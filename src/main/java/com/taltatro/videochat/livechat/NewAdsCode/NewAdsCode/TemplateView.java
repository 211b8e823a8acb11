/*
 * A FrameLayout that holds an AdMob native ad; setStyles applies the style's background only when
 * one is given and otherwise keeps the current one.
 */
package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The slot that holds an AdMob native ad (am_activity_native_ads_temp).
 */
public class TemplateView extends FrameLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(AdStyles styles) {
        if (styles.getBackground() != null) setBackground(styles.getBackground());
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
