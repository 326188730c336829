package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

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
    private void reloadIfChanged() {
        context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }

    @Override
    public String getString(String key) {
        reloadIfChanged();
        return super.getString(key);
    }

    @Override
    public int getInt(String key, int defValue) {
        reloadIfChanged();
        return super.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        reloadIfChanged();
        return super.getLong(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        reloadIfChanged();
        return super.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        reloadIfChanged();
        return super.contains(key);
    }
}
