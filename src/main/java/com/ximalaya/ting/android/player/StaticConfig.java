/*
 * Keeps the player's process-wide connection settings in static volatile fields that any thread
 * may replace. PlayerUtil reads the proxy, user agent and headers again for each connection it
 * opens.
 */
package com.ximalaya.ting.android.player;

import com.ximalaya.ting.android.player.model.HttpConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide settings of the player's connections: user agent, proxy, extra request headers,
 * and the receiver of FLV tag data.
 */
public class StaticConfig {

    /** Gets each FLV tag (type, bytes) the FLV parser cuts out of a stream. */
    public interface IFlvDataCallback {
        void dataOutput(int tagType, byte[] data);
    }

    public static volatile String mUseragent;
    public static volatile IFlvDataCallback mIFlvDataCallback;
    private static volatile HttpConfig sHttpConfig;
    private static volatile Map<String, String> sHeads = new HashMap<>();

    public static void setHttpConfig(HttpConfig httpConfig) {
        sHttpConfig = httpConfig;
    }

    public static HttpConfig getHttpConfig() {
        return sHttpConfig;
    }

    public static void setHeads(Map<String, String> heads) {
        // The map is copied, so later changes by the caller don't reach it, and null becomes an
        // empty map.
        sHeads = heads == null ? new HashMap<String, String>() : new HashMap<>(heads);
    }

    public static Map<String, String> getHeads() {
        // Returns the held map itself, not a copy.
        return sHeads;
    }
}
