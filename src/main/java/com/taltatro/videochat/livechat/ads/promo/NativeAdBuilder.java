/*
 * Builds in-app native and native-banner ad views from AdManager's shared lists. Each build
 * inflates a layout (buildNativeAd picks one of two at random), takes nativeAds or bannerAds, or
 * allAds when that list is empty, shuffles it in place and fills the views from the first ad; a
 * tap opens that ad's store page. Colour fields drive the styling: a non-empty hex string wins
 * over its int counterpart, while the close button's background prefers a drawable resource.
 * Styling and content each run in a try block that logs failures, so a bad colour or an empty list
 * yields a partly styled or blank view instead of an exception.
 */
package com.taltatro.videochat.livechat.ads.promo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.ads.model.AdData;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class NativeAdBuilder
{
    /**
     * After a build this refers to one of AdManager's shared lists, so shuffling reorders that
     * list for every user.
     */
    ArrayList<AdData> ads;



    /**
     * Hex strings parsed with Color.parseColor; an empty string makes the matching int field below
     * apply instead.
     */
    String backgroundColor="#ffffff";
    String titleColor="#202020";

    String bodyColor="#747474";
    String sponsorColor="#acacac";
    String closeTextColor="#ff346f";
    String closeBackgroundColor="#ff346f";
    /**
     * Used only when the matching string is empty; the background checks skip -1, which is
     * Color.WHITE, and the others skip 0.
     */
    int backgroundColorValue=Color.WHITE;
    int titleColorValue=Color.BLACK;
    int bodyColorValue=Color.DKGRAY;
    int sponsorColorValue=Color.GRAY;
    int closeTextColorValue=Color.RED;
    int closeBackgroundValue= Color.WHITE;
    /**
     * A non-zero resource takes priority over both close-background colours.
     */
    int closeBackgroundResource = R.drawable.ad_native_ads;


    public LinearLayout buildNativeAd(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View attachView;
        // nextInt(2) + 1 yields 1 or 2, so each layout has an equal chance.
        int randomNumber = new Random().nextInt(2) + 1;
        if(randomNumber==1)
            attachView = inflater.inflate(R.layout.our_native_ad_layout_01, null, false);
        else
            attachView = inflater.inflate(R.layout.our_native_ad_layout_02, null, false);

        ads =new ArrayList<>();
        if(AdManager.nativeAds.size()!=0)
            ads = AdManager.nativeAds;
        else
            ads = AdManager.allAds;

        Collections.shuffle(ads);

        LinearLayout adArea=attachView.findViewById(R.id.LL_MainAddArea1);
        ImageView adPlaceHolder=attachView.findViewById(R.id.fl_adplaceholder1);
        ImageView icon=attachView.findViewById(R.id.imageview);
        TextView adDescription=attachView.findViewById(R.id.txtMessage);
        TextView closeText=attachView.findViewById(R.id.txtClose);
        TextView adName=attachView.findViewById(R.id.AddAppName);
        TextView sponsorText=attachView.findViewById(R.id.txtSpon);


        // A parse failure stops the remaining steps: if titleColor were "zz", the background would
        // be set but the title, body, close and sponsor colours would not.
        try {
            if (!backgroundColor.equals("")) {
                adArea.setBackgroundColor(Color.parseColor(backgroundColor));
            } else {
                if (backgroundColorValue != -1)
                    adArea.setBackgroundColor(backgroundColorValue);
            }

            if (!titleColor.equals(""))
                adName.setTextColor(Color.parseColor(titleColor));
            else {
                if (titleColorValue != 0)
                    adName.setTextColor(titleColorValue);
            }

            if (!bodyColor.equals(""))
                adDescription.setTextColor(Color.parseColor(bodyColor));
            else {
                if (bodyColorValue != 0)
                    adDescription.setTextColor(bodyColorValue);
            }

            if (!closeTextColor.equals(""))
                closeText.setTextColor(Color.parseColor(closeTextColor));
            else {
                if (closeTextColorValue != 0)
                    closeText.setTextColor(closeTextColorValue);
            }

            if (!sponsorColor.equals(""))
                sponsorText.setTextColor(Color.parseColor(sponsorColor));
            else {
                if (sponsorColorValue != 0)
                    sponsorText.setTextColor(sponsorColorValue);
            }

            // With the default drawable set, the close colours are never used; without it the
            // string beats the int, and an int of -1 (white) is not applied.
            if (closeBackgroundResource != 0)
                closeText.setBackgroundResource(closeBackgroundResource);
            else {
                if (!closeBackgroundColor.equals(""))
                    closeText.setBackgroundColor(Color.parseColor(closeBackgroundColor));
                else {
                    if (closeBackgroundValue != -1)
                        closeText.setBackgroundColor(closeBackgroundValue);
                }
            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }



        // With an empty list ads.get(0) throws here and is caught, so the returned view keeps its
        // layout's default content and no click handler.
        try
        {

            adName.setText(ads.get(0).getAppName());
            adDescription.setText(ads.get(0).getShortDescription());

            // The large image uses the banner URL and the small one the icon URL; the icon has no
            // error drawable, only a placeholder.
            Ion.with(adPlaceHolder).placeholder(R.drawable.app_promo).error(R.drawable.app_promo).load(ads.get(0).getBannerUrl());


            Ion.with(icon).placeholder(R.mipmap.ic_launcher).load(ads.get(0).getIconUrl());


            // Later builds shuffle the shared list, so the tap opens the ad shown here.
            final String packageName = ads.get(0).getPackageName();
            adArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AdManager.openMarketPage(context, packageName);

                }
            });





        }catch (Exception e)
        {
            e.printStackTrace();
        }


        // The cast assumes the root of both layouts is a LinearLayout.
        return (LinearLayout) attachView;
    }


    /**
     * Same flow as buildNativeAd, but with one banner layout, no banner image, and bannerAds as
     * the preferred list.
     */
    public LinearLayout buildNativeBannerAd(final Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View attachView = inflater.inflate(R.layout.our_native_banner_ad_layout_01, null, false);

        ads =new ArrayList<>();
        if(AdManager.bannerAds.size()!=0)
            ads = AdManager.bannerAds;
        else
            ads = AdManager.allAds;

        Collections.shuffle(ads);

        LinearLayout adArea=attachView.findViewById(R.id.LL_MainAddArea1);
        ImageView icon=attachView.findViewById(R.id.imageview);
        TextView adDescription=attachView.findViewById(R.id.txtMessage);
        TextView closeText=attachView.findViewById(R.id.txtClose);
        TextView adName=attachView.findViewById(R.id.AddAppName);
        TextView sponsorText=attachView.findViewById(R.id.txtSpon);


        try
        {
            if (!backgroundColor.equals(""))
                adArea.setBackgroundColor(Color.parseColor(backgroundColor));
            else {
                if (backgroundColorValue != -1)
                    adArea.setBackgroundColor(backgroundColorValue);
            }

            if (!titleColor.equals(""))
                adName.setTextColor(Color.parseColor(titleColor));
            else {
                if (titleColorValue != 0)
                    adName.setTextColor(titleColorValue);
            }

            if (!bodyColor.equals(""))
                adDescription.setTextColor(Color.parseColor(bodyColor));
            else {
                if (bodyColorValue != 0)
                    adDescription.setTextColor(bodyColorValue);
            }

            if (!closeTextColor.equals(""))
                closeText.setTextColor(Color.parseColor(closeTextColor));
            else {
                if (closeTextColorValue != 0)
                    closeText.setTextColor(closeTextColorValue);
            }

            if (!sponsorColor.equals(""))
                sponsorText.setTextColor(Color.parseColor(sponsorColor));
            else {
                if (sponsorColorValue != 0)
                    sponsorText.setTextColor(sponsorColorValue);
            }

            // Unlike buildNativeAd, the int is checked before the string; the default Color.WHITE
            // equals -1, so the string is used.
            if (closeBackgroundResource != 0)
                closeText.setBackgroundResource(closeBackgroundResource);
            else {
                if (closeBackgroundValue != -1)
                    closeText.setBackgroundColor(closeBackgroundValue);
                else {
                    if (!closeBackgroundColor.equals(""))
                        closeText.setBackgroundColor(Color.parseColor(closeBackgroundColor));
                }
            }


        }catch (Exception e)
        {
            e.printStackTrace();
        }



        try
        {

            adName.setText(ads.get(0).getAppName());


            adDescription.setText(ads.get(0).getShortDescription());

            Ion.with(icon).placeholder(R.mipmap.ic_launcher).load(ads.get(0).getIconUrl());


            // Later builds shuffle the shared list, so the tap opens the ad shown here.
            final String packageName = ads.get(0).getPackageName();
            adArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AdManager.openMarketPage(context, packageName);

                }
            });





        }catch (Exception e)
        {
            e.printStackTrace();
        }


        return (LinearLayout) attachView;
    }

}
