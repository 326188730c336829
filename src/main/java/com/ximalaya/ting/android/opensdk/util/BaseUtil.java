/*
 * Works out which app process the code runs in by comparing the process name from ProcessUtil with
 * the package name. Also holds small helpers: shared empty arrays for null or empty inputs, and
 * the choice of a URL by environment or by host override.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.constants.BaseConstants;
import com.ximalaya.ting.android.xmutil.ProcessUtil;

/**
 * Process checks and small helpers shared by the SDK's util classes.
 */
public class BaseUtil {

    /** The player runs in the app's ":player" process. */
    public static final String PLAYER_PROCESS_SUFFIX = ":player";

    private static final Class[] EMPTY_CLASS_ARRAY = new Class[0];
    private static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    protected BaseUtil() {
    }

    public static String getCurProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = getCurProcessName(context);
        // An empty or null name counts as the main process, while isPlayerProcess answers false
        // for it.
        return TextUtils.isEmpty(name) || name.equals(context.getPackageName());
    }

    public static boolean isPlayerProcess(Context context) {
        if (context == null) {
            return false;
        }
        String name = getCurProcessName(context);
        // The name must equal the package name plus ":player" exactly, e.g. package p gives
        // "p:player"; other sub-processes don't match.
        return name != null && name.equals(context.getPackageName() + PLAYER_PROCESS_SUFFIX);
    }

    public static Class[] nullToEmpty(Class[] array) {
        // Empty inputs are also swapped for the shared array, so callers always get a non-null
        // array and no new one is made.
        return array == null || array.length == 0 ? EMPTY_CLASS_ARRAY : array;
    }

    public static Object[] nullToEmpty(Object[] array) {
        return array == null || array.length == 0 ? EMPTY_OBJECT_ARRAY : array;
    }

    /** When set (e.g. "http://127.0.0.1:8080"), replaces the scheme and host of every URL chosen below. */
    public static volatile String hostOverride;

    /** One URL for every environment; with hostOverride set, its path on that host. */
    public static String chooseEnvironmentUrl(String url) {
        String override = hostOverride;
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return override == null ? url : override + (path < 0 ? "/" : url.substring(path));
    }

    /** The URL of the current environment: online (1), uat (6), anything else test. */
    public static String chooseEnvironmentUrl(String onlineUrl, String testUrl, String uatUrl) {
        if (BaseConstants.environmentId == BaseConstants.ENVIRONMENT_ON_LINE) {
            return onlineUrl;
        }
        if (BaseConstants.environmentId == BaseConstants.ENVIRONMENT_UAT) {
            return uatUrl;
        }
        return testUrl;
    }
}
