package com.ss.android.socialbase.appdownloader.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.ss.android.downloadlib.addownload.AdSettings;

/**
 * Stand-in for the app-downloader SDK's device/market helper (device host; not in the repo, not
 * on Maven Central). The market is the installed app that handles market:// links.
 */
public final class PackageHelper {
    private PackageHelper() {
    }

    /** Package of the app that answers market:// links, or null when there is none. */
    public static String getMarketPackageName() {
        Context context = AdSettings.getContext();
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details"));
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
