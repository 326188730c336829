/*
 * Decides whether a plain http URL is rewritten to https, through a lazily built process-wide
 * instance. handlerUrl upgrades only when three things hold: the instance switch is on,
 * GatewaySwitchManager allows switching for the host, and the DNS cache's domain detail for that
 * host has protocol "1". Every other input returns the URL unchanged.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.sina.util.dnscache.DnsCache;
import com.sina.util.dnscache.config.DomainDetail;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 *  处理网络协议
 */
public class ProtocolManager {
    private static String HTTPS_PROTOCOL = "https";
    private static String HTTP_PROTOCOL = "http";
    private boolean ifSwitchProtocol = true;


    /**
     * The holder's static initializer runs on first use from getInstanse. Class initialization
     * therefore builds the instance once, even with concurrent callers.
     */
    static class HolderClass {
        private final static ProtocolManager instance;

        static {
            AppMethodBeat.i(43351);
            instance = new ProtocolManager();
            AppMethodBeat.o(43351);
        }

        private HolderClass() {
        }
    }

    public static ProtocolManager getInstanse() {
        AppMethodBeat.i(43208);
        ProtocolManager manager = HolderClass.instance;
        AppMethodBeat.o(43208);
        return manager;
    }

    public String handlerUrl(String reqMethod,String host, String url) {
        AppMethodBeat.i(43209);
        if (TextUtils.isEmpty(url)||TextUtils.isEmpty(host)
                ||TextUtils.isEmpty(reqMethod)){
            AppMethodBeat.o(43209);
            return url;
        }
        // "https" also starts with "http", so the outer test passes for both schemes. The inner
        // test then returns https URLs unchanged, and URLs with neither prefix take the else
        // branch.
        if (url.startsWith(HTTPS_PROTOCOL)||url.startsWith(HTTP_PROTOCOL)){
            if (url.startsWith(HTTPS_PROTOCOL)){
                AppMethodBeat.o(43209);
                return url;
            }
        }else{
            AppMethodBeat.o(43209);
            return url;
        }

        if (ifSwitchProtocol&&GatewaySwitchManager.getIfProtocolSwitchForHost(host)){
            DnsCache cache = DnsCache.getInstance();
            DomainDetail detail;
            int httpsSwitch;
            // httpsSwitch is 1 only when protocol equals "1". A missing store or detail, an empty
            // value, "0" or any other value gives 0.
            if (cache.domainStore != null && (detail = cache.domainStore.getDomainDetail(host)) != null && !TextUtils.isEmpty(detail.protocol)
                    && !detail.protocol.equals("0") && detail.protocol.equals("1")) {
                httpsSwitch = 1;
            } else {
                httpsSwitch = 0;
            }
            if (httpsSwitch == 1) {
                String httpsUrl = url.replaceFirst(HTTP_PROTOCOL, HTTPS_PROTOCOL);
                AppMethodBeat.o(43209);
                return httpsUrl;
            }
        }
        AppMethodBeat.o(43209);
        return url;
    }

    /**
     * With this false, handlerUrl skips the host and cache checks and returns http URLs as they
     * are.
     */
    public void setProtocolSwitch(boolean isSwitch){
        ifSwitchProtocol = isSwitch;
    }

}
