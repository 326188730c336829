package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.sina.util.dnscache.a_2;
import com.sina.util.dnscache.config.b_2;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 *  处理网络协议
 */
public class ProtocolManager {
    private static String HTTPS_PROTOCOL = "https";
    private static String HTTP_PROTOCOL = "http";
    private boolean ifSwitchProtocol = true;


    /**
     * The instance is created on the first getInstanse call, and class initialisation guarantees
     * that happens once.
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
        if (url.startsWith(HTTPS_PROTOCOL)||url.startsWith(HTTP_PROTOCOL)){
            if (url.startsWith(HTTPS_PROTOCOL)){
                AppMethodBeat.o(43209);
                return url;
            }
        }else{
            AppMethodBeat.o(43209);
            return url;
        }

        // Upgrading needs the global switch, the per-host gateway switch and a cached value of
        // exactly "1". A missing cache or entry keeps http.
        if (ifSwitchProtocol&&GatewaySwitchManager.getIfProtocolSwitchForHost(host)){
            a_2 cache = a_2.a();
            b_2 detail;
            int httpsSwitch;
            if (cache.d_3 != null && (detail = cache.d_3.b(host)) != null && !TextUtils.isEmpty(detail.d)
                    && !detail.d.equals("0") && detail.d.equals("1")) {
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

    public void setProtocolSwitch(boolean isSwitch){
        ifSwitchProtocol = isSwitch;
    }

}
