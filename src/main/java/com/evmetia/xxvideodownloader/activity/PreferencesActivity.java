package com.evmetia.xxvideodownloader.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.evmetia.xxvideodownloader.R;

/**
 * Settings screen for "home", "javascript" and "downloadFolder", kept in the default shared
 * preferences that the fragments and the download screen read.
 */
public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Edits are written to the default shared preferences, so a new home page is used the next
        // time the browser opens.
        addPreferencesFromResource(R.xml.preferences);
    }
}
