// Stand-in for the Google Mobile Ads banner view (not served by the registries here).
// An empty view that never loads an ad, so its listener is never called.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * There is no ad size or unit id check, unlike the real loadAd, which throws.
     */
    public void loadAd(AdRequest request) {
    }
}
