/*
 * Stateless static helpers that the DNS cache uses to pull the host out of a URL, tell IPv4 and
 * IPv6 literals from names, resolve a name through the system resolver, put an IP in place of a
 * URL's host, split IP lists and decode Base64 server data. getIp builds on getHost and isIp, and
 * isIp builds on the two literal checks. A null or empty input gets a neutral answer ("", false,
 * null or an empty array) instead of an exception.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;
import android.util.Base64;

import com.sina.util.dnscache.net.networktype.NetworkTypeHelper;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;

/**
 * Helpers of the DNS cache: host and IP of a URL, IP forms, URL rewriting to an IP, IP lists, the
 * current network type, and the decoding of the HttpDNS server's data (Base64 text).
 */
public final class DnsUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    private DnsUtils() {
    }

    /** The host of a URL (without port or IPv6 brackets), or "" when it is no URL. */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        HttpUrl httpUrl = HttpUrl.parse(url);
        return httpUrl == null ? "" : httpUrl.host();
    }

    /** The address the URL's host stands for (the host itself when it is an IP), or "". */
    public static String getIp(String url) {
        String host = getHost(url);
        // A literal comes back as it is, with no lookup; for a name, InetAddress.getByName asks
        // the system resolver and blocks until it answers, and any failure gives "".
        if (TextUtils.isEmpty(host) || isIp(host)) {
            return host;
        }
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isIp(String s) {
        return isIpAddress(s) || isIpv6(s);
    }

    public static boolean isIpAddress(String s) {
        return s != null && IPV4.matcher(s).matches();
    }

    public static boolean isIpv6(String s) {
        if (s == null) {
            return false;
        }
        // Brackets are removed only as a pair, so "[::1]" is checked as "::1".
        String literal = s.startsWith("[") && s.endsWith("]") ? s.substring(1, s.length() - 1) : s;
        // At least two colons and only address characters, so no name lookup can happen below.
        if (literal.indexOf(':') == literal.lastIndexOf(':') || !literal.matches("[0-9a-fA-F:.%]+")) {
            return false;
        }
        try {
            // Only a 16-byte result counts; text that Java turns into a 4-byte IPv4 address gives
            // false.
            return InetAddress.getByName(literal).getAddress().length == 16;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whether an address names https. */
    public static boolean isSecure(String s) {
        return s != null && s.contains("https");
    }

    /** The entries of a comma- or semicolon-separated list, trimmed, empty ones left out. */
    public static String[] splitIps(String ips) {
        List<String> out = new ArrayList<>();
        if (ips != null) {
            for (String ip : ips.split("[,;]")) {
                if (!ip.trim().isEmpty()) {
                    out.add(ip.trim());
                }
            }
        }
        return out.toArray(new String[0]);
    }

    /** The URL with its host (the first occurrence after the scheme) replaced by target. */
    public static String buildUrl(String url, String host, String target) {
        if (url == null || TextUtils.isEmpty(host) || target == null) {
            return url;
        }
        int from = url.indexOf("://");
        int at = url.indexOf(host, from < 0 ? 0 : from + 3);
        if (at < 0) {
            return url;
        }
        return url.substring(0, at) + target + url.substring(at + host.length());
    }

    /** The host of a URL; any other text trimmed and lower-cased. */
    public static String normalize(String s) {
        if (s == null) {
            return null;
        }
        if (s.contains("://")) {
            return getHost(s);
        }
        return s.trim().toLowerCase();
    }

    public static int getNetworkType() {
        return NetworkTypeHelper.Current.getType();
    }

    /** The server's data (Base64 of UTF-8 text) as text, or "" when it is not such data. */
    public static String decodeData(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
