package com.ss.android.downloadlib.addownload;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for the ad-download SDK's global settings holder (ad host; not in the repo, not on
 * Maven Central). Holds the application context and the settings JSON the ad host hands over;
 * with nothing handed over the settings are empty.
 */
public final class AdSettings {
    private static volatile Context context;
    private static volatile JSONObject settings = new JSONObject();

    private AdSettings() {
    }

    /** Set by the ad host when it starts. */
    public static void init(Context appContext, JSONObject hostSettings) {
        context = appContext == null ? null : appContext.getApplicationContext();
        settings = hostSettings == null ? new JSONObject() : hostSettings;
    }

    public static Context getContext() {
        return context;
    }

    public static JSONObject getSettings() {
        return settings;
    }

    /** The download settings: those the ad host handed over. */
    public static JSONObject getDownloadSettings() {
        return settings;
    }
}
