/*
 * Groups small network helpers. getNetworkTypeName labels the current connection as WIFI, 2G, 3G
 * or 4G, using ConnectivityManager first and TelephonyManager second. canDownload decides whether
 * a download for a given source passes, based on the application context, the shared
 * downloadBlocked flag, the current NetworkType, a stored preference and the free-flow service.
 * networkType and downloadBlocked are public static fields, and only downloadBlocked is consulted
 * here.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.NetworkType;

public final class NetworkUtil {
    public static String networkType;
    /**
     * While true, canDownload returns false no matter the network or source.
     */
    public static boolean downloadBlocked;

    public interface Callback {
        void execute();
    }

    public static String getNetworkTypeName(Context context) {
        ConnectivityManager connectivityManager;
        AppMethodBeat.i(40472);
        // A null context throws NullPointerException when ConstantsOpenSdk.isDebug is set, and
        // otherwise quietly yields an empty string.
        if (context == null) {
            if (ConstantsOpenSdk.isDebug) {
                NullPointerException nullPointerException = new NullPointerException();
                AppMethodBeat.o(40472);
                throw nullPointerException;
            }
            AppMethodBeat.o(40472);
            return "";
        } else if (context == null || (connectivityManager = (ConnectivityManager) context.getSystemService("connectivity")) == null) {
            AppMethodBeat.o(40472);
            return "";
        } else {
            try {
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                // Type 1 is ConnectivityManager.TYPE_WIFI, so a connected Wi-Fi network takes
                // priority over any cellular reading.
                if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.getType() == 1) {
                    AppMethodBeat.o(40472);
                    return "WIFI";
                }
                // Cellular TelephonyManager type codes are grouped by generation; for example, 13
                // (NETWORK_TYPE_LTE) gives "4G", and any code not listed, including 0 for unknown,
                // gives an empty string.
                switch (((TelephonyManager) context.getSystemService("phone")).getNetworkType()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        AppMethodBeat.o(40472);
                        return "2G";
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 12:
                    case 14:
                    case 15:
                        AppMethodBeat.o(40472);
                        return "3G";
                    case 13:
                        AppMethodBeat.o(40472);
                        return "4G";
                    default:
                        AppMethodBeat.o(40472);
                        return "";
                }
            } catch (Exception e) {
                // Any failure, such as a missing telephony service causing a null dereference,
                // falls back to an empty string.
                AppMethodBeat.o(40472);
                return "";
            }
        }
    }

    /**
     * Returns false with no application, when blocked, on an invalid or Wi-Fi network, or when the
     * is_download_enabled_in_3g preference is true. Past those checks, source 1 returns true, and
     * any other source returns true unless a free-flow service exists and reports isDebug.
     */
    public static boolean canDownload(int source) {
        AppMethodBeat.i(40473);
        if (OpenPlatform.getApplication() == null) {
            AppMethodBeat.o(40473);
            return false;
        } else if (downloadBlocked) {
            AppMethodBeat.o(40473);
            return false;
        } else {
            NetworkType.NetType netType = NetworkType.getNetType(OpenPlatform.getApplication());
            if (netType == NetworkType.NetType.NETWORKTYPE_INVALID || netType == NetworkType.NetType.NETWORKTYPE_WIFI) {
                AppMethodBeat.o(40473);
                return false;
            }
            boolean isEnabledIn3g = SharedPreferencesUtil.getInstance(OpenPlatform.getApplication()).getBoolean("is_download_enabled_in_3g", false);
            if (isEnabledIn3g) {
                AppMethodBeat.o(40473);
                return false;
            } else if (source != 1) {
                HttpService freeFlowService = FreeFlowServiceUtil.getFreeFlowService();
                // isEnabledIn3g is already known to be false at this point, so the outcome depends
                // on the free-flow service alone.
                if (!isEnabledIn3g && freeFlowService != null && freeFlowService.isDebug()) {
                    AppMethodBeat.o(40473);
                    return false;
                }
                AppMethodBeat.o(40473);
                return true;
            } else {
                AppMethodBeat.o(40473);
                return true;
            }
        }
    }

    public static void runCallback(Callback callback) {
        AppMethodBeat.i(40474);
        // The callback must be non-null, and it runs synchronously on the caller's thread.
        callback.execute();
        AppMethodBeat.o(40474);
    }

    public static int getDefaultState() {
        return 0;
    }
}
