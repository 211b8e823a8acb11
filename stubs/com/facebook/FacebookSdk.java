// Stand-in for the Facebook SDK's FacebookSdk: set-up calls that need nothing here.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void setApplicationId(String applicationId) {
    }

    public static void sdkInitialize(Context context) {
    }
}
