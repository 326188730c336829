/*
 * Opens the named preferences through BaseSharedPreferencesUtil with Context.MODE_MULTI_PROCESS.
 * That deprecated flag makes the platform recheck the file when another process has changed it.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

/**
 * Preferences shared between the main and the player process: the file is reloaded from disk when
 * another process has written it.
 */
public class MultiProcSharedPreferences extends BaseSharedPreferencesUtil {

    @SuppressWarnings("deprecation")
    public MultiProcSharedPreferences(Context context, String name) {
        super(context, name, Context.MODE_MULTI_PROCESS);
    }
}
