/*
 * Full-screen dialog that shows the first ad of a shuffled promo list and sends taps to that ad's
 * store page. The constructor picks interstitialAds, or allAds when that is empty, shuffles it in
 * place and builds the show and hide animations. onCreate inflates the layout, fills the views
 * from ads.get(0) and wires the close button to the CloseListener. dismiss() plays the hide
 * animation when enabled, and the animation's end listener then calls the base dismiss.
 * setAnimationEnabled must be called before show() to affect the show animation.
 */
package com.taltatro.videochat.livechat.ads.promo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltatro.videochat.livechat.R;
import com.taltatro.videochat.livechat.ads.model.AdData;
import com.taltatro.videochat.livechat.ads.promo.util.AnimationFactory;
import com.taltatro.videochat.livechat.ads.promo.util.ScreenSize;

import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Collections;

public class InterstitialDialog  extends Dialog
{

    /**
     * Refers to one of AdManager's shared lists, not a copy, so shuffling it reorders that list
     * for every other user of it.
     */
    ArrayList<AdData> ads;

    public Context context;

    Display display;

    private CloseListener closeListener;

    private AnimationSet showAnimation;

    private AnimationSet hideAnimation;

    private boolean animationEnabled;

    private View rootView;

    ImageView appLogo,promoImage,closeButton;

    TextView txtRate;

    public InterstitialDialog(Context context, int themeResId)
    {
        super(context, themeResId);
        this.context = context;
        ads =new ArrayList<>();
        // If both lists are empty, ads.get(0) in setupViews throws IndexOutOfBoundsException.
        if(AdManager.interstitialAds.size()!=0)
            ads = AdManager.interstitialAds;
        else
            ads = AdManager.allAds;


        // Each shuffle puts a random ad at index 0, which is the only ad displayed.
        Collections.shuffle(ads);

        // The cast requires an Activity context; any other Context throws ClassCastException here.
        display = ((Activity) this.context).getWindowManager().getDefaultDisplay();


        // Built in the constructor, before onCreate, because setupViews attaches the end listener
        // to hideAnimation.
        initAnimations();

    }


    /**
     * Runs after setupViews so closeButton exists; the click only notifies the listener and does
     * not dismiss by itself.
     */
    private void bindCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        setupAnimationListener();
    }


    private void setupViews() {
        View view = View.inflate(getContext(), R.layout.interstitialads, null);

        setContentView(view);

        configureWindowSize();
        setupAnimationListener();


        // rootView stays null until this runs, so an animated dismiss before onCreate fails in
        // playHideAnimation and falls back to a direct dismiss.
        rootView = getWindow().getDecorView().findViewById(android.R.id.content);

        appLogo=view.findViewById(R.id.ImgAppLogo);


        appName=view.findViewById(R.id.txtAppName);
        freeText=view.findViewById(R.id.txtFree);


        txtRate=view.findViewById(R.id.txtRate);
        appShortDesc=view.findViewById(R.id.txtAppShortDesc);
        downloads=view.findViewById(R.id.txtDownloads);
        closeButton=view.findViewById(R.id.ImgClose);
        promoImage=view.findViewById(R.id.ImgAppPromo);


        LinearLayout adArea=view.findViewById(R.id.LL_MainAddArea1);



        // Both images load the icon URL; each shows its placeholder while loading and on error.
        Ion.with(appLogo).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher).load(ads.get(0).getIconUrl());


        Ion.with(promoImage).placeholder(R.drawable.app_promo).error(R.drawable.app_promo).load(ads.get(0).getIconUrl());


        appName.setText(ads.get(0).getAppName());

        freeText.setText(ads.get(0).getPriceText());

        txtRate.setText(ads.get(0).getRating());




        appShortDesc.setText(ads.get(0).getShortDescription());
        downloads.setText(ads.get(0).getDownloads());


       // Other ads shuffle the shared list, so the tap opens the ad shown here.
       final String packageName = ads.get(0).getPackageName();
       adArea.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {

               AdManager.openMarketPage(context, packageName);

           }
       });




    }





    private TextView appName;
    private TextView freeText;
    private TextView appShortDesc;
    private TextView downloads;

    private void configureWindowSize() {
        // Size the window to the screen
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ScreenSize.getScreenSize(getContext()).x;
        params.height = ScreenSize.getScreenSize(getContext()).y;
        // setLayout sets both dimensions to MATCH_PARENT, replacing the width and height assigned
        // above.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * With animationEnabled set, the dialog stays visible until the hide animation ends; otherwise
     * it closes at once.
     */
    @Override
    public void dismiss() {
        playHideAnimation(animationEnabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must exist before bindCloseListener reads closeButton.
        setupViews();
        bindCloseListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The same animationEnabled flag also decides whether the show animation plays.
        playShowAnimation(animationEnabled);
    }

    private void initAnimations() {
        showAnimation = AnimationFactory.createShowAnimation(getContext());
        hideAnimation = AnimationFactory.createHideAnimation(getContext());
    }

    private void playShowAnimation(boolean animate) {
        if (animate) {
            rootView.startAnimation(showAnimation);
        }
    }

    /**
     * Returns this for chaining; the flag is read in onStart and in dismiss.
     */
    public InterstitialDialog setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        return this;
    }

    /*
     * Since dismiss() is being overridden, the built-in dismiss method can be called using this one.
     */
    private void dismissDialog() {
        super.dismiss();
    }

    /*
    When Hide animation is finished playing start the default dialog's dismiss method.
     */
    private void setupAnimationListener() {
        // Setting the listener again replaces the old one, so being called from both setupViews
        // and bindCloseListener leaves a single listener.
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Posting defers the real dismiss to a later UI-thread message, outside the
                // animation callback that is still running.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Any exception from starting the animation, such as a null rootView, falls back to an
     * immediate dismiss.
     */
    private void playHideAnimation(boolean animate) {
        if (animate) {
            try {
                rootView.startAnimation(hideAnimation);
            } catch (Exception e) {
                super.dismiss();
            }

        } else {
            super.dismiss();
        }
    }
    /**
     * Returns this for chaining; the listener is read at click time, so it can be set or replaced
     * after show().
     */
    public InterstitialDialog setCloseListener(CloseListener listener)
    {
        closeListener = listener;
        return this;
    }



}
