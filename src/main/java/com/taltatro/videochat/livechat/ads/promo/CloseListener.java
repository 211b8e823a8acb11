/*
 * Single-method callback that InterstitialDialog invokes when its close button is tapped.
 */
package com.taltatro.videochat.livechat.ads.promo;

public interface CloseListener {
    void onClose();
}
