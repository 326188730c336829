/*
 * Gathers device, build and screen facts for the rest of the program: composite and serial device
 * ids, ANDROID_ID, generated UUIDs, MAC address, IMEI, distribution channel, version name and
 * code, a user-agent string and screen size, plus a package-name and signing-certificate check.
 * Most getters first read a static field and query the platform only while that field is null,
 * empty or zero, so a value found once is reused for the rest of the process. The generated UUID
 * is not cached. clearScreenSizeInfo resets the screen-size cache, and setChannelInApk and
 * setChannelProvider feed the channel lookup. Each method passes one fixed number to
 * AppMethodBeat.i on entry and the same number to AppMethodBeat.o before every return or throw,
 * and any new exit path must keep that pairing.
 */
package com.ximalaya.ting.android.xmutil;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ximalaya.ting.android.detect.PhoneGrade;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.UUID;

public class BaseDeviceUtil {
    /**
     * Placeholder used when an id cannot be read; getIMEIAndNotDefual treats a cached value equal
     * to it as not yet read, and isValidImei rejects it.
     */
    private static final String RESULT_UNDEFINED = "undefined";
    private static final String MAC_FORMAT = "%02X:";

    /**
     * Once non-empty, both getLocalMacAddress overloads return it without scanning again; a null
     * or empty result leaves it open for another lookup.
     */
    private static String mCachedMacAddress; // 缓存下MacAddress
    /**
     * Zero means not yet measured; any value above zero is treated as cached by the getters and by
     * loadScreenSize.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    /**
     * getLocalMacAddressOnM formats every interface's hardware address but keeps only the one
     * whose name equals this.
     */
    private static final String WLAN0 = "wlan0"; // mac 地址专属 device （wifi）

    /**
     * Not cached because the Build fields do not change while running; for example, manufacturer
     * "MFR", model "X1" and release "10" give "MFR X1 - 10".
     */
    public static String getPid() {
        AppMethodBeat.i(36300);
        String value = new StringBuilder(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" - ").append(Build.VERSION.RELEASE).toString();
        AppMethodBeat.o(36300);
        return value;
    }

    /**
     * Cached result of getDeviceId; once non-empty it is returned with no telephony or settings
     * access.
     */
    private static String deviceId;

    /**
     * 由 deviceId、sim 卡序列号和 android_id 拼出一个唯一 Id
     * 如果获取失败，则使用 getSerialDeviceId 的结果
     */
    public static String getDeviceId(Context context) {
        AppMethodBeat.i(36298);
        if (!TextUtils.isEmpty(deviceId)) {
            String str = deviceId;
            AppMethodBeat.o(36298);
            return str;
        }

        // The UUID's high 64 bits are the ANDROID_ID hash, and the low 64 bits are the device-id
        // hash shifted into the upper 32 bits and OR'd with the SIM-serial hash; for example,
        // hashes 1 and 2 give a low word of 0x0000000100000002.
        try {
            TelephonyManager telephonyManager = SystemServiceUtil.getTelephonyManager(context);
            // Prefixing with "" turns a null device id or SIM serial into the text "null", so
            // hashCode cannot fail and a device without either still gets a stable value.
            String str = "" + telephonyManager.getDeviceId();
            String simSerial = "" + telephonyManager.getSimSerialNumber();
            //Android 系统编号
            String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // 在 Android 中作为 UUID 使用
            deviceId = new UUID(androidId.hashCode(), (long) str.hashCode() << 32 | simSerial.hashCode()).toString();
        } catch (Exception e) {
            // 如果获取不到，使用设备序列号
            try {
                // Any exception in the telephony path, such as a SecurityException or a null
                // manager, falls back to the serial-based id, which is then cached in deviceId as
                // well.
                deviceId = getSerialDeviceId(context);
            } catch (Exception e2) {
                // The method throws only when both sources fail, and it attaches the first
                // (telephony) exception as the cause, not e2.
                RuntimeException runtimeException = new RuntimeException("FATAL!!!! - This device doesn't have a UNIQUE Serial Number", e);
                AppMethodBeat.o(36298);
                throw runtimeException;
            }
        }

        String str = deviceId;
        AppMethodBeat.o(36298);
        return str;
    }

    /**
     * 设备序列号，取不到时使用 android_id
     **/
    private static String mSerialDeviceId;

    /**
     * Reads Build.getSerial on API 28+ (its failures are only logged) and Build.SERIAL on API 10
     * to 27, then falls back to ANDROID_ID; callers must handle the checked Exception thrown when
     * no usable value is found.
     */
    public static String getSerialDeviceId(Context context)
            throws Exception {
        AppMethodBeat.i(36299);
        if (!TextUtils.isEmpty(mSerialDeviceId)) {
            String str = mSerialDeviceId;
            AppMethodBeat.o(36299);
            return str;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                mSerialDeviceId = Build.getSerial();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            mSerialDeviceId = Build.SERIAL;
        }

        // Null or "unknown" in any case counts as no serial; an empty string passes this test and
        // is returned, and because the cache check treats it as empty, the next call looks it up
        // again.
        if (mSerialDeviceId == null || mSerialDeviceId.equalsIgnoreCase("unknown")) {
            mSerialDeviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // The ANDROID_ID fallback is rejected when it is null, the literal "android_id", or
            // the listed fixed value, compared ignoring case.
            if (mSerialDeviceId == null || mSerialDeviceId.equalsIgnoreCase("android_id") || mSerialDeviceId.equalsIgnoreCase("9774d56d682e549c")) {
                Exception e = new Exception("FATAL!!!! - This device doesn't have a UNIQUE Serial Number");
                AppMethodBeat.o(36299);
                throw e;
            }
        }

        String str = mSerialDeviceId;
        AppMethodBeat.o(36299);
        return str;
    }

    /**
     * 获取 Build 中的 serial
     **/
    private static String mSerial;

    /**
     * Caches Build.SERIAL on API 10 and above and RESULT_UNDEFINED below that; unlike
     * getSerialDeviceId it makes no permission-gated call and declares no exception.
     */
    @SuppressLint("MissingPermission")
    public static String getBuildSerialId() {
        AppMethodBeat.i(36297);
        if (!TextUtils.isEmpty(mSerial)) {
            String str = mSerial;
            AppMethodBeat.o(36297);
            return str;
        }

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            mSerial = Build.SERIAL;
        } else {
            mSerial = RESULT_UNDEFINED;
        }

        String str = mSerial;
        AppMethodBeat.o(36297);
        return str;
    }


    /**
     * Holds ANDROID_ID or RESULT_UNDEFINED; because RESULT_UNDEFINED is non-empty, a failed read,
     * for example with a null context, is cached and not retried in this process.
     */
    private static String mAndroidId;

    @SuppressLint("MissingPermission")
    public static String getAndroidId(Context context) {
        AppMethodBeat.i(36296);
        if (!TextUtils.isEmpty(mAndroidId)) {
            String str = mAndroidId;
            AppMethodBeat.o(36296);
            return str;
        }

        try {
            if (context != null) {
                mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null field, whether from a null context or a read exception, and the three rejected
        // literals (compared ignoring case) all become RESULT_UNDEFINED.
        if (mAndroidId == null
                || mAndroidId.equalsIgnoreCase("android_id")
                || mAndroidId.equalsIgnoreCase("9774d56d682e549c")
                || mAndroidId.equalsIgnoreCase("a5f5faddde9e9f02")) {
            mAndroidId = RESULT_UNDEFINED;
        }

        String str = mAndroidId;
        AppMethodBeat.o(36296);
        return str;
    }

    /**
     * 优先由 android_id 生成 uuid，其次由 IMEI 生成，都取不到时使用随机 uuid
     */
    public static synchronized String generateUUID(Context context) {
        AppMethodBeat.i(36284);

        // 开关开启时直接使用随机 uuid
        if (SwitchUtil.isEnabled()) {
            // With the switch on, each call returns a fresh random value and no device identifier
            // is read.
            String randomUuid = UUID.randomUUID().toString();
            AppMethodBeat.o(36284);
            return randomUuid;
        }

        String uuidString;
        // Stays null unless a name-based branch succeeds; the null check below then supplies a
        // random UUID, so the method never returns null.
        UUID uuid = null;

        try {
            if (context != null) {
                //先通过android_id获取
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // An ANDROID_ID is used only when it is non-empty and not one of the listed fixed
                // values; unlike getAndroidId, this comparison is case-sensitive.
                if (!TextUtils.isEmpty(androidId)
                        && !"9774d56d682e549c".equals(androidId)
                        && !"a5f5faddde9e9f02".equals(androidId)
                        && !"8e17f7422b35fbea".equals(androidId)
                        && !"a5f5faddde9e9f02".equals(androidId)
                        && !"780e2c5023c135b5".equals(androidId)) {
                    // nameUUIDFromBytes builds an MD5-based (version 3) UUID, so the same
                    // ANDROID_ID maps to the same UUID on every call.
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    //再通过IMEI获取
                    int result = context.checkPermission(android.Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(), android.os.Process.myUid());
                    // The IMEI path runs only when this process holds READ_PHONE_STATE, so
                    // getDeviceId is not called without the permission; otherwise the result falls
                    // through to a random UUID.
                    if (result == PackageManager.PERMISSION_GRANTED) {
                        String deviceId = SystemServiceUtil.getTelephonyManager(context).getDeviceId();
                        if (!TextUtils.isEmpty(deviceId)) {
                            uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here is only logged and leaves uuid null, which leads to the random
            // fallback.
            e.printStackTrace();
        }

        // Nothing is stored, so when no usable id exists each call returns a different value;
        // callers that need it stable must keep it themselves.
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }

        uuidString = uuid.toString();

        AppMethodBeat.o(36284);
        return uuidString;
    }

    /**
     * 获取本地MAC地址
     *
     * @param context
     * @return 返回的MAC地址如0B:C5:10:6B:88:12,各位中间有分隔符（":"）的
     */
    public static String getLocalMacAddress(Context context) {
        AppMethodBeat.i(36285);
        if (!TextUtils.isEmpty(mCachedMacAddress)) {
            String str = mCachedMacAddress;
            AppMethodBeat.o(36285);
            return str;
        }

        // API 23+ scans network interfaces; older releases read the address from WifiInfo.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23+ a disconnected device gets the current cache back, which is null or empty
            // at this point, and no scan is made.
            if (!NetworkType.isConnected(context)) {
                String str = mCachedMacAddress;
                AppMethodBeat.o(36285);
                return str;
            }

            // The scan returns null when no wlan0 address is found; the cache then stays empty, so
            // a later call scans again.
            mCachedMacAddress = getLocalMacAddressOnM();
        } else {
            mCachedMacAddress = getLocalMacAddressOnLessM(context);
        }
        String str = mCachedMacAddress;
        AppMethodBeat.o(36285);
        return str;
    }

    /**
     * Shares the same cache as the other overload, but on API 23+ it scans only when fetchOnM is
     * true and skips the connectivity check; with false it returns whatever is cached, possibly
     * null.
     */
    public static String getLocalMacAddress(Context context, boolean fetchOnM) {
        AppMethodBeat.i(36286);
        if (!TextUtils.isEmpty(mCachedMacAddress)) {
            String str = mCachedMacAddress;
            AppMethodBeat.o(36286);
            return str;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fetchOnM) {
                mCachedMacAddress = getLocalMacAddressOnM();
            }
        } else {
            mCachedMacAddress = getLocalMacAddressOnLessM(context);
        }
        String str = mCachedMacAddress;
        AppMethodBeat.o(36286);
        return str;
    }

    /**
     * 获取本地MAC地址<br>
     * 6.0之前
     * 通过wifi进行获取
     *
     * @param context Context
     * @return 返回的MAC地址如0B:C5:10:6B:88:12，各位中间有分隔符（":"）
     */
    private static String getLocalMacAddressOnLessM(Context context) {
        AppMethodBeat.i(36287);
        if (context == null) {
            AppMethodBeat.o(36287);
            return "";
        }

        WifiManager wifiManager = SystemServiceUtil.getWifiManager(context.getApplicationContext());
        if (wifiManager == null) {
            AppMethodBeat.o(36287);
            return "";
        }
        WifiInfo info = null;
        try {
            // A failure from getConnectionInfo is logged and handled like a null connection info,
            // giving "".
            info = wifiManager.getConnectionInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            AppMethodBeat.o(36287);
            return "";
        }
        // The address is returned exactly as WifiInfo reports it, with no reformatting and no null
        // check.
        String str = info.getMacAddress();
        AppMethodBeat.o(36287);
        return str;
    }

    /*
        获取 6.0 以上的 mac 地址，通过遍历网络接口获取
     */
    private static String getLocalMacAddressOnM() {
        AppMethodBeat.i(36288);
        String result = null;
        String mac;
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Returns "" when the interface list cannot be obtained, but null when the loop finds no
        // wlan0 entry, so callers can receive either.
        if (networkInterfaces == null) {
            AppMethodBeat.o(36288);
            return "";
        }
        byte[] bs = null;
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface nif = networkInterfaces.nextElement();
            if (nif == null) {
                continue;
            }
            try {
                bs = nif.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            if (bs == null || bs.length == 0) {
                continue;
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bs) {
                // For a Byte argument %02X prints the unsigned value, so the byte -1 becomes "FF",
                // not "FFFFFFFF".
                stringBuilder.append(String.format("%02X:", b));
            }
            if (stringBuilder.length() > 0) {
                // Removes the trailing colon; for example, bytes 0x0B and 0xC5 build "0B:C5:" and
                // end as "0B:C5".
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }

            mac = stringBuilder.toString();
            String currName = nif.getName();
            // The loop stops at the first interface named wlan0; addresses of other interfaces are
            // discarded.
            if (TextUtils.equals(WLAN0, currName)) {
                result = mac;
                break;
            }
        }
        AppMethodBeat.o(36288);
        return result;
    }

    /**
     * Set directly by setChannelInApk or filled from mChannelProvider on first read.
     */
    private static String mChannelInApk;
    private static ChannelProvider mChannelProvider;

    /**
     * A non-empty value from setChannelInApk takes precedence over the provider, and the provider
     * is asked only while the value is empty. A null result becomes "default" and then sticks, so
     * setChannelProvider must run before the first read for the provider to be used. An empty
     * provider result is returned as "" and asked again next time.
     */
    public static String getChannelInApk(Context context) {
        AppMethodBeat.i(36289);
        if (TextUtils.isEmpty(mChannelInApk)) {
            //使用自定义渠道获取方式
            if (mChannelProvider != null) {
                mChannelInApk = mChannelProvider.getChannel();
            }
        }
        if (mChannelInApk == null) {
            mChannelInApk = "default";
        }
        String str = mChannelInApk;
        AppMethodBeat.o(36289);
        return str;
    }

    public static void setChannelInApk(String channel) {
        BaseDeviceUtil.mChannelInApk = channel;
    }

    /**
     * 自定义一种渠道获取方式
     */
    public static void setChannelProvider(ChannelProvider provider) {
        mChannelProvider = provider;
    }

    public static String getDeviceType() {
        AppMethodBeat.i(36290);
        // Read on each call with no caching here; the int grade is turned into a string by the ""
        // prefix.
        String str = "" + PhoneGrade.getInstance().grade;
        AppMethodBeat.o(36290);
        return str;
    }

    /**
     * Cached IMEI; a null value or RESULT_UNDEFINED triggers a new read, and the force flag
     * re-reads regardless.
     */
    private static String mImei;
    /**
     * isValidImei accepts only strings of exactly this length and does not check that they are
     * digits.
     */
    private static final int IMEI_LENGTH = 15;
    private static final String IMEI_UNKNOWN = "Unknown";

    /**
     * Non-forcing wrapper that turns the checked exception into ""; a null value reported by the
     * platform still comes back as null.
     */
    public static String getIMEI(Context mContext) {
        AppMethodBeat.i(36291);
        String value = "";
        try {
            value = getIMEIAndNotDefual(mContext, false);
        } catch (Exception e) {
            AppMethodBeat.o(36291);
            return value;
        }
        AppMethodBeat.o(36291);
        return value;
    }
    
    /**
     * Same as the Context overload, but for a TelephonyManager the caller supplies.
     */
    public static String getIMEI(TelephonyManager mTelManager) {
        AppMethodBeat.i(36292);
        String value = "";
        try {
            value = getIMEIAndNotDefual(mTelManager, false);
        } catch (Exception e) {
            AppMethodBeat.o(36292);
            return value;
        }
        AppMethodBeat.o(36292);
        return value;
    }


    /**
     * A null context yields ""; otherwise this delegates with the TelephonyManager obtained from
     * SystemServiceUtil.
     */
    public static String getIMEIAndNotDefual(Context mContext, boolean force) throws Exception {
        AppMethodBeat.i(36293);
        if (mContext == null) {
            AppMethodBeat.o(36293);
            return "";
        }

        String imei = getIMEIAndNotDefual(SystemServiceUtil.getTelephonyManager(mContext), force);
        AppMethodBeat.o(36293);
        return imei;
    }

    /**
     * Returns "" on API 29+ without touching tm; below that it reads getImei on API 26 to 28 or
     * getDeviceId on earlier releases and caches the value. Any failure, including a null tm when
     * a read is needed, is rethrown as a checked Exception.
     */
    @SuppressLint("MissingPermission")
    public static String getIMEIAndNotDefual(TelephonyManager tm, boolean force) throws Exception {
        AppMethodBeat.i(36294);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            AppMethodBeat.o(36294);
            return "";
        }

        try {
            // An empty string from the platform is neither null nor RESULT_UNDEFINED, so it stays
            // cached until a forced read.
            if (mImei == null || TextUtils.equals(RESULT_UNDEFINED, mImei) || force) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mImei = tm.getImei();
                } else {
                    mImei = tm.getDeviceId();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Exception notGetException = new Exception("未获取到imei");
            AppMethodBeat.o(36294);
            throw notGetException;
        }

        String str = mImei;
        AppMethodBeat.o(36294);
        return str;
    }


    /**
     * For example, "undefined" or "UNKNOWN" fail, a 14-character string fails, and any other
     * 15-character string passes.
     */
    public static boolean isValidImei(String temp) {
        AppMethodBeat.i(36295);
        if (TextUtils.isEmpty(temp)) {
            AppMethodBeat.o(36295);
            return false;
        }

        if (RESULT_UNDEFINED.equalsIgnoreCase(temp) || IMEI_UNKNOWN.equalsIgnoreCase(temp)) {
            AppMethodBeat.o(36295);
            return false;
        }
        if (temp.length() != IMEI_LENGTH) {
            AppMethodBeat.o(36295);
            return false;
        }

        AppMethodBeat.o(36295);
        return true;
    }

    /**
     * Zero means unknown; getVersionCode retries the lookup while the value is zero.
     */
    private static int mVersionCode;
    private static String mVersion = "";
    /**
     * Public and writable; getUserAgent builds a value only while this is empty, so a value
     * assigned from outside is returned as is.
     */
    public static String mUserAgent = "";
    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName(Context context) {
        AppMethodBeat.i(36301);
        if (!TextUtils.isEmpty(mVersion)) {
            String str = mVersion;
            AppMethodBeat.o(36301);
            return str;
        }

        // A null context returns the cached "" and stores nothing, so a later call with a context
        // still performs the lookup.
        if (context == null) {
            String str = mVersion;
            AppMethodBeat.o(36301);
            return str;
        }

        try {
            PackageManager manager = context.getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                if (info != null) {
                    // A null versionName is stored, and since isEmpty treats null as empty, the
                    // next call looks it up again.
                    mVersion = info.versionName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mVersion = "";
        }

        String str = mVersion;
        AppMethodBeat.o(36301);
        return str;
    }

    public static int getVersionCode(Context context) {
        AppMethodBeat.i(36302);
        if (mVersionCode != 0) {
            int i = mVersionCode;
            AppMethodBeat.o(36302);
            return i;
        }

        if (context == null) {
            AppMethodBeat.o(36302);
            return mVersionCode;
        }

        try {
            // Uses the int versionCode field; on failure 0 is stored, which the cache check treats
            // as not yet loaded.
            mVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            mVersionCode = 0;
        } catch (Exception e) {
            e.printStackTrace();
            mVersionCode = 0;
        }
        int i = mVersionCode;
        AppMethodBeat.o(36302);
        return i;
    }


    /**
     * 获取sdk版本
     */
    public static String getSDkVersion() {
        AppMethodBeat.i(36303);
        // Build.VERSION.SDK is the API level as text; for example, API 28 gives "Android-28".
        String version_info = "Android-" + Build.VERSION.SDK;
        AppMethodBeat.o(36303);
        return version_info;
    }


    /**
     * 获取手机Model，比如MI4LTE
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /**
     * 校验包名和签名
     *
     * @param context   上下文
     * @param tinyBytes 依次为包名的md5、签名的md5、是否是发布模式，以及可选的是否校验包名、是否校验签名
     */
    public static void checkSignature(Context context, Object[] tinyBytes) {
        AppMethodBeat.i(36304);
        // A null context or array, or fewer than three elements, throws a RuntimeException whose
        // message wraps an MD5 of a fixed phrase.
        if (context == null || tinyBytes == null || tinyBytes.length < 3) {
            RuntimeException e = new RuntimeException("t" + Md5Util.md5("attr num enough") + "t");
            AppMethodBeat.o(36304);
            throw e;
        }

        // With more than three elements, entries 3 and 4 are both cast to Boolean, so the array
        // must then hold five; with exactly three, both checks run.
        if (tinyBytes.length > 3) {
            checkSignature(context, (String) tinyBytes[0], (String) tinyBytes[1], ((Boolean) tinyBytes[2]).booleanValue(), ((Boolean) tinyBytes[3]).booleanValue(),
                    ((Boolean) tinyBytes[4]).booleanValue());
        } else {
            checkSignature(context, (String) tinyBytes[0], (String) tinyBytes[1], ((Boolean) tinyBytes[2]).booleanValue());
        }
        AppMethodBeat.o(36304);
    }

    /**
     * 校验包名和签名
     *
     * @param context     上下文
     * @param tinyBytes   包名的md5
     * @param packageName 签名的md5
     * @param isRelease   是否是发布模式
     */
    public static void checkSignature(Context context, String tinyBytes, String packageName, boolean isRelease) {
        AppMethodBeat.i(36305);
        // Delegates with both the package check and the signature check turned on.
        checkSignature(context, tinyBytes, packageName, isRelease, true, true);
        AppMethodBeat.o(36305);
    }

    /**
     * 校验包名和签名
     *
     * @param context     上下文
     * @param tinyBytes   包名的md5
     * @param packageName 签名的md5
     * @param isRelease   是否是发布模式
     * @param checkPkg    是否校验报名
     * @param checkSign   是否校验签名
     */
    public static void checkSignature(Context context, String tinyBytes, String packageName, boolean isRelease, boolean checkPkg, boolean checkSign) {
        // By the code, tinyBytes is compared with the package-name digest and packageName with the
        // signing-certificate digest; isRelease is not read in this body.
        AppMethodBeat.i(36306);
        if (checkPkg) {
            // The match is an exact string comparison with Md5Util.md5 output, so the expected
            // digest must use the same letter case.
            if (!Md5Util.md5(context.getPackageName()).equals(tinyBytes)) {
                RuntimeException e = new RuntimeException("t" + Md5Util.md5("second package") + "t");
                AppMethodBeat.o(36306);
                throw e;
            }
        }
        if (checkSign) {
            // getSingInfoMd5 returns "" on any failure, so an unreadable signature fails this
            // check with the same exception as a mismatch.
            if (!getSingInfoMd5(context).equals(packageName)) {
                RuntimeException e = new RuntimeException("t" + Md5Util.md5("second sign") + "t");
                AppMethodBeat.o(36306);
                throw e;
            }
        }
        AppMethodBeat.o(36306);
    }


    /**
     * 获取签名使用MD5加密后的值
     */
    public static String getSingInfoMd5(Context context) {
        // Hashes only the first entry of the signatures obtained with GET_SIGNATURES; any
        // exception, such as a missing package or an empty array, yields "".
        AppMethodBeat.i(36307);
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            Signature signature = packageInfo.signatures[0];
            byte[] signatureByArray = signature.toByteArray();
            String m = Md5Util.md5(signatureByArray);
            AppMethodBeat.o(36307);
            return m;
        } catch (Exception e) {
            AppMethodBeat.o(36307);
            return "";
        }
    }


    /**
     * 获取UserAgent
     */
    public static String getUserAgent(Context context) {
        AppMethodBeat.i(36308);
        // A null context returns the cached value, possibly "", without building one.
        if (context != null) {
            if (TextUtils.isEmpty(mUserAgent)) {
                StringBuilder buffer = new StringBuilder();
                buffer.append("ting_");
                // A null version name is appended as the text "null" by StringBuilder.
                buffer.append(getVersionName(context));
                buffer.append("(");
                try {
                    // The model is URL-encoded so that spaces and commas cannot break the format;
                    // for example, version 6.5.1, model "AB 12" and API 28 give
                    // "ting_6.5.1(AB+12,Android28)".
                    buffer.append(URLEncoder.encode(Build.MODEL, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                buffer.append(",").append("Android" + Build.VERSION.SDK_INT).append(")");
                // Built once and then cached, so later calls skip the version and model lookups.
                mUserAgent = buffer.toString();
            }
        }
        String str = mUserAgent;
        AppMethodBeat.o(36308);
        return str;
    }

    // 获取屏幕高度
    public static int getScreenHeight(Context context) {
        AppMethodBeat.i(36309);
        if (screenHeight > 0) {
            int i = screenHeight;
            AppMethodBeat.o(36309);
            return i;
        }
        // If context is null, the height stays zero and the next call tries again.
        loadScreenSize(context);
        int i = screenHeight;
        AppMethodBeat.o(36309);
        return i;
    }

    // 获取屏幕宽度
    public static int getScreenWidth(Context context) {
        AppMethodBeat.i(36310);
        if (screenWidth > 0) {
            int i = screenWidth;
            AppMethodBeat.o(36310);
            return i;
        }
        // Measures both dimensions at once, so a later getScreenHeight call uses the cache.
        loadScreenSize(context);
        int i = screenWidth;
        AppMethodBeat.o(36310);
        return i;
    }

    private static void loadScreenSize(Context context) {
        AppMethodBeat.i(36311);
        if (context == null) {
            AppMethodBeat.o(36311);
            return;
        }
        // Skips only when both dimensions are already cached.
        if (screenWidth > 0 && screenHeight > 0) {
            AppMethodBeat.o(36311);
            return;
        }

        int tempWidth = 0;
        int tempHeight = 0;

        WindowManager windowManager = SystemServiceUtil.getWindowManager(context);
        if (windowManager != null) {
            Point outPoint = new Point();
            try {
                // getRealSize on API 17+ includes areas such as the navigation bar, while getSize
                // on older releases excludes them.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    windowManager.getDefaultDisplay().getRealSize(outPoint);
                } else {
                    windowManager.getDefaultDisplay().getSize(outPoint);
                }
            } catch (Exception e) {
                // 部分定制手机，无法获取到
                e.printStackTrace();
            }
            tempWidth = outPoint.x;
            tempHeight = outPoint.y;
        }

        // Each dimension that is still zero or negative, for example after a caught exception or a
        // missing WindowManager, falls back to DisplayMetrics on its own.
        if (tempHeight <= 0) {
            tempHeight = context.getResources().getDisplayMetrics().heightPixels;
        }

        if (tempWidth <= 0) {
            tempWidth = context.getResources().getDisplayMetrics().widthPixels;
        }

        // Both fields are written only at the end, together, so a half-measured pair is never
        // cached.
        screenWidth = tempWidth;
        screenHeight = tempHeight;
        AppMethodBeat.o(36311);
    }

    // 清除缓存的屏幕尺寸，便于在转屏时重新获取
    public static void clearScreenSizeInfo() {
        screenWidth = 0;
        screenHeight = 0;
    }
}
