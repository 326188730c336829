package com.ss.android.socialbase.appdownloader.config;

import android.content.Context;

/**
 * default implementation of the {@link DialogProvider}; it provides no dialog builder.
 */
public class DefaultDialogProvider implements DialogProvider {
    /**
     * This always returns null, so callers get no dialog builder from this provider.
     */
    @Override
    public DialogBuilder createDialogBuilder(Context context) {
        return null;
    }
}
