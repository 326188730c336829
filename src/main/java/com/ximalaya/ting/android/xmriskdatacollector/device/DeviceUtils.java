/*
 * Static helpers that read device and system properties: build fields, settings, battery state,
 * screen size, root and emulator indicators, and hardware identifiers. Most of them return a
 * string, with a fallback such as "", "unkown" or a default number when a lookup fails. Several
 * use reflection on hidden platform classes, and several read through the Context returned by
 * SystemUtils.getApplication(). The class keeps no state of its own, so the methods can be called
 * in any order.
 */
package com.ximalaya.ting.android.xmriskdatacollector.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import com.ximalaya.ting.android.xmriskdatacollector.util.ScreenUtils;
import com.ximalaya.ting.android.xmriskdatacollector.util.SystemUtils;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息工具类
 */
public class DeviceUtils {
    private static final String UNKOWN = "unkown";
    private static final String TAG = DeviceUtils.class.getSimpleName();
    /**
     * Hidden platform class, loaded reflectively by getBatteryCapacity.
     */
    private static final String POWER_PROFILE_CLASS = "com.android.internal.os.PowerProfile";

    /**
     * 获得固件版本号
     */
    public static String getBandVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    public static String getInnerVersion() {
        // Prefers the longer display string when it already contains the incremental version. For
        // example, DISPLAY "ABC.123 release" with INCREMENTAL "123" returns the DISPLAY value;
        // otherwise only INCREMENTAL is returned.
        if (Build.DISPLAY.contains(Build.VERSION.INCREMENTAL)) {
            return Build.DISPLAY;
        } else {
            return Build.VERSION.INCREMENTAL;
        }
    }

    /**
     * 是否有su程序
     */
    public static boolean isDeviceRooted() {
        // Returns true as soon as any of these directories holds a file named "su"; false only if
        // none of the eight does.
        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            if (new File(path + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 收集rooted信息
     */
    public static List<Map<String, String>> deviceRootedInfo() {

        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        String[] paths = {"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/",
                "/system/bin/failsafe/", "/data/local/xbin/", "/data/local/bin/", "/data/local/"};
        for (String path : paths) {
            boolean exist = new File(path + "su").exists();
            Map<String, String> map = new HashMap<String, String>(1);
            // The key is the directory with every slash turned into an underscore, so
            // "/system/bin/" becomes "_system_bin_". The list always has eight single-entry maps,
            // in the same order as the paths array.
            map.put(path.replaceAll("/", "_"), String.valueOf(exist));
            list.add(map);
        }
        return list;
    }

    /**
     * 获得SDK版本名（字符串）
     */
    public static String getSdkVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获得SDK版本号
     */
    public static int getSdkVersionCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 获得设备硬件标识
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String androidId = "";
        try {
            // Only IllegalStateException is caught and turned into ""; any other exception reaches
            // the caller.
            androidId = Settings.Secure.getString(SystemUtils.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return androidId;
    }

    public static String getMacAddress() {
        return BaseDeviceUtil.getLocalMacAddress(SystemUtils.getApplication());
    }

    /**
     * 获得设备的厂商
     */
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    /**
     * 获得设备的型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (model != null) {
            // The regex \s* removes all whitespace inside the model name, so "Pixel 4 XL" becomes
            // "Pixel4XL".
            model = model.trim().replaceAll("\\s*", "");
        } else {
            model = "";
        }
        return model;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 获取系统识别码集合信息
     */
    public static String getBuildInfo() {
        StringBuilder info = new StringBuilder();
        String[] infoList = new String[]{
                Build.ID,
                Build.DISPLAY,
                Build.PRODUCT,
                Build.DEVICE,
                Build.BOARD,
                Build.MANUFACTURER,
                Build.BRAND,
                Build.MODEL,
                Build.BOOTLOADER,
                Build.RADIO,
                Build.HARDWARE,
                Build.SERIAL
        };
        // Each of the twelve values is followed by a comma, including the last one. A null field
        // appears as the text "null".
        for (String productName : infoList) {
            info.append(productName).append(",");
        }
        return info.toString();
    }

    /**
     * 获取系统默认语言
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * 获取系统多语言
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    /**
     * 获取手机厂商
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取蓝牙地址。
     *
     * @return need <uses-permission android:name="android.permission.BLUETOOTH" />.
     */
    public static String getBlueMacAddress() {
        // Two attempts are made. The first reads the adapter's hidden mService field and calls
        // getAddress on it reflectively. A null service or a non-String result is thrown as an
        // exception so that it falls into the second attempt.
        String mac = null;
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Field mServiceField = Class.forName("android.bluetooth.BluetoothAdapter").getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(adapter);

            if (btManagerService != null) {
                Method addressMth = Class.forName("android.bluetooth.IBluetooth$Stub$Proxy").getMethod("getAddress");
                Object address = addressMth.invoke(btManagerService);
                if (!(address instanceof String)) {
                    throw new Exception("bt getAddress failed.");
                }
                mac = (String) address;
            } else {
                throw new Exception("bt manager service not found.");
            }
        } catch (Exception e) {
            Log.e(TAG, "get bt address failed By normal technique." + e);

            try {
                // The second attempt sends a raw binder transaction to the "bluetooth_manager"
                // service. The transaction code is chosen by SDK level, and the address is read
                // from the reply.
                Class<?> mServiceManagerClass = Class.forName("android.os.ServiceManager");
                Class<?> mBluetoothManagerClass = Class.forName("android.bluetooth.IBluetoothManager");
                Class<?> mBluetoothManagerStubClass = Class.forName("android.bluetooth.IBluetoothManager$Stub");

                Method getServiceMethod = mServiceManagerClass.getMethod("getService", String.class);
                Field FirstCallTransectionFiled = mBluetoothManagerStubClass.getField("FIRST_CALL_TRANSACTION");

                IBinder binder = (IBinder) getServiceMethod.invoke(null, "bluetooth_manager");

                if (binder != null) {
                    FirstCallTransectionFiled.getInt(mBluetoothManagerStubClass);
                    Parcel data = Parcel.obtain();
                    Parcel reply = Parcel.obtain();

                    try {
                        data.writeInterfaceToken("android.bluetooth.IBluetoothManager");
                        if (Build.VERSION.SDK_INT >= 21) {
                            binder.transact(5, data, reply, 0);
                        } else {
                            binder.transact(10, data, reply, 0);
                        }

                        // readException rethrows any error reported in the reply. It lands in the
                        // outer catch, which sets "unkown".
                        reply.readException();
                        mac = reply.readString();
                    } finally {
                        // Both parcels come from Parcel.obtain and are recycled in finally, even
                        // when the transaction or the read throws.
                        reply.recycle();
                        data.recycle();
                    }
                }
            } catch (Exception e1) {
                mac = "unkown";
            }

        }
        // Returns "unkown" when no attempt produced an address, including when the binder was null
        // and mac stayed null.
        return mac != null ? mac : "unkown";
    }


    /**
     * 获取当前屏幕宽高
     */
    public static String getScreenInfo() {
        StringBuilder size = new StringBuilder();
        int width = ScreenUtils.getScreenWidth();
        // If the first call returns 0 or less, the width is queried once more and that second
        // value is used as it comes. The result looks like "1080*2340".
        size.append(width <= 0 ? ScreenUtils.getScreenWidth() : width).append("*");
        int height = ScreenUtils.getScreenHeight();
        size.append(height <= 0 ? ScreenUtils.getScreenHeight() : height);
        return size.toString();
    }

    /**
     * 获取设备的启动时间
     */
    public static long getBootTime() {
        // Wall-clock time minus the time since boot in milliseconds (nanoseconds divided by 10^6).
        // For example, now = 1,000,000 ms and elapsed = 300,000 ms gives a boot time of 700,000
        // ms.
        return System.currentTimeMillis() - SystemClock.elapsedRealtimeNanos() / 1000000;
    }

    /**
     * 获取电池容量 mAh
     */
    public static String getBatteryCapacity() {
        Object mPowerProfile;
        double batteryCapacity = 0;
        String battery;
        try {
            mPowerProfile = Class.forName(POWER_PROFILE_CLASS)
                    .getConstructor(Context.class)
                    .newInstance(SystemUtils.getApplication());
            // The invoke result is cast to double, which unboxes a Double. Any reflective failure,
            // including a cast failure, leaves the capacity at 0, so the method returns "0.0mAh".
            // A capacity of 4000 gives "4000.0mAh".
            batteryCapacity = (double) Class.forName(POWER_PROFILE_CLASS)
                    .getMethod("getBatteryCapacity")
                    .invoke(mPowerProfile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        battery = batteryCapacity + "mAh";
        return battery;
    }

    public static boolean isCharging() {
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED intent returns the
            // last battery intent without keeping a receiver registered.
            Intent batteryStatus = SystemUtils.getApplication().registerReceiver(null, ifilter);

            if (batteryStatus == null) {
                return false;
            } else {
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

                // Only EXTRA_PLUGGED equal to 0 returns false here. Any other value, including the
                // -1 default used when the extra is absent, returns true.
                if (status == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stricter than isCharging: returns true only for USB, AC, or wireless power, and wireless
     * counts only on API 17 and above. It has no try/catch, so exceptions reach the caller.
     */
    public static boolean isChargingEx() {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = SystemUtils.getApplication().registerReceiver(null, ifilter);

        if (batteryStatus == null) {
            return false;
        } else {

            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

            boolean isPowerUSB = status == BatteryManager.BATTERY_PLUGGED_USB;
            boolean isPowerAC = status == BatteryManager.BATTERY_PLUGGED_AC;
            boolean isPowerWireless = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && status == BatteryManager.BATTERY_PLUGGED_WIRELESS;

            boolean isCharge = isPowerUSB || isPowerAC || isPowerWireless;

            return isCharge;
        }
    }

    /**
     * 获取当前屏幕亮度
     */
    public static int getScreenBrightness() {
        // 255 is kept when the setting is missing. Values above 255 are capped at 255, and there
        // is no lower bound.
        int brightness = 255;
        try {
            brightness = Settings.System.getInt(SystemUtils.getApplication().getContentResolver(), "screen_brightness");
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        brightness = brightness > 255 ? 255 : brightness;
        return brightness;
    }

    public static String getOritation() {
        float[] accelerometerValues = new float[3];
        float[] magneticValues = new float[3];
        float[] values = new float[9];
        float[] orientation = new float[3];
        SensorManager.getRotationMatrix(values, null, accelerometerValues, magneticValues);
        SensorManager.getOrientation(values, orientation);
        double azimuth = Math.toDegrees(orientation[0]);
        // 获得手机沿 X轴的偏转角度
        double pitch = Math.toDegrees(orientation[1]);
        // 获得手机沿 Y轴的偏转角度
        double roll = Math.toDegrees(orientation[2]);

        // Angles are in degrees and ordered pitch, roll, azimuth, which differs from the index
        // order of the orientation array.
        return pitch + "," + roll + "," + azimuth;
    }

    /**
     * 判断是否是模拟器
     */
    public static boolean isSimulator() {
        boolean simulator = false;
        // Any single match is enough. The "vbox" and "test-keys" checks use the lowercased
        // fingerprint; the other checks are case-sensitive.
        if (Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.toLowerCase().contains("vbox")
                || Build.FINGERPRINT.toLowerCase().contains("test-keys")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT)) {
            simulator = true;
        }
        return simulator;
    }

    /**
     * 获取设备SN
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    public static String getSerialNumber() {
        String serialNumber = "";
        try {
            {

                // Chosen by API level: 28 and above use Build.getSerial, which throws
                // SecurityException without phone-state permission. Levels 25 to 27 use
                // Build.SERIAL, since VERSION_CODES.N is 24. Lower levels read the "ro.serialno"
                // system property reflectively. Any exception leaves the result as "".
                if (Build.VERSION.SDK_INT >= 28) {
                    serialNumber = Build.getSerial();
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                    serialNumber = Build.SERIAL;
                } else {
                    Class<?> clazz = Class.forName("android.os.SystemProperties");
                    Method get = clazz.getMethod("get", String.class);
                    serialNumber = (String) (get.invoke(clazz, "ro.serialno"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serialNumber;
    }
}
