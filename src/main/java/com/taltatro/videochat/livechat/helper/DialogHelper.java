/*
 * Creates plain Dialogs through one shared instance; createDialog removes the title bar and sets
 * whether back or an outside touch may cancel the dialog, leaving the content to the caller.
 */
package com.taltatro.videochat.livechat.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class DialogHelper {
    private static final DialogHelper INSTANCE = new DialogHelper();

    public static DialogHelper getInstance() {
        return INSTANCE;
    }

    /** A dialog without a title; the caller sets its content. */
    public Dialog createDialog(Context context, boolean cancelable) {
        Dialog dialog = new Dialog(context);
        // The title feature must be requested before content is set, so callers add content only
        // after this returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
