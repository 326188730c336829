/*
 * Deletes the given preference keys from the shared download-event file in one editor batch,
 * written with apply.
 */
package com.ss.android.downloadlib.addownload.manager;

import android.content.SharedPreferences;

import java.util.List;

class RemoveEntriesTask implements Runnable {

    final SharedPrefsManager prefsManager;
    final List names;

    RemoveEntriesTask(SharedPrefsManager manager, List names) {
        this.prefsManager = manager;
        this.names = names;
    }

    @Override
    public void run() {
        SharedPreferences.Editor editor = SharedPrefsManager.getPrefs().edit();
        for (Object name : names) {
            // Each element must be a String, or the cast throws.
            editor.remove((String) name);
        }
        editor.apply();
    }
}
