/*
 * Decides from an ad type code whether to show the promo interstitial, and reports the outcome to
 * an AdEventListener2. Codes "01" and "1" build an animated InterstitialDialog whose close button
 * and Back key both dismiss it and call onAdClosed; any other code calls onAdSkipped at once.
 */
package com.taltatro.videochat.livechat.ads.promo;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.taltatro.videochat.livechat.R;

public class InterstitialLauncher
{
    Activity activity;
    AdEventListener2 listener;
    String adType = "0";
    int themeResId = R.style.interstitial_theme;

    public InterstitialLauncher(Activity activity, AdEventListener2 listener, String adType)
    {
        this.activity = activity;
        this.listener = listener;
        this.adType = adType;

    }

    public void showInterstitial()
    {


        // adType must not be null, or equals throws NullPointerException.
        if(adType.equals("01")||adType.equals("1"))
        {



            final InterstitialDialog dialog = new InterstitialDialog(activity, themeResId);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setAnimationEnabled(true);

            dialog.setCloseListener(new CloseListener() {
                @Override
                public void onClose() {
                    dialog.dismiss();
                    listener.onAdClosed();
                }

            });

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    // Matching only ACTION_UP fires once per Back press; returning false leaves
                    // the key to the dialog's default handling.
                    if ((keyCode == KeyEvent.KEYCODE_BACK) && (keyEvent.getAction() == KeyEvent.ACTION_UP)) {
                        dialog.dismiss();
                        listener.onAdClosed();
                    }
                    return false;
                }
            });

            dialog.show();
        }
        else
        {
            listener.onAdSkipped();
        }

    }


}
