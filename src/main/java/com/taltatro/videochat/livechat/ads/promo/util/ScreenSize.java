/*
 * Returns the width and height in pixels from the resources' display metrics, which follow the
 * current orientation.
 */
package com.taltatro.videochat.livechat.ads.promo.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class ScreenSize {
    public static Point getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
