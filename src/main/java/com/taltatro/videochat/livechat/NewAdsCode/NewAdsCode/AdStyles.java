/*
 * Holds visual settings for a native ad layout: one overall background drawable, plus a background
 * drawable, typeface, text size and int color for each of four text areas (title, body, button and
 * ad label). Callers read the values through plain getters. Instances come from the nested
 * Builder, whose build call hands back the object it created when it was constructed.
 */
package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class AdStyles {
    /**
     * Background for the whole ad, kept separate from the per-area backgrounds declared below.
     */
    private ColorDrawable background;

    private ColorDrawable titleBackground;
    private Typeface titleTypeface;
    private int titleColor;
    private float titleSize;

    private ColorDrawable bodyBackground;
    private Typeface bodyTypeface;
    private float bodySize;
    private int bodyColor;

    private ColorDrawable buttonBackground;
    private Typeface buttonTypeface;
    private float buttonSize;
    private int buttonColor;

    private ColorDrawable adLabelBackground;
    private Typeface adLabelTypeface;
    private float adLabelSize;
    private int adLabelColor;

    public AdStyles() {
    }

    public ColorDrawable getTitleBackground() {
        return titleBackground;
    }

    public float getTitleSize() {
        return titleSize;
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public ColorDrawable getBackground() {
        return background;
    }

    public ColorDrawable getBodyBackground() {
        return bodyBackground;
    }

    public float getBodySize() {
        return bodySize;
    }

    public Typeface getBodyTypeface() {
        return bodyTypeface;
    }

    public int getBodyColor() {
        return bodyColor;
    }

    public ColorDrawable getButtonBackground() {
        return buttonBackground;
    }

    public float getButtonSize() {
        return buttonSize;
    }

    public Typeface getButtonTypeface() {
        return buttonTypeface;
    }

    public int getButtonColor() {
        return buttonColor;

    }

    public ColorDrawable getAdLabelBackground() {
        return adLabelBackground;
    }

    public float getAdLabelSize() {
        return adLabelSize;
    }

    public Typeface getAdLabelTypeface() {
        return adLabelTypeface;
    }

    public int getAdLabelColor() {
        return adLabelColor;
    }

    /**
     * Creates its AdStyles once, when the builder itself is constructed, and build returns that
     * same object each time, so two build calls on one builder share one instance.
     */
    public static class Builder {
        private AdStyles styles = new AdStyles();

        public Builder() {
        }

        public AdStyles build() {
            return styles;
        }

    }

}
