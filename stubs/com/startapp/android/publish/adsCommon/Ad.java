// Stand-in for StartApp's Ad: the type its callbacks carry.
package com.startapp.android.publish.adsCommon;

public class Ad {
}
