/*
 * Inflates the settings XML; the values are stored in the default shared preferences, where
 * ExternalDirFinder reads folderPath.
 */
package com.zalratec;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen: the output folder (preference folderPath) for converted MP3s.
 */
public class SettingActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
