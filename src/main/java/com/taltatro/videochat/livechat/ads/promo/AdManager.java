/*
 * Holds the promo ad lists shared across the app and opens an app's store listing. The lists are
 * static and mutable; InterstitialDialog and NativeAdBuilder each take one category list, fall
 * back to allAds when it is empty, and shuffle it in place, so no order set here lasts.
 */
package com.taltatro.videochat.livechat.ads.promo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.taltatro.videochat.livechat.ads.model.AdData;

import java.util.ArrayList;

public class AdManager
{
    /**
     * Fallback pool for any category list below that is empty.
     */
    public static ArrayList<AdData> allAds=new ArrayList<>();
    public static ArrayList<AdData> interstitialAds=new ArrayList<>();
    public static ArrayList<AdData> nativeAds=new ArrayList<>();
    public static ArrayList<AdData> bannerAds=new ArrayList<>();
    public static ArrayList<AdData> featuredAds=new ArrayList<>();
    public static ArrayList<AdData> recommendedAds=new ArrayList<>();



    /**
     * packageName is appended as-is to both URIs; an ActivityNotFoundException from the web
     * fallback is not caught here and reaches the caller.
     */
    public static void openMarketPage(Context context, String packageName)
    {
        // Without an app store no app handles market URIs: the store's web page opens instead.
        try {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

}
