/*
 * Returns this app's version name, reading it from the PackageManager once and caching it in a
 * static field so later calls skip the lookup.
 */
package com.ximalaya.android.resource.offline.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class AppVersionUtils {

  private static String cachedVersionName;

  public static String getAppVersion(Context context) {
    AppMethodBeat.i(1978);
    // An empty cache triggers a lookup, so a failed lookup, stored as "", is retried on the next
    // call.
    if (TextUtils.isEmpty(cachedVersionName)) {
      try {
        cachedVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
        OfflineLog.error("---getAppVersion---", e);
        cachedVersionName = "";
      }
    }
    String versionName = cachedVersionName;
    AppMethodBeat.o(1978);
    return versionName;
  }
}
