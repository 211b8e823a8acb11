// Stand-in for Facebook Audience Network's NativeAdViewAttributes: colour setters that keep nothing.
package com.facebook.ads;

public class NativeAdViewAttributes {
    /**
     * The colour is dropped here, unlike Audience Network's attributes, which keep it for the
     * rendered view.
     */
    public NativeAdViewAttributes setBackgroundColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setTitleTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setDescriptionTextColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonColor(int color) {
        return this;
    }

    public NativeAdViewAttributes setButtonTextColor(int color) {
        return this;
    }
}
