package com.evmetia.xxvideodownloader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER activity. */
final class AppStart {
    private AppStart() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Marks the first-run disclaimer as accepted, as a returning user has it. */
    static void disclaimerAccepted() {
        // The key holds whether the disclaimer must still be shown, so false means accepted.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putBoolean("disclaimerFull", false).commit();
    }

    @SuppressWarnings("unchecked")
    static ActivityController<Activity> launch() throws ClassNotFoundException {
        // Resolves the launcher activity from the manifest rather than naming MainActivity, so
        // tests follow a change of launcher.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Class<Activity> main = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume, so its views exist on
        // return.
        return Robolectric.buildActivity(main, launch).setup();
    }
}
