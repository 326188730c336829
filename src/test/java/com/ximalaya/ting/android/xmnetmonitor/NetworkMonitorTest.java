/*
 * Checks the network monitoring hooks end to end against a local backend. hookedClient makes an
 * OkHttp builder that reaches the local server through an HTTP proxy, then hands a synthetic
 * AspectJ constructor-call join point to NetworkMonitorHook.attach before building, as woven code
 * would when the client is created. The first test records every type and data object the
 * performance module logs and reads the interceptor's text log; the second checks that level NONE
 * writes nothing. The interceptor's level and logger are static, so tearDown resets them after
 * each test.
 */
package com.ximalaya.ting.android.xmnetmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkInterceptor;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkMonitorHook;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.ApmNetworkPerformanceModule;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    /**
     * Both lists are filled together by the module logger, so the same index in each belongs to
     * one report.
     */
    private final List<String> types = new ArrayList<>();
    private final List<AbsStatData> records = new ArrayList<>();

    @After
    public void tearDown() {
        NetworkInterceptor.setLevel(NetworkInterceptor.Level.NONE);
        NetworkInterceptor.setLogger(null);
    }

    private OkHttpClient hookedClient() {
        BackendServer server = BackendServer.start();
        // Every path under /perf/ answers with a JSON object echoing the request body, so a POST
        // of "hello" returns {"echo":"hello"}.
        server.handle("/perf/", req -> BackendServer.Response.json("{\"echo\":\"" + req.bodyText() + "\"}"));
        URI base = URI.create(server.baseUrl());
        // The app host goes through 127.0.0.1 as an HTTP proxy, so no real host is reached.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", base.getPort())));
        // The join point describes a call to the OkHttpClient constructor with the builder as its
        // single argument, so whatever attach changes on the builder takes effect when build runs
        // next.
        Factory factory = new Factory("NetworkMonitorTest.java", NetworkMonitorTest.class);
        JoinPoint jp = Factory.makeJP(factory.makeSJP("constructor-call",
                factory.makeConstructorSig("1", "okhttp3.OkHttpClient", "okhttp3.OkHttpClient$Builder", "builder", ""), 1),
                this, builder);
        NetworkMonitorHook.attach(jp);
        // build has to come after attach, otherwise the client is made without the hook.
        return builder.build();
    }

    @Test
    public void hookedClientReportsTimingsCaptureAndLog() throws Exception {
        IModuleLogger logger = (module, category, type, data) -> {
            types.add(type);
            records.add(data);
        };
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        // The module is enabled and not in debug mode, with the recording logger, so its reports
        // land in types and records.
        new ApmNetworkPerformanceModule().init(RuntimeEnvironment.getApplication(), config, false, logger);
        StringBuilder log = new StringBuilder();
        // BODY level writes both the request line and the response body, which the later asserts
        // look for.
        NetworkInterceptor.setLevel(NetworkInterceptor.Level.BODY);
        NetworkInterceptor.setLogger(log::append);

        // The host is never resolved: the proxy receives the absolute URL, which is why the log
        // and reports name api.app.example rather than 127.0.0.1.
        Request request = new Request.Builder().url("http://api.app.example/perf/list")
                .post(RequestBody.create(MediaType.parse("text/plain"), "hello")).build();
        try (Response response = hookedClient().newCall(request).execute()) {
            assertEquals("{\"echo\":\"hello\"}", response.body().string());
        }

        assertTrue(log.toString(), log.toString().contains("--> POST http://api.app.example/perf/list"));
        assertTrue(log.toString(), log.toString().contains("{\"echo\":\"hello\"}"));
        // Reports can come in any order, so each kind is located by its type and its data is read
        // at the same index.
        int capture = types.indexOf("network_capture");
        assertTrue(types.toString(), capture >= 0);
        assertTrue(records.get(capture).serialize().contains("api.app.example/perf/list"));
        int timing = types.indexOf("network");
        assertTrue(types.toString(), timing >= 0);
        String timingJson = records.get(timing).serialize();
        // The timing record keys the call as scheme, host and path joined by ###, with the path's
        // leading slash dropped.
        assertTrue(timingJson, timingJson.contains("http###api.app.example###perf/list"));
    }

    @Test
    public void levelNoneLogsNothing() throws Exception {
        StringBuilder log = new StringBuilder();
        NetworkInterceptor.setLogger(log::append);
        // NONE is set after a logger is installed, so a logger exists yet receives nothing.
        NetworkInterceptor.setLevel(NetworkInterceptor.Level.NONE);
        try (Response response = hookedClient().newCall(
                new Request.Builder().url("http://api.app.example/perf/none").build()).execute()) {
            assertEquals(200, response.code());
        }
        assertEquals("", log.toString());
    }
}
