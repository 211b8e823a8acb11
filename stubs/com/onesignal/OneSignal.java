// Stand-in for the OneSignal push SDK: setEmail only records the address (email) for a test to read.
package com.onesignal;

public class OneSignal {
    public static String email;

    public static void setEmail(String address) {
        email = address;
    }
}
