/*
 * Holds the device and app metadata attached to log uploads as one process-wide instance, created
 * lazily by getGlobal or replaced by setGlobal, and turned into JSON by createJsonStr. The setters
 * for appId, channel, version and deviceId store the value first and then run a check method. The
 * check may rewrite the value: version is cut to its numeric prefix and deviceId becomes a UUID.
 * When UploadLogUtils.debuggable is true, the check throws on invalid input; when it is false,
 * invalid values are kept silently. Build-derived fields and sendTime are captured when the
 * instance is constructed.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 项目下的公共信息
 */
public class Global {

    /**
     * Shared instance. getGlobal creates it on first use under the class lock, while setGlobal
     * assigns it without locking. Because it is static, Gson's default settings leave it out of
     * createJsonStr output.
     */
    public static Global sGlobal;

    /**
     * 网络类型
     */
    public String networkMode;

    /**
     * 平台
     */
    public String deviceName = "android";

    /**
     * 设备型号
     */
    public String deviceType = Build.MODEL;

    /**
     * 手机厂商
     */
    public String manufacturer = Build.MANUFACTURER;

    /**
     * 系统版本号
     */
    public String os = Build.VERSION.RELEASE;

    /**
     * 设备Mac地址
     */
    public String macAddress;

    /**
     * IMEI
     */
    public String imei;

    /**
     * android 唯一id
     */
    public String androidId;

    /**
     * 电信运营商
     */
    public String carrierOperator;

    /**
     * 登录用户的Uid
     */
    public String uid;

    /**
     * 应用标识
     */
    public String appPackage;

    /**
     * App渠道名称
     */
    public String channel;

    /**
     * 版本号(1.2.3)
     */
    public String version;

    /**
     * 设备key，不是UUID格式时会被转换为UUID
     */
    public String deviceId;

    /**
     * 纬度
     */
    public String latitude;

    /**
     * 经度
     */
    public String longitude;

    /**
     * 会话Id
     */
    public String sessionId;

    /**
     * 上传时间
     */
    public long sendTime = System.currentTimeMillis();

    /**
     * 应用id
     */
    public int appId;

    /**
     * 扩展信息
     */
    public Map<String, String> ext;

    /**
     * Field initializers run as part of this constructor, so deviceType, manufacturer, os and
     * sendTime reflect the moment the instance is built. sendTime keeps that value unless
     * setSendTime is called.
     */
    public Global(){
        AppMethodBeat.i(5929);
        AppMethodBeat.o(5929);
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOs() {
        return os;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getImei() {
        return imei;
    }

    public String getCarrierOperato() {
        return carrierOperator;
    }

    public String getUid() {
        return uid;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getChannel() {
        return channel;
    }

    public String getVersion() {
        return version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getSendTime() {
        return sendTime;
    }

    public int getAppId() {
        return appId;
    }

    public String getCarrierOperator() {
        return carrierOperator;
    }

    public static void setGlobal(Global global) {
        sGlobal = global;
    }

    /**
     * The field is assigned before checkAppId runs, so even when the check throws for 0, the
     * instance keeps appId 0.
     */
    public void setAppId(int appId) {
        AppMethodBeat.i(5930);
        this.appId = appId;
        checkAppId();
        AppMethodBeat.o(5930);
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setCarrierOperator(String carrierOperator) {
        this.carrierOperator = carrierOperator;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    /**
     * Stored before checkChannel, so an empty channel is kept when the check does not throw.
     */
    public void setChannel(String channel) {
        AppMethodBeat.i(5931);
        this.channel = channel;
        checkChannel();
        AppMethodBeat.o(5931);
    }

    /**
     * checkVersion may rewrite the stored value, e.g. "1.2.3.test" is kept as "1.2.3".
     */
    public void setVersion(String version) {
        AppMethodBeat.i(5932);
        this.version = version;
        checkVersion();
        AppMethodBeat.o(5932);
    }

    /**
     * checkDeviceId may replace the stored value with a UUID, so getDeviceId can return something
     * other than what was passed in.
     */
    public void setDeviceId(String deviceId) {
        AppMethodBeat.i(5933);
        this.deviceId = deviceId;
        checkDeviceId();
        AppMethodBeat.o(5933);
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * 扩展字段，key 数量达到10个及以上时置为空。
     *
     * @param ext
     */
    public void setExt(Map<String, String> ext) {
        AppMethodBeat.i(5934);
        // A null map is treated like an empty one, so ext is never left null after this call.
        if (ext == null) {
            ext = new HashMap<>();
        }
        // Up to nine keys are kept as given, as the same map object; ten or more are dropped in
        // favour of a new empty map.
        if (ext.size() >= 10) {
            this.ext = new HashMap<>();
        }else {
            this.ext = ext;
        }
        AppMethodBeat.o(5934);
    }

    /**
     * 生成json 字符串
     *
     * @return Global 转成json字符串的内容
     */
    public String createJsonStr() {
        AppMethodBeat.i(5935);
        try {
            // Gson reflects over the instance fields, and with default settings null fields are
            // omitted, so unset values such as imei don't appear in the JSON.
            Gson gson = new Gson();
            String json = gson.toJson(this);
            AppMethodBeat.o(5935);
            return json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5935);
        // Reached only when serialization throws; callers get an empty string rather than null.
        return "";
    }

    /**
     * Synchronized so that concurrent first calls can't create two instances.
     */
    public static synchronized Global getGlobal() {
        AppMethodBeat.i(5936);
        if (sGlobal == null) {
            sGlobal = new Global();
        }
        Global global = sGlobal;
        AppMethodBeat.o(5936);
        return global;
    }

    public void checkAppId() {
        AppMethodBeat.i(5937);
        // 0 counts as unset. It is rejected only when UploadLogUtils.debuggable is true; otherwise
        // it passes silently.
        if (appId == 0) {
            //判断是否是debug环境
            if (UploadLogUtils.debuggable ) {
                UnsupportedCodeException exception = new UnsupportedCodeException("appId \u65e0\u6548\uff0c\u8bf7\u7533\u8bf7\u6709\u6548\u7684appId", 5);
                // o is called before throwing, so every exit, normal or exceptional, is paired
                // with the i call made at entry.
                AppMethodBeat.o(5937);
                throw exception;
            }
        }
        AppMethodBeat.o(5937);
    }

    public void checkDeviceId() {
        AppMethodBeat.i(5938);
        // A null or empty deviceId throws a NullPointerException when debuggable; otherwise the
        // method returns and leaves the field as it is.
        if (TextUtils.isEmpty(deviceId)) {
            //判断是否是debug环境
            if ( UploadLogUtils.debuggable ) {
                NullPointerException exception = new NullPointerException("deviceId \u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u8bbe\u7f6e\u6709\u6548\u7684deviceId");
                AppMethodBeat.o(5938);
                throw exception;
            }else {
                AppMethodBeat.o(5938);
                return;
            }
        }

        // A value not already in five-group UUID form is replaced by a name-based (version 3, MD5)
        // UUID of its UTF-8 bytes. The same input therefore always maps to the same id across
        // runs.
        if (!UploadLogUtils.isUuidFormat(deviceId)) {
            try {
                UUID uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("UTF-8"));
                deviceId = uuid.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Checked again because the conversion is skipped if UTF-8 encoding fails, which
            // leaves the original string in place.
            if (!UploadLogUtils.isUuidFormat(deviceId)) {
                //判断是否是debug环境
                if ( UploadLogUtils.debuggable ) {
                    UnsupportedCodeException exception = new UnsupportedCodeException("deviceId \u683c\u5f0f\u4e0d\u5bf9\uff0c\u8bf7\u4f20\u6b63\u786e\u7684\u683c\u5f0f\uff0c\u5982\uff1a72cf5e38-9076-3835-9570-62255ced47fe \u4e94\u6bb5\u5f0f", 5);
                    AppMethodBeat.o(5938);
                    throw exception;
                }
            }
        }
        AppMethodBeat.o(5938);
    }

    public void checkVersion() {
        AppMethodBeat.i(5939);
        if (TextUtils.isEmpty(version)) {
            //判断是否是debug环境
            if (UploadLogUtils.debuggable) {
                NullPointerException exception = new NullPointerException("\u7248\u672c\u53f7\u4e0d\u80fd\u4e3a\u7a7a");
                AppMethodBeat.o(5939);
                throw exception;
            }else {
                AppMethodBeat.o(5939);
                return;
            }
        }
        // The version is cut at the first dot-separated segment that is not all digits and rebuilt
        // from the segments before it. For example, "1.2.3.test" gives "1.2.3", and "1.x.3" gives
        // "1" because the loop stops at "x" and never reaches "3".
        String[] dataArray = version.split("\\.");
        StringBuilder stringBuilder = null;
        for (int i = 0; i < dataArray.length; i++) {
            String data = dataArray[i];
            if (!UploadLogUtils.isAllDigits(data)) {
                break;
            }
            if (stringBuilder == null) {
                stringBuilder = new StringBuilder();
                stringBuilder.append(data);
            } else {
                stringBuilder.append(".").append(data);
            }
        }

        // A null builder means even the first segment failed, e.g. "test"; when not debuggable,
        // the original string is left unchanged.
        if (stringBuilder == null) {
            //判断是否是debug环境
            if (UploadLogUtils.debuggable ) {
                NullPointerException exception = new NullPointerException("\u7248\u672c\u53f7\u4e0d\u80fd\u5168\u90e8\u4e3a\u5b57\u7b26\u4e32\uff0c\u9700\u8981\u6709\u6570\u5b57\u5b57\u6bb5\uff0c\u6bd4\u5982\uff1a1.2.3.test");
                AppMethodBeat.o(5939);
                throw exception;
            }else {
                AppMethodBeat.o(5939);
                return;
            }
        }
        version = stringBuilder.toString();
        AppMethodBeat.o(5939);
    }

    public void checkChannel() {
        AppMethodBeat.i(5940);
        // Only emptiness is checked; any non-empty channel is accepted unchanged.
        if (TextUtils.isEmpty(channel)) {
            //判断是否是debug环境
            if ( UploadLogUtils.debuggable) {
                NullPointerException exception = new NullPointerException("\u6e20\u9053\u4e0d\u80fd\u4e3a\u7a7a\uff0c\u8bf7\u68c0\u67e5");
                AppMethodBeat.o(5940);
                throw exception;
            }
        }
        AppMethodBeat.o(5940);
    }
}
