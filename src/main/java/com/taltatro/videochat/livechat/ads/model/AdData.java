/*
 * One house ad, filled by Gson from an item of the "ads" array; every field starts as "", so a key
 * the item lacks reads back as "" and not null, and the class offers only getters.
 */
package com.taltatro.videochat.livechat.ads.model;

/**
 * One house ad, as listed in the "ads" array of GET /ads.
 */
public class AdData {
    private String appName = "";
    private String packageName = "";
    private String shortDescription = "";
    private String iconUrl = "";
    private String bannerUrl = "";
    private String priceText = "";
    private String rating = "";
    private String downloads = "";

    public String getAppName() { return appName; }
    public String getPackageName() { return packageName; }
    public String getShortDescription() { return shortDescription; }
    public String getIconUrl() { return iconUrl; }
    public String getBannerUrl() { return bannerUrl; }
    public String getPriceText() { return priceText; }
    public String getRating() { return rating; }
    public String getDownloads() { return downloads; }
}
