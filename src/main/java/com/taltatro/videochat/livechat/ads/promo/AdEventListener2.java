/*
 * Callback contract reporting whether a promo interstitial was closed or skipped.
 */
package com.taltatro.videochat.livechat.ads.promo;

public interface AdEventListener2
{
    public abstract void onAdClosed();
    public abstract void onAdSkipped();
}
