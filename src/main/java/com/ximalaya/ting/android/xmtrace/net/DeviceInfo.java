/*
 * Collects device and network details for trace reports. Build fields and the MAC address are read
 * once when the class loads and then kept in static finals, while the Context-based queries run
 * fresh on every call. Each query catches its own failures and answers with a fallback value such
 * as zeros, "0", "NETWORK_TYPE_UNCONNECTED" or "None" instead of throwing. Every method pairs
 * AppMethodBeat.i with AppMethodBeat.o, using the same number on each exit path.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * <p>封装设备信息</p>
 */
public final class DeviceInfo {
    public static final String model;
    public static final String manufacturer;
    public static final String release;
    public static final String macAddress;

    static {
        // Runs once at class load, so a null returned by fetchMacAddress stays in macAddress for
        // the life of the process.
        AppMethodBeat.i(5360);
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        release = Build.VERSION.RELEASE;
        macAddress = fetchMacAddress();
        AppMethodBeat.o(5360);
    }

    /**
     * Returns {width, height} of the default display in pixels. If the lookup throws, including
     * when the WindowManager is null, the fresh DisplayMetrics keeps its zero defaults and {0, 0}
     * comes back.
     */
    public static int[] getScreenSize(Context context) {
        AppMethodBeat.i(5355);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            wm.getDefaultDisplay().getMetrics(metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int[] toReturn = new int[2];
        toReturn[0] = width;
        toReturn[1] = height;

        AppMethodBeat.o(5355);
        return toReturn;
    }

    /**
     * Returns null whenever anything fails. With no qualifying address, ip stays null and the
     * interface lookup below throws into the outer catch, and a missing hardware address ends the
     * same way. The finally closes the AppMethodBeat pair on both paths.
     */
    private static String fetchMacAddress() {
        AppMethodBeat.i(5356);
        try {
            // 取第一个非回环的IPv4地址所在网卡的硬件地址
            InetAddress ip = null;
            try {
                Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                while (en.hasMoreElements()) {
                    NetworkInterface nif = en.nextElement();
                    Enumeration<InetAddress> inet = nif.getInetAddresses();
                    while (inet.hasMoreElements()) {
                        ip = inet.nextElement();
                        // A colon marks an IPv6 text form, so only IPv4 addresses qualify. A
                        // rejected address resets ip to null, so a loopback address that comes
                        // last in the list is never kept.
                        if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1) {
                            break;
                        } else {
                            ip = null;
                        }
                    }
                    // The break above leaves only the inner loop; a non-null ip is the signal to
                    // stop scanning interfaces as well.
                    if (ip != null) {
                        break;
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

            byte[] mac = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < mac.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                // Masking turns the signed byte into 0..255 and a single digit gets a leading
                // zero, so 0x0A becomes "0a" and -1 becomes "ff", later uppercased to "0A" and
                // "FF".
                int mac_int = mac[i] & 0xFF;
                String mac_hex = Integer.toHexString(mac_int);
                if (mac_hex.length() == 1) {
                    mac_hex = '0' + mac_hex;
                }
                buffer.append(mac_hex);
            }
            return buffer.toString().toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            AppMethodBeat.o(5356);
        }
    }

    /**
     * 获取wifi ip地址
     */
    public static String getWifiIpAddress(Context context) {
        AppMethodBeat.i(5357);
        WifiManager wifiManager =
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager == null) {
            AppMethodBeat.o(5357);
            return "0";
        }
        try {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            String ip = (ipAddress & 0xFF) + "." +
                    ((ipAddress >> 8) & 0xFF) + "." +
                    ((ipAddress >> 16) & 0xFF) + "." +
                    (ipAddress >> 24 & 0xFF);
            AppMethodBeat.o(5357);
            return ip;
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(5357);
            return "0";
        }
    }

    /**
     * 获取网络类型
     */
    public static String getNetworkType(Context context) {
        // The checks run in order. A missing ConnectivityManager or a missing ACCESS_NETWORK_STATE
        // permission gives NETWORK_TYPE_UNKNOWN, and no active network gives
        // NETWORK_TYPE_UNCONNECTED. Only a network that is both available and connected is
        // classified further, and any exception gives NETWORK_TYPE_UNCONNECTED.
        AppMethodBeat.i(5358);
        try {
            ConnectivityManager connManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == connManager) {
                AppMethodBeat.o(5358);
                return "NETWORK_TYPE_UNKNOWN";
            }

            if (!ViewTraceUtils.hasPermissions(new String[]{"android.permission.ACCESS_NETWORK_STATE"})) {
                AppMethodBeat.o(5358);
                return "NETWORK_TYPE_UNKNOWN";
            }

            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                AppMethodBeat.o(5358);
                return "NETWORK_TYPE_UNCONNECTED";
            }

            if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) { // WIFI
                    AppMethodBeat.o(5358);
                    return "NETWORK_TYPE_WIFI";
                }

                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) { // 手机网络
                    // Mobile subtypes map to generation labels. LTE is the only 4G case, and any
                    // subtype not listed falls to NETWORK_TYPE_UNKNOWN.
                    switch (networkInfo.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            AppMethodBeat.o(5358);
                            return "NETWORK_TYPE_2G";

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            AppMethodBeat.o(5358);
                            return "NETWORK_TYPE_3G";

                        case TelephonyManager.NETWORK_TYPE_LTE: // 4g
                            AppMethodBeat.o(5358);
                            return "NETWORK_TYPE_4G";

                        default:
                            AppMethodBeat.o(5358);
                            return "NETWORK_TYPE_UNKNOWN";
                    }
                }

                // A connected network that is neither Wi-Fi nor mobile is reported as unknown. A
                // network that is present but not connected falls through to unconnected below.
                AppMethodBeat.o(5358);
                return "NETWORK_TYPE_UNKNOWN";

            }
            AppMethodBeat.o(5358);
            return "NETWORK_TYPE_UNCONNECTED";

        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(5358);
            return "NETWORK_TYPE_UNCONNECTED";
        }
    }


    /**
     * 获取运营商
     */
    public static String getOperatorName(Context cx) {
        // The manager is fetched outside the try, but a null one fails at getSimOperator inside it
        // and returns "None". An empty operator code also gives "None", while a code other than
        // the four listed gives an empty string, so callers can tell the two cases apart.
        AppMethodBeat.i(5359);
        TelephonyManager telephonyManager = (TelephonyManager) cx
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String operator = telephonyManager.getSimOperator();
            if (TextUtils.isEmpty(operator)) {
                AppMethodBeat.o(5359);
                return "None";
            }

            if (operator.equals("46000") || operator.equals("46002")) {
                AppMethodBeat.o(5359);
                return "Mobile";
            }

            if (operator.equals("46001")) {
                AppMethodBeat.o(5359);
                return "Unicom";
            }

            if (operator.equals("46003")) {
                AppMethodBeat.o(5359);
                return "Telecom";
            }

            AppMethodBeat.o(5359);
            return "";

        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(5359);
            return "None";
        }
    }
}
