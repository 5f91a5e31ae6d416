// Stand-in for the Google Mobile Ads SDK's MobileAds (com.google.android.gms.ads); it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context, String applicationId) {
    }
}
