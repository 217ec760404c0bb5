// Stand-in for StartApp's ad SDK (not served by the registries here).
// It never serves an ad, so leaving a screen shows nothing.
package com.startapp.android.publish.adsCommon;

import android.app.Activity;

public class StartAppAd {
    public static void onBackPressed(Activity activity) {
    }
}
