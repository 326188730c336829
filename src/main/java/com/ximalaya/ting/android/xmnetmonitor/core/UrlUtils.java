/*
 * String helpers for sorting request URLs. They recognise dotted IPv4 text, cut the host out of a
 * URL, flag static resources by domain, path or extension, reduce a path to at most three stable
 * segments, and spot test hosts. extractPath relies on isNoisySegment and isBlank to drop segments
 * that look like ids. Every method is static and keeps no state.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.ApmBaseConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UrlUtils {

    /**
     * 判断链接是否是Ip形式
     */
    public static boolean isIpAddress(String url) {
        AppMethodBeat.i(5012);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(5012);
            return false;
        } else if (url.length() < 7 || url.length() > 15) {
            AppMethodBeat.o(5012);
            return false;
        } else {
            String regEx = "^((\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])\\.)" +
                    "{3}(\\d|\\d\\d|[0-1]\\d\\d|2[0-4]\\d|25[0-5])$";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(url);
            boolean isFind = matcher.find();
            AppMethodBeat.o(5012);
            return isFind;
        }
    }

    public static String extractHost(String url) {
        AppMethodBeat.i(5013);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(5013);
            return "";
        }
        String tempUrl = url.trim();
        String lowerUrl = tempUrl.toLowerCase();
        if (lowerUrl.startsWith("http://")) {
            int index = tempUrl.indexOf("/", 8);
            if (index > 7) {
                tempUrl = tempUrl.substring(7, index);
            } else {
                tempUrl = tempUrl.substring(7);
            }
        } else if (lowerUrl.startsWith("https://")) {
            int index = tempUrl.indexOf("/", 9);
            if (index > 8) {
                tempUrl = tempUrl.substring(8, index);
            } else {
                tempUrl = tempUrl.substring(8);
            }
        } else {
            if (tempUrl.indexOf("/", 1) > 1) {
                tempUrl = tempUrl.substring(0, tempUrl.indexOf("/", 1));
            }

        }
        AppMethodBeat.o(5013);
        return tempUrl;
    }

    /**
     * Empty or null URLs count as static. When ApmBaseConfig.env is 8888, two more domains also
     * count. Otherwise a URL matches if "xmcdn" or "/group" appears anywhere in it, or if it ends
     * with one of the listed extensions. A trailing query string therefore hides the extension.
     */
    public static boolean isStaticResource(String url) {
        AppMethodBeat.i(5014);
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(5014);
            return true;
        }
        if (ApmBaseConfig.env == 8888) {
            // 该环境下这两个域名的请求按静态资源处理
            if (url.contains("images.cloud.example") || url.contains(
                    "m.media.example")) {
                AppMethodBeat.o(5014);
                return true;
            }
        }
        if (url.contains("xmcdn") || url.contains("/group")) {
            // CDN 或 /group 路径下的静态资源
            AppMethodBeat.o(5014);
            return true;
        }
        if (url.endsWith(".zip")
                || url.endsWith(".mp3")
                || url.endsWith(".mp4")
                || url.endsWith(".m4a")
                || url.endsWith(".png")
                || url.endsWith(".jpg")
                || url.endsWith(".svga")
                || url.endsWith(".flv")
                || url.endsWith(".gif")) {
            AppMethodBeat.o(5014);
            return true;
        }
        AppMethodBeat.o(5014);
        return false;
    }

    /**
     * 从URL中提取路径，最多截取前3个部分，碰到下列情况截断：
     * 1. 路径部分包含数字（版本号部分除外），eg:/amdroid/adore/53430611.html
     * 2. 路径部分长度超过30
     */
    public static String extractPath(String url, String host) {
        AppMethodBeat.i(5015);
        int i = url.indexOf(host);
        if (i != 7 && i != 8) {
            AppMethodBeat.o(5015);
            return "";
        }
        i += host.length();

        int j = url.indexOf("?");
        String partUrl;
        if (j == -1) {
            partUrl = url.substring(i);
        } else {
            partUrl = url.substring(i, j);
        }
        if (isBlank(partUrl)) {
            AppMethodBeat.o(5015);
            return "";
        }
        String[] parts = partUrl.split("/");
        if (parts.length == 0) {
            AppMethodBeat.o(5015);
            return "";
        }
        int availablePartCount = 0;
        StringBuilder urlBuilder = new StringBuilder();
        for (String part : parts) {
            // Empty elements, from the leading slash or from doubled slashes, are skipped and do
            // not end the path.
            if (isBlank(part)) {
                continue;
            }
            if (isNoisySegment(part)) {
                break;
            }
            availablePartCount++;
            urlBuilder.append(part);
            urlBuilder.append("/");
            // Breaking once the count passes 2 caps the result at three segments, so later
            // segments are never examined.
            if (availablePartCount > 2) {
                break;
            }
        }
        if (availablePartCount == 0) {
            AppMethodBeat.o(5015);
            return "";
        }

        String res = urlBuilder.deleteCharAt(urlBuilder.length() - 1).toString();

        AppMethodBeat.o(5015);
        return res;
    }

    /**
     * Segments are lowercased first, so "V4" also counts as a version. The app_v check runs before
     * the length limit and the digit scan, so "app_v4.3.93" is kept despite its digits.
     */
    private static boolean isNoisySegment(String segment) {
        AppMethodBeat.i(5016);
        if (UrlUtils.isBlank(segment)) {
            AppMethodBeat.o(5016);
            return true;
        }
        String newSegment = segment.toLowerCase();
        // v<数字>是版本号，保留它，eg: /ac/linux/v4/xxx.png
        if (newSegment.length() == 2 && newSegment.charAt(0) == 'v'
                && Character.isDigit(newSegment.charAt(1))) {
            AppMethodBeat.o(5016);
            return false;
        }
        // app_v<版本号>，保留它，eg: app_v4.3.93
        if (newSegment.startsWith("app_v")) {
            AppMethodBeat.o(5016);
            return false;
        }
        // 总长度超过30，当做是无意义的
        if (newSegment.length() > 30) {
            AppMethodBeat.o(5016);
            return true;
        }
        for (int i = 0; i < newSegment.length(); i++) {
            if (Character.isDigit(newSegment.charAt(i))) {
                AppMethodBeat.o(5016);
                return true;
            }
        }
        AppMethodBeat.o(5016);
        return false;
    }

    private static boolean isBlank(CharSequence str) {
        AppMethodBeat.i(5017);
        boolean res = str == null || str.length() == 0;
        AppMethodBeat.o(5017);
        return res;
    }

    /**
     * Matches by substring, so the marker can sit anywhere in the host, as in
     * "api.test.example.com".
     */
    public static boolean isTestHost(String host) {
        AppMethodBeat.i(5018);
        if (TextUtils.isEmpty(host)) {
            AppMethodBeat.o(5018);
            return false;
        }
        if (host.contains(".test.") || host.contains(".uat.")) {
            AppMethodBeat.o(5018);
            return true;
        }
        AppMethodBeat.o(5018);
        return false;
    }
}
