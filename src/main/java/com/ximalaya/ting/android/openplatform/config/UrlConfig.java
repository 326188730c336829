/*
 * Builds every server URL on demand: each getter picks a host through host(), which reads
 * hostOverride and OpenConstants.environmentId at call time, then appends a path with no leading
 * slash. Because nothing is cached, a change of environment or override affects the next URL
 * built; init and refresh only return the single instance. adHost is a plain field outside host(),
 * so neither the environment nor the override moves it.
 */
package com.ximalaya.ting.android.openplatform.config;

/**
 * The hosts and endpoint URLs of the app's servers. Each host follows the current environment
 * (OpenConstants.environmentId: 1 online, 6 uat, any other test); {@link #hostOverride}, when set,
 * replaces every host (a local or test run points it at its own server). Every host ends with '/'.
 */
public final class UrlConfig {

    /** When non-null, the one host all requests go to, e.g. "http://127.0.0.1:8080/". */
    public static volatile String hostOverride;

    public static String adHost = "http://adse.ximalaya.com/";

    private static final UrlConfig INSTANCE = new UrlConfig();

    private UrlConfig() {
    }

    public static UrlConfig getInstance() {
        return INSTANCE;
    }

    /** Returns the instance; the hosts are read on every call, so nothing is cached here. */
    public static UrlConfig init() {
        return INSTANCE;
    }

    public static void refresh() {
        init();
    }

    private static String host(String online, String test, String uat) {
        // Read once into a local so a concurrent write to the volatile field cannot change the
        // value between the null check and its use.
        String override = hostOverride;
        if (override != null) {
            // Adds the trailing slash the paths rely on: an override without one gets "/"
            // appended, and one already ending in "/" is returned as is.
            return override.endsWith("/") ? override : override + "/";
        }
        // 1 gives the online host and 6 the uat host; any other id, 4 or an unexpected one such as
        // 5, gives the test host.
        int env = OpenConstants.environmentId;
        if (env == 1) {
            return online;
        }
        return env == 6 ? uat : test;
    }

    public static String getBaseUrl() {
        // Most getters below go through this base host, so an environment switch moves them all
        // together.
        return host("http://mobile.ximalaya.com/", "http://mobile.test.ximalaya.com/", "http://mobile.uat.ximalaya.com/");
    }

    public static String getServerHost() {
        return getBaseUrl();
    }

    public static String getServerUrl() {
        return getBaseUrl();
    }

    public static String getMobileBaseUrl() {
        return getBaseUrl();
    }

    public static String getAccountHost() {
        return host("https://passport.ximalaya.com/", "http://passport.test.ximalaya.com/", "http://passport.uat.ximalaya.com/");
    }

    public static String getStatisticsHost() {
        return host("http://xdcs-collector.ximalaya.com/", "http://xdcs-collector.test.ximalaya.com/", "http://xdcs-collector.uat.ximalaya.com/");
    }

    public static String getPushHost() {
        return host("http://pns.ximalaya.com/", "http://pns.test.ximalaya.com/", "http://pns.uat.ximalaya.com/");
    }

    public static String getUploadHost() {
        return host("http://upload.ximalaya.com/", "http://upload.test.ximalaya.com/", "http://upload.uat.ximalaya.com/");
    }

    public static String getVipHost() {
        return getBaseUrl();
    }

    public static String getHistoryHost() {
        return getBaseUrl();
    }

    public static String getDefaultDomain() {
        return getBaseUrl();
    }

    public static String getDefaultDownloadHostName() {
        return getBaseUrl() + "mobile/download/";
    }

    public static String getTrackBaseUrl() {
        return getBaseUrl() + "mobile/track/";
    }

    public static String getTrackInfoUrl() {
        return getBaseUrl() + "mobile/track/v2/playpage";
    }

    public static String getTrackBaseInfoUrl() {
        return getBaseUrl() + "mobile/track/v2/baseInfo";
    }

    public static String getVideoInfoUrl(long videoId) {
        // The id is appended in decimal, e.g. videoId 42 ends the URL in
        // "mobile/track/video/play/42".
        return getBaseUrl() + "mobile/track/video/play/" + videoId;
    }

    public static String getFollowUrl() {
        return getBaseUrl() + "mobile/follow";
    }

    public static String getDuiBaMallUrl() {
        return getBaseUrl() + "mobile/duiba/mall";
    }

    public static String getSetGroupUrl() {
        return getBaseUrl() + "mobile/group/set";
    }

    public static String getUserInfoUrl() {
        // Uses the account host, not the base host, unlike the other user URLs here.
        return getAccountHost() + "mobile/v1/userinfo";
    }

    public String getUserDetailInfoUrl() {
        return getBaseUrl() + "mobile/v1/user/detail";
    }

    /** The user-detail request whose cached answer is dropped when the account changes. */
    public String getCacheUrl() {
        // Returns the same string as getUserDetailInfoUrl, so the two always change together.
        return getUserDetailInfoUrl();
    }

    public static String getGiuidUrl() {
        return getBaseUrl() + "device-mobile/v1/giuid";
    }

    public static String getDownloadTrackInfoUrl(String uid, String trackId) {
        // Ends with "/ts-" and the current milliseconds, so two calls differ unless they fall in
        // the same millisecond; e.g. uid "7" and trackId "42" give the base host +
        // "mobile/download/v1/7/track/42/ts-" + the time.
        return getBaseUrl() + "mobile/download/v1/" + uid + "/track/" + trackId + "/ts-" + System.currentTimeMillis();
    }

    public static String buildDownloadUrl(String uid, String trackId) {
        // Same URL as getDownloadTrackInfoUrl, including a fresh timestamp on each call.
        return getDownloadTrackInfoUrl(uid, trackId);
    }

    public static String getChargeDownloadUrl() {
        return getBaseUrl() + "mobile/download/v1/charge/";
    }

    public static String getChargePlayUrl() {
        return getBaseUrl() + "mobile/play/v1/charge/";
    }

    public static String getTaiHeUrl() {
        return getBaseUrl() + "mobile/play/v1/taihe";
    }

    public static String getTrackCountUrl() {
        // The v1 and v2 count and statistic URLs differ only in the version segment of the path.
        return getBaseUrl() + "nyx/v1/track/count/android";
    }

    public static String getTrackCountUrlV2() {
        return getBaseUrl() + "nyx/v2/track/count/android";
    }

    public static String getTrackStatisticsUrl() {
        return getBaseUrl() + "nyx/v1/track/statistic/android";
    }

    public static String getPlayStatisticUrl() {
        return getBaseUrl() + "nyx/v1/play/statistic/android";
    }

    public static String getPlayStatisticUrlV2() {
        return getBaseUrl() + "nyx/v2/play/statistic/android";
    }

    public static String getLikeUrl() {
        return getBaseUrl() + "mobile/track/like";
    }

    public static String getUnlikeUrl() {
        return getBaseUrl() + "mobile/track/unlike";
    }

    public static String getIsLikeUrl() {
        return getBaseUrl() + "mobile/track/islike";
    }

    public static String getCheckApiListUrl() {
        return getBaseUrl() + "hybrid/api/jsapi/check";
    }

}
