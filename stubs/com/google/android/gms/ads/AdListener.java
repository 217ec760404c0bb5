// Stand-in for the Google Mobile Ads listener (not served by the registries here).
// The stand-in ad classes never serve an ad, so none of these is called back.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
