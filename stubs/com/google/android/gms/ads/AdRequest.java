// Stand-in for the Google Mobile Ads request (not served by the registries here).
// It carries nothing, since the stand-in ad classes never ask for an ad.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /**
         * The device id is ignored, unlike the real builder.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
