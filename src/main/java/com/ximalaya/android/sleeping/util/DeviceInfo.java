/*
 * Builds a plain-text diagnostic report from an Activity, with lines joined by CRLF. It covers the
 * user id when logged in, the Android id, OS release, supported CPU ABIs, and app version and
 * build metadata. These are followed by per-entry sizes of the app's internal and external data
 * directories. buildReport assembles the header fields, then calls describeDirectory once per
 * directory; describeDirectory sums each child's size and appends a formatted total.
 */
package com.ximalaya.android.sleeping.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ximalaya.ting.android.detect.PhoneGrade;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.openplatform.util.DataUtil;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

// Collects device, app and storage details as plain text
public final class DeviceInfo {

    public static String buildReport(Activity activity) {
        AppMethodBeat.i(1620);
        // Returns null rather than an empty string when no Activity is given.
        if (activity == null) {
            AppMethodBeat.o(1620);
            return null;
        }

        String report = "";

        if (AccountManager.getInstance().getUser() != null) {
            report += "用户uid:" + AccountManager.getInstance().getUser().getUid();
        }

        report += "\r\nAndroidId:" + DeviceUtil.getAndroidId(activity);
        report += "\r\nAndroid version : " + Build.VERSION.RELEASE;


        StringBuilder cpuAbis = new StringBuilder();
        // API 21 and later list every supported ABI, each followed by a semicolon, e.g.
        // arm64-v8a;armeabi-v7a;. Older releases give the primary and secondary ABI separated by a
        // space.
        if (Build.VERSION.SDK_INT >= 21) {
            if (Build.SUPPORTED_ABIS != null) {
                for (String abi : Build.SUPPORTED_ABIS) {
                    cpuAbis.append(abi).append(";");
                }
            }
        } else {
            cpuAbis.append(Build.CPU_ABI).append(" ").append(Build.CPU_ABI2);
        }
        // trim removes only whitespace, so a trailing semicolon stays.
        String cpuAbiStr = cpuAbis.toString().trim();

        report += "\r\nCpu支持架构 :\r\n " + cpuAbiStr;

        report += "\r\nApp version : " + DeviceUtil.getAppVersion(activity);

        PackageManager pm = activity.getPackageManager();

        String version = null;
        // A failure here, such as a missing package, stops the remaining lines of this block but
        // keeps those already appended.
        try {
            version = DeviceUtil.getChannelInApk(activity) + "-org";
            report += "\r\n版本versionCode:" + pm.getPackageInfo(activity.getPackageName(), 0).versionCode;
            report += "\r\n渠道channel:" + version;
            Object buildDate = ToolUtil.getMetaDataString(activity, "BUILD_DATE");
            report += "\r\n构建日期:" + buildDate;
            report += "\r\n构建序号:" + ToolUtil.getMetaDataString(activity, "BUILD_NUMBER");
            report += "\r\nxmGradle:" + PhoneGrade.getInstance().grade;
            report += "\r\nDeviceToken:" + "\n" + DeviceUtil.getDeviceToken(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        report += "\r\n";

        StringBuilder info = new StringBuilder();
        info.append(describeDirectory(activity.getCacheDir().getParentFile()));
        // When external storage is unavailable, getExternalCacheDir returns null and that section
        // is skipped.
        if (activity.getExternalCacheDir() != null) {
            info.append(describeDirectory(activity.getExternalCacheDir().getParentFile()));
        }
        report += info.toString();

        AppMethodBeat.o(1620);
        return report;
    }

    private static String describeDirectory(File dir) {
        AppMethodBeat.i(1621);
        if (dir == null) {
            AppMethodBeat.o(1621);
            return "";
        }

        // listFiles returns null for an unreadable path or a non-directory, giving an empty
        // section.
        File[] files = dir.listFiles();
        if (files == null) {
            AppMethodBeat.o(1621);
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(dir.getAbsoluteFile()).append(":");
        long total = 0;
        for (File file : files) {
            long fileSize = CacheFileUtils.calculateSize(file);
            // total accumulates raw byte counts and is formatted once, so rounding in
            // formatFileSize does not compound across entries.
            total += fileSize;
            final String size = DataUtil.formatFileSize(fileSize);

            builder.append("\r\n");
            builder.append(file.getName()).append(": ");
            builder.append(size);
        }

        final String size = DataUtil.formatFileSize(total);
        // Each section ends with a blank line so consecutive directories stay visually separated.
        builder.append("\r\ntotal: ").append(size).append("\r\n\r\n");
        String result = builder.toString();
        AppMethodBeat.o(1621);
        return result;
    }
}
