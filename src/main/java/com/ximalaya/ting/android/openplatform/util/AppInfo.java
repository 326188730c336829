/*
 * Reads facts about installed apps from the package manager: whether a package is installed, and
 * the current app's label and launcher icon as a bitmap. Failed lookups give false or null, except
 * the icon, which falls back to a bundled drawable.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class AppInfo {

    /**
     * Installed means getPackageInfo with no flags finds the package; a NameNotFoundException or a
     * null result gives false.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        AppMethodBeat.i(39639);
        PackageInfo pInfo;
        try {
            pInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppMethodBeat.o(39639);
            return false;
        }
        if (pInfo == null) {
            AppMethodBeat.o(39639);
            return false;
        }
        AppMethodBeat.o(39639);
        return true;
    }

    /**
     * 获取Android名称
     *
     * @return String
     */
    public synchronized static String getAppName(Context context) {
        AppMethodBeat.i(39640);
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            // labelRes is the resource id of the label; when the label is a literal string it is
            // 0, getString then throws, and the catch below makes the method return null.
            int labelRes = packageInfo.applicationInfo.labelRes;
            String str = context.getResources().getString(labelRes);
            AppMethodBeat.o(39640);
            return str;
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(39640);
        return null;
    }

    public static Bitmap getAppIcon(Context context) {
        AppMethodBeat.i(39641);
        Bitmap appIcon;
        try {
            PackageManager packageManager = context.getApplicationContext()
                    .getPackageManager();
            // The icon drawable is cast to BitmapDrawable to take its bitmap; the catch handles
            // only NameNotFoundException, in which case the bundled drawable is decoded instead.
            appIcon = ((BitmapDrawable) packageManager
                    .getApplicationIcon(packageManager.getApplicationInfo(
                            context.getPackageName(), 0))).getBitmap();
        } catch (PackageManager.NameNotFoundException e) {
            appIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.host_news_ximalaya);
        }
        AppMethodBeat.o(39641);
        return appIcon;
    }

}
