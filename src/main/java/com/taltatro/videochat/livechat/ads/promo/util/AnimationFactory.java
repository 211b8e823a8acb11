/*
 * Builds the show and hide effects as one AnimationSet each, from the same helper.
 */
package com.taltatro.videochat.livechat.ads.promo.util;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

/**
 * The house interstitial's show (fade and grow in) and hide (fade and shrink out) animations.
 */
public class AnimationFactory {
    public static AnimationSet createShowAnimation(Context context) {
        return create(0f, 1f, 0.8f, 1f);
    }

    public static AnimationSet createHideAnimation(Context context) {
        return create(1f, 0f, 1f, 0.8f);
    }

    /**
     * Alpha and scale run together for 250 ms, scaling around the view's centre (0.5 of its own
     * width and height). Fill-after keeps the end state, so after the hide animation the view
     * stays transparent at 0.8 of its size until something else changes it.
     */
    private static AnimationSet create(float fromAlpha, float toAlpha, float fromScale, float toScale) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(new AlphaAnimation(fromAlpha, toAlpha));
        set.addAnimation(new ScaleAnimation(fromScale, toScale, fromScale, toScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
        set.setDuration(250);
        set.setFillAfter(true);
        return set;
    }
}
