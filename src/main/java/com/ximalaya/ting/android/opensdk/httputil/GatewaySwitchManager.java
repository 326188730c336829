/*
 * Keeps one Boolean per host in a static ConcurrentHashMap, written from response headers and read
 * when a scheme is chosen, so requests on many threads can update and query it without locking. An
 * entry lasts for the life of the process and changes only when a later response carries the
 * header again.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Headers;

/**
 * Per-host switches the gateway sends back in its response headers. HttpDNSInterceptor hands
 * every response's headers here; ProtocolManager asks before it moves a host's http URL to https.
 * A host the gateway has said nothing about may switch.
 */
public class GatewaySwitchManager {
    /** Response header of the gateway: "off" stops the protocol switch for the host, "on" allows it. */
    public static final String PROTOCOL_SWITCH_HEADER = "x-a1-protocol-switch";

    private static final ConcurrentHashMap<String, Boolean> protocolSwitch = new ConcurrentHashMap<>();

    public static void parseGatewaySwitch(String host, Headers headers) {
        if (TextUtils.isEmpty(host) || headers == null) {
            return;
        }
        String value = headers.get(PROTOCOL_SWITCH_HEADER);
        // Any other value, a missing header included, leaves the host's entry as it was, and the
        // match is case-sensitive, so "OFF" is ignored.
        if ("off".equals(value)) {
            protocolSwitch.put(host, false);
        } else if ("on".equals(value)) {
            protocolSwitch.put(host, true);
        }
    }

    public static boolean getIfProtocolSwitchForHost(String host) {
        Boolean allowed = host == null ? null : protocolSwitch.get(host);
        // A null host or a host with no entry counts as allowed; only an explicit false blocks the
        // switch.
        return allowed == null || allowed;
    }
}
