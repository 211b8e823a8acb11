/*
 * Writes debug log lines; String.valueOf turns a null message into "null".
 */
package com.taltatro.videochat.livechat.helper;

import android.util.Log;

public class Logger {
    public static void logMessage(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
