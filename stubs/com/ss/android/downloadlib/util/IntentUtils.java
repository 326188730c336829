package com.ss.android.downloadlib.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the ad-download SDK's intent helpers (not in the repo, not on Maven Central).
 */
public final class IntentUtils {
    private IntentUtils() {
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return CommonUtils.isPackageInstalled(context, packageName);
    }

    /** Opens the given market URI in a new task; false when no screen could be started. */
    public static boolean openMarket(Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
