/*
 * Lazily opens the private "shanyan_share_data" preferences once and keeps it in static fields,
 * with one shared Editor, for SharedPrefsHelper to read after calling getInstance.
 */
package com.chuanglan.shanyan_sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class PrefsHolder {
    private static volatile PrefsHolder instance = null;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;

    private PrefsHolder() {
    }


    /**
     * Stays null until getInstance has run once, so callers must call getInstance first.
     */
    static SharedPreferences getPreferences() {
        return preferences;
    }

    static SharedPreferences.Editor getEditor() {
        return editor;
    }

    public static PrefsHolder getInstance(Context context) {
        AppMethodBeat.i(38718);
        // Double-checked locking: only the first call creates the preferences, and the Context
        // passed to any later call is ignored.
        if (instance == null) {
            synchronized (PrefsHolder.class) {
                if (instance == null) {
                    instance = new PrefsHolder();
                    preferences = context.getSharedPreferences("shanyan_share_data", Context.MODE_PRIVATE);
                    editor = preferences.edit();
                }
            }
        }


        AppMethodBeat.o(38718);
        return instance;
    }

}
