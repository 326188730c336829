/*
 * Answers two CPU questions from Build.SUPPORTED_ABIS, builds a configured but unconnected
 * HttpURLConnection from the shared StaticConfig settings, and makes sure a file exists on disk.
 * The connection method reads StaticConfig on every call, so a change there affects the next
 * connection made.
 */
package com.ximalaya.ting.android.player;

import android.os.Build;

import com.ximalaya.ting.android.player.model.HttpConfig;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

/**
 * Device and connection helpers of the player.
 */
public class PlayerUtil {

    public static boolean isX86Arch() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // startsWith covers both "x86" and "x86_64".
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    public static boolean isArmV7Plus() {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Exact names only, so a device listing just "armeabi" gives false.
            if ("armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a connection to the first url with the given Range, through the proxy of
     * StaticConfig when one is set, with its extra headers and user agent. The DNS-cache flag
     * chooses the host lookup of the original SDK; the platform's resolver serves every flag.
     */
    public static HttpURLConnection getConnectionUseDnsCache(String[] urls, String range, int dnsFlag,
                                                             boolean useCache, String method) throws IOException {
        // Only the first url is used. An empty array throws ArrayIndexOutOfBoundsException, and a
        // malformed url throws MalformedURLException.
        URL url = new URL(urls[0]);
        HttpConfig config = StaticConfig.getHttpConfig();
        HttpURLConnection connection;
        // The proxy is used only when useProxy is set and proxyHost is not null; otherwise the
        // connection goes direct.
        if (config != null && config.useProxy && config.proxyHost != null) {
            connection = (HttpURLConnection) url.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(config.proxyHost, config.proxyPort)));
        } else {
            connection = (HttpURLConnection) url.openConnection();
        }
        // Zero or negative timeouts leave the platform defaults in place.
        if (config != null && config.connectionTimeOut > 0) {
            connection.setConnectTimeout(config.connectionTimeOut);
        }
        if (config != null && config.readTimeOut > 0) {
            connection.setReadTimeout(config.readTimeOut);
        }
        connection.setRequestMethod(method);
        connection.setUseCaches(useCache);
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        String userAgent = StaticConfig.mUseragent;
        // A null or empty StaticConfig.mUseragent falls back to "XExoMediaPlayer".
        connection.setRequestProperty("User-Agent", userAgent == null || userAgent.isEmpty() ? "XExoMediaPlayer" : userAgent);
        // Extra headers go last, so a "User-Agent" or "Range" entry among them replaces the value
        // set above.
        for (Map.Entry<String, String> head : StaticConfig.getHeads().entrySet()) {
            connection.setRequestProperty(head.getKey(), head.getValue());
        }
        // Nothing has been sent yet; the caller connects and must disconnect.
        return connection;
    }

    /**
     * Makes sure the file and its folders exist; true when the file is there afterwards.
     */
    public static boolean fileIsExistCreate(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked. If the folders can't be made, createNewFile throws
            // and false comes back.
            parent.mkdirs();
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
