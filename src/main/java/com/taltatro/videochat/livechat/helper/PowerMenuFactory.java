/*
 * Builds Home's three-item PowerMenu with its item texts taken from string resources, ties the
 * menu to the given lifecycle owner and sends taps to the listener.
 */
package com.taltatro.videochat.livechat.helper;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.skydoves.powermenu.OnMenuItemClickListener;
import com.skydoves.powermenu.PowerMenu;
import com.skydoves.powermenu.PowerMenuItem;
import com.taltatro.videochat.livechat.R;

public class PowerMenuFactory {
    /** Home's menu; item positions: 0 rate, 1 share, 2 privacy policy. */
    public static PowerMenu createPowerMenu(Context context, LifecycleOwner owner,
                                            OnMenuItemClickListener<PowerMenuItem> listener) {
        // Items are added in order, so inserting one in the middle shifts the positions the
        // listener receives for every item after it.
        return new PowerMenu.Builder(context)
                .addItem(new PowerMenuItem(context.getString(R.string.menu_rate)))
                .addItem(new PowerMenuItem(context.getString(R.string.menu_share)))
                .addItem(new PowerMenuItem(context.getString(R.string.menu_privacy)))
                .setLifecycleOwner(owner)
                .setOnMenuItemClickListener(listener)
                .build();
    }
}
