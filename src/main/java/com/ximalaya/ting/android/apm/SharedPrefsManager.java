/*
 * Lazily creates one SharedPrefsManager using double-checked locking; the volatile field stops
 * other threads from seeing a partly built instance. The context and prefs fields are
 * package-private and stay null unless set elsewhere.
 */
package com.ximalaya.ting.android.apm;

import android.content.Context;
import android.content.SharedPreferences;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SharedPrefsManager {

    Context context;
    SharedPreferences prefs;

    private static volatile SharedPrefsManager instance;

    private SharedPrefsManager(){}

    public static SharedPrefsManager getInstance() {
        AppMethodBeat.i(5897);
        if (instance == null) {
            synchronized (SharedPrefsManager.class) {
                if (instance == null) {
                    instance = new SharedPrefsManager();
                }
            }
        }
        SharedPrefsManager instance = SharedPrefsManager.instance;
        AppMethodBeat.o(5897);
        return instance;
    }

}
