/*
 * Records the installed versionCode in shared preferences on each launch and works out whether
 * this launch is a first install or follows a version change. initVersionRecord must run first,
 * since it stores the application context that isVersionUpdated reads and sets the flags returned
 * by the two getters. It also persists a last/current version pair, which isVersionUpdated
 * compares, and first-open timestamps.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class VersionTracker {

    public static void initVersionRecord(Context context) {
        AppMethodBeat.i(40104);
        // Both flags are reset first, so a failed package lookup leaves them false and nothing is
        // written to preferences.
        versionChanged = false;
        firstInstall = false;
        PackageInfo packageinfo;
        int i;
        int j;
        int k;
        appContext = context.getApplicationContext();
        try {
            packageinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception exception) {
            exception.printStackTrace();
            packageinfo = null;
        }
        if (packageinfo != null) {
            i = SharedPreferencesUtil.getInstance(context).getInt("SPKEY_VERSION_RECORD", 0);
            k = packageinfo.versionCode;
            boolean flag;
            boolean flag1;
            // A stored 0 means no version was ever saved, which counts as a first install.
            if (i == 0) {
                flag = true;
            } else {
                flag = false;
            }
            firstInstall = flag;
            // A change needs a previous nonzero record that differs. Stored 50 with versionCode 51
            // sets versionChanged, while stored 0 never does, so the two flags are never both
            // true.
            if (i != k && i != 0) {
                flag1 = true;
            } else {
                flag1 = false;
            }
            versionChanged = flag1;
            // The current versionCode is saved before the checks below, so the next launch
            // compares against it.
            SharedPreferencesUtil.getInstance(context).saveInt("SPKEY_VERSION_RECORD", k);
            if (versionChanged || firstInstall) {
                SharedPreferencesUtil.getInstance(context).saveLong("SPKEY_FIRST_OPEN_NEW_VERSION", System.currentTimeMillis());
            }
            // Because the flags exclude each other, this runs exactly when firstInstall is true.
            if (firstInstall && !versionChanged) {
                SharedPreferencesUtil.getInstance(context).saveLong("SPKEY_FIRST_OPEN_NEW_INSTALL", System.currentTimeMillis());
            }
            // On an upgrade the pair becomes last=old, current=new; going from 50 to 51 stores
            // last 50 and current 51.
            if (versionChanged) {
                SharedPreferencesUtil.getInstance(context).saveInt("SPKEY_LAST_VERSION_RECORD", i);
                SharedPreferencesUtil.getInstance(context).saveInt("SPKEY_CURRENT_VERSION_RECORD", k);
            }
            // Second pass over the pair. On a fresh install, current is 0, so it becomes
            // current=versionCode, last=0. After the upgrade block above, current already equals
            // versionCode, so nothing more is written.
            j = SharedPreferencesUtil.getInstance(context).getInt("SPKEY_CURRENT_VERSION_RECORD", 0);
            i = packageinfo.versionCode;
            if (j == 0) {
                SharedPreferencesUtil.getInstance(context).saveInt("SPKEY_CURRENT_VERSION_RECORD", i);
                SharedPreferencesUtil.getInstance(context).saveInt("SPKEY_LAST_VERSION_RECORD", 0);
            }
            if (j != 0 && i != j) {
                SharedPreferencesUtil.getInstance(context).saveInt("SPKEY_CURRENT_VERSION_RECORD", i);
                SharedPreferencesUtil.getInstance(context).saveInt("SPKEY_LAST_VERSION_RECORD", j);
            }
        }
        AppMethodBeat.o(40104);
    }

    public static boolean isVersionUpdated() {
        AppMethodBeat.i(40105);
        int i = SharedPreferencesUtil.getInstance(appContext).getInt("SPKEY_LAST_VERSION_RECORD", 0);
        int j = SharedPreferencesUtil.getInstance(appContext).getInt("SPKEY_CURRENT_VERSION_RECORD", 0);
        // True only when both records are nonzero and differ. After a first install, last is 0, so
        // the result is false. After 50 to 51 it is true, and it stays true on later launches of
        // 51, since the pair is rewritten only on the next version change.
        if (j != 0 && i != 0 && j != i) {
            AppMethodBeat.o(40105);
            return true;
        } else {
            AppMethodBeat.o(40105);
            return false;
        }
    }

    public static boolean getFirstInstall() {
        return firstInstall;
    }

    public static boolean getVersionChanged() {
        return versionChanged;
    }

    /**
     * Set by initVersionRecord and read only through the getters; both are false until it runs.
     */
    private static boolean versionChanged = false;
    private static boolean firstInstall = false;
    @SuppressLint({"StaticFieldLeak"})
    private static Context appContext;
}
