// Stand-in for the StartApp SDK's Banner (com.startapp.android.publish.ads.banner); it shows nothing.
package com.startapp.android.publish.ads.banner;

public class Banner {
}
