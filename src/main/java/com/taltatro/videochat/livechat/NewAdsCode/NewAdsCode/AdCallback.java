/*
 * Declares a single no-argument callback method, onAdReady, for implementers to receive.
 */
package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

public interface AdCallback {
    void onAdReady();
}
