/*
 * Implements the offline HttpConnector with request headers, ranged GET connections and a boolean
 * switch. getHeaders builds the cookie, accept and user-agent headers from CommonRequestM.
 * openConnection2 opens a GET connection through FreeFlowServiceUtil, using the free-flow
 * service's config when one exists, and requests the body from a byte offset onward. isConnected
 * reads a boolean from ConfigureCenter, defaulting to false.
 */
package com.ximalaya.android.sleeping.offline;

import com.ximalaya.android.resource.offline.HttpConnector;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class HttpRequestHelper implements HttpConnector {

    @Override
    public final Map<String, String> getHeaders() {
        AppMethodBeat.i(1053);
        Map<String, String> map = new HashMap<>();
        try {
            map.put("Cookie", CommonRequestM.getInstance().getCommonCookie(8));
            map.put("Cookie2", "$version=1");
            map.put("Accept", "*/*");
            map.put("user-agent", CommonRequestM.getInstance().getUserAgent());
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(1053);
        return map;
    }

    @Override
    public final HttpURLConnection openConnection2(String url, final long offset) {
        AppMethodBeat.i(1054);
        HttpService service = FreeFlowServiceUtil.getFreeFlowService();
        Config config = null;
        if (service != null) {
            config = service.getConfig();
        }
        HttpURLConnection conn = null;
        try {
            // A null config is passed through when no free-flow service is available.
            conn = FreeFlowServiceUtil.getHttpURLConnection(config, url, "GET",
                    new HttpService.ConnectionCustomizer() {
                @Override
                public final void setHttpUrlConnectAttributes(HttpURLConnection httpURLConnection) {
                    AppMethodBeat.i(1050);
                    httpURLConnection.setConnectTimeout(10000);
                    httpURLConnection.setRequestProperty("Accept", "*/*");
                    // Open-ended range, e.g. offset 2048 gives bytes=2048-, resuming from that
                    // byte; Locale.US keeps the digits ASCII.
                    httpURLConnection.setRequestProperty("Range",
                            String.format(Locale.US, "bytes=%d-", offset));
                    AppMethodBeat.o(1050);
                }
            });
        } catch (IOException e) {
            // On IOException the method returns null, so callers must handle a null connection.
            e.printStackTrace();
        }
        AppMethodBeat.o(1054);
        return conn;
    }

    @Override
    public final boolean isConnected() {
        AppMethodBeat.i(1055);
        boolean connected = ConfigureCenter.getInstance().getBool("sys",
                "use_new_dog_portal_server", false);
        AppMethodBeat.o(1055);
        return connected;
    }
}
