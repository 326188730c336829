/*
 * Checks that HttpDNSInterceptor, added to a plain OkHttp client, records a protocol switch per
 * host in GatewaySwitchManager from each gateway answer, and that it replaces OkHttp's default
 * user agent. The GATEWAY endpoint is driven by its query: "switch=off" and "switch=on" set the
 * state, and a request with no query leaves it unchanged. Between requests, the test reads the
 * switch state back through the static GatewaySwitchManager.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import backend.OpensdkEndpoints;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class GatewaySwitchTest {

    /**
     * The gateway's protocol switch, read by HttpDNSInterceptor from each answer, turns the http to
     * https upgrade off and on for that host; an answer without the header leaves it as it was.
     */
    @Test
    public void interceptorKeepsTheGatewaySwitchPerHost() throws Exception {
        BackendServer server = BackendServer.start();
        OpensdkEndpoints.register(server);
        // As HttpClientManager and ImageManager add it.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpDNSInterceptor(RuntimeEnvironment.getApplication())).build();
        String host = "127.0.0.1";
        String other = "localhost";
        String url = server.baseUrl() + OpensdkEndpoints.GATEWAY;
        // A host that no answer has touched yet starts with the switch on.
        assertTrue(GatewaySwitchManager.getIfProtocolSwitchForHost(host));

        try (Response response = client.newCall(new Request.Builder().url(url + "?switch=off").build()).execute()) {
            assertEquals(200, response.code());
        }
        // The state is kept by host name, so "localhost" keeps its default even though it names
        // the same machine.
        assertFalse(GatewaySwitchManager.getIfProtocolSwitchForHost(host));
        assertTrue(GatewaySwitchManager.getIfProtocolSwitchForHost(other));
        // The interceptor filled in the app's user agent in place of okhttp's.
        String agent = server.received(OpensdkEndpoints.GATEWAY).get(0).header("user-agent");
        assertFalse(agent, agent.contains("okhttp"));

        // This answer has no switch query, so the stored off state must survive it.
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        assertFalse(GatewaySwitchManager.getIfProtocolSwitchForHost(host));

        client.newCall(new Request.Builder().url(url + "?switch=on").build()).execute().close();
        assertTrue(GatewaySwitchManager.getIfProtocolSwitchForHost(host));
    }
}
