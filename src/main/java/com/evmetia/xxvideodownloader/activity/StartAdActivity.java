package com.evmetia.xxvideodownloader.activity;

/**
 * Ad unit ids set at run time. An empty id makes the ad code use the one in resources.
 */
public class StartAdActivity {

    public static class AD_IDS_CONSTANT {
        /**
         * Not final, so it can be set at run time.
         */
        public static String AD_MOB_INTRESTITIAL_AD_PUB_ID_1 = "";
    }
}
