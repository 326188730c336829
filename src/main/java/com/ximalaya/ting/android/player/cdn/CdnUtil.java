/*
 * Static helpers for the player's CDN reporting. statDownLoadCDN turns one CdnCollectDataForPlay
 * into a single-event XDCS record, and the other helpers format numbers, hosts and exceptions for
 * its fields. The config is a static field read through getCdnConfigModel.
 */
package com.ximalaya.ting.android.player.cdn;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.xdcs.CdnConfigModel;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * CDN statistics of the player: the CDN config (thresholds; while none is set, no reports), the
 * reports as XDCS "CDN" events, and small formatting helpers.
 */
public class CdnUtil {
    private static CdnConfigModel sCdnConfigModel;

    public static CdnConfigModel getCdnConfigModel() {
        return sCdnConfigModel;
    }

    /**
     * Reports one CDN download as an XDCS record; only while a CDN config is set.
     */
    public static XdcsRecord statDownLoadCDN(CdnCollectDataForPlay data, CdnConfigModel config) {
        // The config is only checked for null; none of its values is read here.
        if (data == null || config == null) {
            return null;
        }
        Gson gson = new Gson();
        // A JSON round trip flattens the bean into string props: null fields drop out, and numbers
        // and booleans turn into their text.
        Map<String, String> props = gson.fromJson(gson.toJson(data), new TypeToken<HashMap<String, String>>() {
        }.getType());
        XdcsEvent event = new XdcsEvent();
        event.props = props;
        event.setType("CDN");
        event.setTs(System.currentTimeMillis());
        List<XdcsEvent> events = new ArrayList<>();
        events.add(event);
        // Each record holds exactly one event.
        return XdcsRecord.createXdcsRecord(events);
    }

    /**
     * The value with one decimal, rounded half up when round is true, else cut off.
     */
    public static float oneDecimal(float value, boolean round) {
        // NaN and the infinities have no decimal form, so they come back unchanged.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        // Going through Float.toString keeps the decimal the float prints as. 2.35f gives "2.35",
        // which becomes 2.4 when rounding and 2.3 when cut; new BigDecimal(2.35f) would see
        // 2.3499999 instead.
        return new BigDecimal(Float.toString(value))
                .setScale(1, round ? BigDecimal.ROUND_HALF_UP : BigDecimal.ROUND_DOWN).floatValue();
    }

    /** The IP the url's host resolves to, "" when it can't be resolved. */
    public static String getUrlIp(String url) {
        try {
            String host = new URI(url).getHost();
            if (host == null) {
                return "";
            }
            // This blocks on a DNS lookup, so it belongs off the main thread. Any failure,
            // including a malformed URI, gives "".
            return InetAddress.getByName(host).getHostAddress();
        } catch (Exception e) {
            return "";
        }
    }

    /** The exception's stack trace as text. */
    public static String exception2String(Throwable e) {
        // Null gives an empty string.
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
