/*
 * Builds a user-agent string once, when the class is first loaded, from the platform Build fields,
 * and exposes it as the constant userAgent.
 */
package com.ss.android.socialbase.appdownloader.useragent;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Provide UserAgent String
 */
public final class UserAgent {

    public static final String userAgent;

    static {
        AppMethodBeat.i(25278);
        final StringBuilder s = new StringBuilder();

        final boolean hasAndroidVersion = !TextUtils.isEmpty(Build.VERSION.RELEASE);
        // The model is added only on release builds, where the codename is REL, and only when the
        // model is non-empty.
        final boolean hasDeviceModel = "REL".equals(Build.VERSION.CODENAME) && !TextUtils.isEmpty(Build.MODEL);
        final boolean hasDeviceID = !TextUtils.isEmpty(Build.ID);

        s.append("AppDownloader");
        if (hasAndroidVersion) {
            s.append("/").append(Build.VERSION.RELEASE);
        }
        s.append(" (Linux; U; Android");
        if (hasAndroidVersion) {
            s.append(" ").append(Build.VERSION.RELEASE);
        }

        // With RELEASE 10, MODEL X1 and ID ABC on a release build, the result is AppDownloader/10
        // (Linux; U; Android 10; X1 Build/ABC); with all three empty it is AppDownloader (Linux;
        // U; Android).
        if (hasDeviceModel || hasDeviceID) {
            s.append(";");
            if (hasDeviceModel) {
                s.append(" ").append(Build.MODEL);
            }
            if (hasDeviceID) {
                s.append(" Build/").append(Build.ID);
            }
        }

        s.append(")");

        userAgent = s.toString();
        AppMethodBeat.o(25278);
    }
}
