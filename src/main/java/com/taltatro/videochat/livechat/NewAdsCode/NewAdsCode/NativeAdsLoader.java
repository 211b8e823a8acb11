/*
 * Fills a caller-supplied container with an ad, choosing the ad source from a type string read
 * from AdsPrefs, with one method for a full-size slot and one for a banner-sized slot. Each method
 * compares the stored type case-insensitively against fixed labels. For the Facebook Audience
 * Network or Google Mobile Ads labels it starts an asynchronous load, and the load callbacks later
 * clear the container and insert the rendered view. Most failure callbacks fall back to a locally
 * built layout from NativeAdBuilder, and the CUSTOM label inserts that layout at once. A type
 * matching no label leaves the container untouched, and ad work runs inside try blocks that print
 * exceptions instead of rethrowing.
 */
package com.taltatro.videochat.livechat.NewAdsCode.NewAdsCode;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.ads.promo.NativeAdBuilder;

public class NativeAdsLoader {
    /**
     * The type getter runs again for every branch it is tested against, so a value that matches
     * none of the four labels is read four times and then nothing happens to the container.
     */
    public void showNativeAd(final Context context, final ViewGroup container) {
        AdsPrefs prefs = new AdsPrefs(context);
        if (prefs.getNativeAdsType().equalsIgnoreCase("FB")) {
            try {
                // The ad is built with the native key from prefs, and the listener below is
                // attached before loadAd is called, so both the success and error callbacks can
                // reach it.
                final NativeAd nativeAd = new NativeAd(context, prefs.getBgNativeKey());
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Replaces whatever the container holds with the local full-size layout,
                        // so the slot is not left blank when the network delivers no ad.
                        try {
                            container.removeAllViews();
                            NativeAdBuilder nativeAdBuilder = new NativeAdBuilder();
                            LinearLayout linearLayout = nativeAdBuilder.buildNativeAd(context);
                            container.addView(linearLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        try {
                            // Renders the loaded ad with the library's fixed 300-height template;
                            // the container is then cleared, given 3 pixels of padding on each
                            // side and a solid background color, which shows as a frame around the
                            // ad.
                            View adView = NativeAdView.render(context, nativeAd, NativeAdView.Type.HEIGHT_300);
                            Log.e("NativeAds", "Loaded - FB");
                            container.removeAllViews();
                            container.setPadding(3, 3, 3, 3);
                            container.setBackgroundColor(Color.parseColor("#FFC107"));
                            container.addView(adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                nativeAd.loadAd();
            } catch (Exception e) {
                // A failure while creating or starting the load is only printed, and the container
                // keeps its earlier content.
                e.printStackTrace();
            }
        } else if (prefs.getNativeAdsType().equalsIgnoreCase("AM")) {
            try {
                // Inflated with the container as parent so its layout params resolve, but not
                // attached, so it can be added explicitly once the old views are removed.
                View adView=LayoutInflater.from(context).inflate(R.layout.am_activity_native_ads_temp,container,false);
                final TemplateView large = adView.findViewById(R.id.my_template_large);
                final TemplateView small=adView.findViewById(R.id.my_template_small);
                // Both templates start hidden, so the slot shows nothing until the load finishes.
                // Only the view held in large is made visible later.
                small.setVisibility(View.GONE);
                large.setVisibility(View.GONE);
                // The still-hidden template layout replaces older content right away, before the
                // network answers.
                container.removeAllViews();
                container.addView(adView);
                // The request starts only when build and loadAd run at the end of the chain below;
                // until then, registering the listeners has no effect.
                AdLoader.Builder builder = new AdLoader.Builder(context, prefs.getAmNativeBigHome());
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                Log.e("NativeAds", "Loaded AM");
                                // Styles come from a fresh builder, so the style object passed on
                                // holds Java defaults in every field (null references and zero
                                // numbers).
                                AdStyles styles = new AdStyles.Builder().build();
                                large.setVisibility(View.VISIBLE);
                                large.setStyles(styles);
                                // The large template is made visible before setNativeAd is called
                                // on it.
                                large.setNativeAd(unifiedNativeAd);
                            }
                        });
                // This listener handles only load failure; build and loadAd are chained after it,
                // and the request carries the test device hash from AdsConfig.
                builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.e("NativeAds", "Error AM");
                        // Hides the large template, then swaps the whole inflated layout for the
                        // local full-size fallback.
                        large.setVisibility(View.GONE);
                        try {
                            container.removeAllViews();
                            NativeAdBuilder nativeAdBuilder = new NativeAdBuilder();
                            LinearLayout linearLayout = nativeAdBuilder.buildNativeAd(context);
                            container.addView(linearLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }).build().loadAd(new AdRequest.Builder().addTestDevice(AdsConfig.testDeviceHash).build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(prefs.getNativeAdsType().equalsIgnoreCase("AM MEDIUM RECTANGLE")){
            try {
                // The AdView exists off-screen until it reports a load; only then is it added, so
                // the container keeps its previous views while the request is pending.
                final AdView adView = new AdView(context);
                adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
                adView.setAdUnitId(prefs.getAmBannerOnHome());
                adView.loadAd(new AdRequest.Builder().addTestDevice(AdsConfig.testDeviceHash).build());
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        try {
                            // Replaces prior content with the loaded 300x250 medium rectangle.
                            container.removeAllViews();
                            container.addView(adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(prefs.getNativeAdsType().equalsIgnoreCase("CUSTOM")){
            try {
                // Makes no network request: the local full-size layout is inserted immediately.
                container.removeAllViews();
                NativeAdBuilder nativeAdBuilder=new NativeAdBuilder();
                LinearLayout linearLayout= nativeAdBuilder.buildNativeAd(context);
                container.addView(linearLayout);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Follows the same shape as showNativeAd for a banner-height slot, but is driven by a separate
     * type setting, renders banner-sized views and falls back to the banner variant of the local
     * layout.
     */
    public void showBannerAd(final Context context, final ViewGroup container) {
        AdsPrefs prefs = new AdsPrefs(context);
         if (prefs.getNativeBannerAdsType().equalsIgnoreCase("FB")) {
             try {
                 // Uses the native banner key rather than the full native key that showNativeAd
                 // uses.
                 final NativeBannerAd nativeAd = new NativeBannerAd(context, prefs.getBgNativeBanner());
                 nativeAd.setAdListener(new NativeAdListener() {
                     @Override
                     public void onMediaDownloaded(Ad ad) {

                     }

                     @Override
                     public void onError(Ad ad, AdError adError) {
                         // Puts the local banner layout in place of any earlier content when the
                         // network returns an error.
                         try {
                             container.removeAllViews();
                             NativeAdBuilder nativeAdBuilder = new NativeAdBuilder();
                             LinearLayout linearLayout = nativeAdBuilder.buildNativeBannerAd(context);
                             container.addView(linearLayout);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }

                     @Override
                     public void onAdLoaded(Ad ad) {
                         try {
                             // Built but not passed to render; the default look is used.
                             new NativeAdViewAttributes().setBackgroundColor(Color.BLACK)
                                     .setTitleTextColor(Color.WHITE)
                                     .setDescriptionTextColor(Color.LTGRAY)
                                     .setButtonColor(Color.WHITE)
                                     .setButtonTextColor(Color.BLACK);
                             // Fixed 120-height banner template; the container then gets the same
                             // padding and background frame as the full-size path.
                             View adView = NativeBannerAdView.render(context, nativeAd, NativeBannerAdView.Type.HEIGHT_120);
                             Log.e("Native Ad", "Loaded");
                             Log.e("NativeAds", "Loaded - FB");
                             container.removeAllViews();
                             container.setPadding(3, 3, 3, 3);
                             container.setBackgroundColor(Color.parseColor("#FFC107"));
                             container.addView(adView);
                         } catch (Exception e) {
                             e.printStackTrace();
                         }
                     }

                     @Override
                     public void onAdClicked(Ad ad) {

                     }

                     @Override
                     public void onLoggingImpression(Ad ad) {

                     }
                 });
                 nativeAd.loadAd();
             } catch (Exception e) {
                 // Errors raised while creating the banner ad or starting its load are only
                 // printed.
                 e.printStackTrace();
             }
        } else if (prefs.getNativeBannerAdsType().equalsIgnoreCase("AM")) {
            try {
                View adView=LayoutInflater.from(context).inflate(R.layout.am_activity_native_ads_temp,container,false);
                // Inflates the same two-template layout as the full-size path, but here only the
                // small template is shown once an ad arrives.
                final TemplateView large=adView.findViewById(R.id.my_template_large);
                final TemplateView small=adView.findViewById(R.id.my_template_small);
                large.setVisibility(View.GONE);
                small.setVisibility(View.GONE);
                container.removeAllViews();
                container.addView(adView);
                // The ad unit id is the same big-home id that showNativeAd uses; only the template
                // chosen for display differs.
                AdLoader.Builder builder = new AdLoader.Builder(context, prefs.getAmNativeBigHome());
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                AdStyles styles = new AdStyles.Builder().build();
                                // The small template is made visible before setNativeAd is called
                                // on it.
                                small.setVisibility(View.VISIBLE);
                                small.setStyles(styles);
                                small.setNativeAd(unifiedNativeAd);
                            }
                        });
                builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Hides the small template before the container is cleared and given the
                        // banner fallback layout.
                        small.setVisibility(View.GONE);
                        try {
                            container.removeAllViews();
                            NativeAdBuilder nativeAdBuilder = new NativeAdBuilder();
                            LinearLayout linearLayout = nativeAdBuilder.buildNativeBannerAd(context);
                            container.addView(linearLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).build().loadAd(new AdRequest.Builder().addTestDevice(AdsConfig.testDeviceHash).build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(prefs.getNativeBannerAdsType().equalsIgnoreCase("AM LARGE BANNER")){
            try {
                // A 320x100 large banner; as in the rectangle path, the view joins the container
                // only after a successful load.
                final AdView adView = new AdView(context);
                adView.setAdSize(AdSize.LARGE_BANNER);
                adView.setAdUnitId(prefs.getAmBannerOnHome());
                adView.loadAd(new AdRequest.Builder().addTestDevice(AdsConfig.testDeviceHash).build());
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        try {
                            container.removeAllViews();
                            container.addView(adView);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Unlike the rectangle path, a failed large banner is replaced with the
                        // local banner layout.
                        super.onAdFailedToLoad(errorCode);
                        try {
                            container.removeAllViews();
                            NativeAdBuilder nativeAdBuilder = new NativeAdBuilder();
                            LinearLayout linearLayout = nativeAdBuilder.buildNativeBannerAd(context);
                            container.addView(linearLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(prefs.getNativeBannerAdsType().equalsIgnoreCase("CUSTOM")){
            try {
                // No request is made; the local banner layout goes in at once, replacing earlier
                // content.
                container.removeAllViews();
                NativeAdBuilder nativeAdBuilder=new NativeAdBuilder();
                LinearLayout adView=nativeAdBuilder.buildNativeBannerAd(context);
                container.addView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
