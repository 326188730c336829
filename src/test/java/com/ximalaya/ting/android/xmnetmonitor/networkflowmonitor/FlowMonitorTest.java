/*
 * Checks that the traffic monitor starts only when the module is enabled and that it totals
 * request bytes per host and path. Calls go to a local backend through an HTTP proxy, with
 * NetworkPerformanceListener.FACTORY as the event listener that feeds the collector. The collector
 * is filled on the manager's upload thread, which the test idles until a total shows up. The
 * module is released after each test so the manager does not stay started.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;

import backend.BackendServer;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class FlowMonitorTest {

    private final ApmFlowModule module = new ApmFlowModule();
    private final IModuleLogger logger = (m, category, type, data) -> { };

    @After
    public void tearDown() {
        module.release(RuntimeEnvironment.getApplication());
    }

    @Test
    public void requestTrafficIsCountedPerPathOnlyWhenEnabled() throws Exception {
        ModuleConfig config = new ModuleConfig();
        config.setEnable(false);
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        // With enable false, init leaves the manager singleton not started.
        assertFalse(FlowMonitorManager.FlowMonitorHolder.getInstance().started);

        config.setEnable(true);
        // The same config object, now enabled, is passed again and starts the manager.
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        FlowMonitorManager manager = FlowMonitorManager.FlowMonitorHolder.getInstance();
        assertTrue(manager.started);

        BackendServer server = BackendServer.start();
        // The reply body's length depends on the request path, so each response carries bytes to
        // count as received.
        server.handle("/flow/", req -> BackendServer.Response.json("{\"size\":" + req.path.length() + "}"));
        OkHttpClient client = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", URI.create(server.baseUrl()).getPort())))
                .eventListenerFactory(NetworkPerformanceListener.FACTORY)
                .build();
        // The two calls differ only in their query, so both count toward a single entry.
        for (int i = 0; i < 2; i++) {
            try (Response response = client.newCall(new Request.Builder()
                    .url("http://api.app.example/flow/item?i=" + i).build()).execute()) {
                response.body().string();
            }
        }
        // Polls for up to 5 seconds, idling the upload thread and sleeping 20 ms between checks,
        // until the collector's total is no longer zero.
        long deadline = System.currentTimeMillis() + 5000;
        FlowStatCollector collector = FlowStatCollector.FlowStatCollectorHolder.instance;
        while (collector.totalCost == 0 && System.currentTimeMillis() < deadline) {
            shadowOf(manager.uploadThread.getLooper()).idle();
            Thread.sleep(20);
        }
        // both calls share host/path, so they merge into one entry
        shadowOf(manager.uploadThread.getLooper()).idle();
        FlowData snapshot = collector.takeSnapshot();
        assertEquals(1, snapshot.data.size());
        FlowData.FlowUrlFlowData entry = snapshot.data.get(0);
        // The entry key is host and path, without scheme or query.
        assertEquals("api.app.example/flow/item", entry.url);
        assertTrue(entry.receiveCost > 0 && entry.sendCost > 0);
        // The total equals sent plus received bytes over wifi and mobile, so every counted byte
        // falls under one of the two network kinds.
        assertEquals(snapshot.totalCost, snapshot.totalReceiveCost.wifi + snapshot.totalReceiveCost.mobile
                + snapshot.totalSendCost.wifi + snapshot.totalSendCost.mobile);
    }
}
