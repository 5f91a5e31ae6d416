// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder (com.google.android.gms.ads).
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
