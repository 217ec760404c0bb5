// Stand-in for the Google Mobile Ads interstitial (not served by the registries here).
// It never serves an ad: isLoaded() stays false, show() shows nothing and the listener is never
// called.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * There is no ad unit id check, unlike the real loadAd, which throws.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
