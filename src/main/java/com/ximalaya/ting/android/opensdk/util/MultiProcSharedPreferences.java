package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared between the main and the player process: each read first asks the context
 * for the file again, which reloads it from disk when another process has written it.
 */
public class MultiProcSharedPreferences extends BaseSharedPreferencesUtil {
    private final Context context;
    private final String name;

    @SuppressWarnings("deprecation")
    public MultiProcSharedPreferences(Context context, String name) {
        super(context, name, Context.MODE_MULTI_PROCESS);
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.name = name;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected SharedPreferences preferences() {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
