// Stand-in for the StartApp SDK's StartAppAd (com.startapp.android.publish.adsCommon); it shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public static void showAd(Context context) {
    }

    public static void disableSplash() {
    }
}
