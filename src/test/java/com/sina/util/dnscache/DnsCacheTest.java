/*
 * Runs the DNS cache end to end against a local backend server. initCache starts that server once
 * per process and registers the HTTP-DNS endpoints. It publishes a config that maps each of three
 * test domains to one IDC domain, initializes DnsCache, and polls until the cache is enabled and
 * has loaded a domain detail. Tests resolve URLs with resolve, which starts an asynchronous fetch
 * and waits for the record. They send requests through an OkHttp client carrying
 * DnsCacheInterceptor. The server, the port and the DnsCache singleton are shared by every test,
 * so a test that changes a shared setting restores it in finally.
 */
package com.sina.util.dnscache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sina.util.dnscache.cache.OverdueConfig;
import com.sina.util.dnscache.config.DomainInfo;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;
import backend.DnsEndpoints;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class DnsCacheTest {
    /**
     * Static, so one server and one initialized cache serve every test in the run; instance fields
     * would be lost between test instances.
     */
    private static BackendServer server;
    private static int port;

    @Before
    public void initCache() throws Exception {
        // Only the first test pays the start-up cost; later tests reuse the running server and the
        // cache it configured.
        if (server != null) {
            return;
        }
        server = BackendServer.start();
        DnsEndpoints.register(server);
        server.handle("/dnstest/", request -> BackendServer.Response.json("{}"));
        port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        DnsEndpoints.setConfig("{\"version\":\"v1\",\"httpdnsSwitch\":\"1\",\"isMyHttpServer\":\"1\","
                + "\"isSort\":\"1\",\"speedTestSwitch\":\"1\",\"httpdnsServerApi\":[\"" + server.baseUrl() + DnsEndpoints.RESOLVE + "\"],"
                + "\"domainSupportList\":[\"api.dnstest.example\",\"speed.dnstest.example\",\"fail.dnstest.example\"],"
                + "\"domainDetails\":{"
                + "\"api.dnstest.example\":{\"idcGroup\":[{\"domain\":\"idc1.dnstest.example\",\"weight\":100}]},"
                + "\"speed.dnstest.example\":{\"idcGroup\":[{\"domain\":\"idc2.dnstest.example\",\"weight\":100}]},"
                + "\"fail.dnstest.example\":{\"idcGroup\":[{\"domain\":\"idc3.dnstest.example\",\"backupDomain\":\"127.0.0.1\",\"weight\":100}]}}}");
        // idc1 resolves to the loopback address, so a URL rewritten for api.dnstest.example
        // reaches the test server on the same port.
        DnsEndpoints.putIps("idc1.dnstest.example", "127.0.0.1");
        // Assigned before init, so it is already in place when init runs.
        DnsCache.hostOverride = "127.0.0.1:" + port;
        // As OpenPlatform.initialize starts it.
        DnsCache.init(RuntimeEnvironment.getApplication(), "sleep", "8", new DnsCache.ConfigProvider() {
            @Override
            public String getCookie() {
                return "1&_token=t";
            }
        });
        // init finishes in the background; without this wait the tests could run before the
        // config, and with it the domain list, has been loaded.
        waitFor(() -> DnsCache.getInstance().isEnabled() && DnsCache.getInstance().domainStore.getDomainDetail("api.dnstest.example") != null);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, failing with "timed out"; an exception thrown by the
        // condition propagates at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Resolves the host, fetching its IPs first (the first lookup only starts the fetch). */
    private static List<DnsHostEntry> resolve(String url, String domain) throws Exception {
        // Only starts the fetch; its result is ignored because no record exists yet.
        DnsCache.getInstance().resolveHost(url);
        waitFor(() -> DnsCache.getInstance().dnsRecordCache.get(domain) != null);
        // The second lookup finds the record fetched for the IDC domain and returns its entries.
        return DnsCache.getInstance().resolveHost(url).domains;
    }

    private static Response get(String url, String host) throws Exception {
        // A new client per call, so no connection or state carries over from one request to the
        // next.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new DnsCacheInterceptor()).build();
        Request.Builder builder = new Request.Builder().url(url);
        // A null host keeps the URL's own host; the disabled-cache test passes one to see whether
        // it survives.
        if (host != null) {
            builder.header("Host", host);
        }
        return client.newCall(builder.build()).execute();
    }

    @Test
    public void requestGoesToTheIpFetchedFromTheHttpDnsServer() throws Exception {
        // get(0) is the init request sent when initCache first ran, which carries the app name,
        // the app id and the cookie from the ConfigProvider.
        BackendServer.Request init = server.received(DnsEndpoints.INIT).get(0);
        assertEquals("sleep", init.param("app"));
        assertEquals("8", init.param("appId"));
        assertEquals("1&_token=t", init.header("Cookie"));

        String url = "http://api.dnstest.example:" + port + "/dnstest/api";
        List<DnsHostEntry> entries = resolve(url, "idc1.dnstest.example");
        // The domain is replaced by idc1's IP, while the port and path are kept.
        assertEquals("http://127.0.0.1:" + port + "/dnstest/api", entries.get(0).url);

        try (Response response = get(url, null)) {
            assertEquals(200, response.code());
        }
        List<BackendServer.Request> got = server.received("/dnstest/api");
        // The interceptor sends the IDC domain as Host, and xi-re is absent because the first IP
        // answered and no retry was needed.
        assertEquals("idc1.dnstest.example", got.get(got.size() - 1).header("Host"));
        assertNull(got.get(got.size() - 1).header("xi-re"));
    }

    @Test
    public void disabledCacheLetsTheRequestPassUnchanged() throws Exception {
        // Shared state: it is restored in finally so later tests still see an enabled cache.
        DnsCache.getInstance().dnsEnabled = false;
        try (Response response = get(server.baseUrl() + "/dnstest/plain", "api.dnstest.example")) {
            assertEquals(200, response.code());
            // The URL is unchanged, and the next assertion shows the caller's Host header is kept.
            assertEquals(server.baseUrl() + "/dnstest/plain", response.request().url().toString());
        } finally {
            DnsCache.getInstance().dnsEnabled = true;
        }
        assertEquals("api.dnstest.example", server.received("/dnstest/plain").get(0).header("Host"));
    }

    /** The speed test after a fetch puts the IP that answers before the one that does not. */
    @Test
    public void ipsAreSortedByMeasuredSpeed() throws Exception {
        ServerSocket listening = new ServerSocket();
        try {
            listening.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.4"), 80));
        } catch (Exception e) {
            Assume.assumeNoException("port 80 on 127.0.0.4 not available", e);
        }
        try {
            // The dead IP is listed first, so the order asserted below can only come from sorting.
            DnsEndpoints.putIps("idc2.dnstest.example", "127.0.0.5", "127.0.0.4");
            resolve("http://speed.dnstest.example/x", "idc2.dnstest.example");
            // The speed test runs after the fetch; the sort is judged only once both entries have
            // a ping result.
            waitFor(() -> {
                DomainInfo info = DnsCache.getInstance().dnsRecordCache.get("idc2.dnstest.example");
                return info.ipEntries.get(0).pingResult != null && info.ipEntries.get(1).pingResult != null;
            });
            DomainInfo info = DnsCache.getInstance().dnsRecordCache.get("idc2.dnstest.example");
            assertEquals("127.0.0.4", info.ipEntries.get(0).ip);
            // The IP that did not answer ends up second, with pingResult "9999".
            assertEquals("9999", info.ipEntries.get(1).pingResult);
            // The URL has no port, so the rewritten URL targets port 80, where the socket above
            // listens.
            assertEquals("http://127.0.0.4/x", DnsCache.getInstance().resolveHost("http://speed.dnstest.example/x").domains.get(0).url);
        } finally {
            listening.close();
        }
    }

    /** A failed IP is passed over (the backup answers) until its retry interval ends; an overdue record is fetched again. */
    @Test
    public void failedIpsAndOverdueRecordsExpire() throws Exception {
        DnsEndpoints.putIps("idc3.dnstest.example", "127.0.0.6");
        String url = "http://fail.dnstest.example:" + port + "/dnstest/fail";
        assertEquals("http://127.0.0.6:" + port + "/dnstest/fail", resolve(url, "idc3.dnstest.example").get(0).url);

        try (Response response = get(url, null)) {
            assertEquals(200, response.code());
            assertEquals("127.0.0.1", response.request().url().host());
            // The interceptor marks the retried request with xi-re "true" and sends it to the
            // backup host.
            assertEquals("true", response.request().header("xi-re"));
        }
        // While the failed IP is filtered, resolveHost returns the backup URL first.
        assertEquals("http://127.0.0.1:" + port + "/dnstest/fail", DnsCache.getInstance().resolveHost(url).domains.get(0).url);

        // An expiry of 0 ends the failed IP's retry interval at once, and an overdue delay of 0
        // makes the record overdue, so the next resolveHost fetches again and gets 127.0.0.7.
        DnsCache.getInstance().ipFilter.expireMillis = 0;
        long delay = OverdueConfig.getInstance().ipOverdueDelay;
        OverdueConfig.getInstance().ipOverdueDelay = 0;
        try {
            DnsEndpoints.putIps("idc3.dnstest.example", "127.0.0.7");
            DnsCache.getInstance().resolveHost(url);
            waitFor(() -> "127.0.0.7".equals(DnsCache.getInstance().dnsRecordCache.get("idc3.dnstest.example").ipEntries.get(0).ip));
        } finally {
            OverdueConfig.getInstance().ipOverdueDelay = delay;
            // Writes back 300000 ms (5 × 60 × 1000) rather than a value saved beforehand.
            DnsCache.getInstance().ipFilter.expireMillis = 5 * 60 * 1000;
        }
        assertEquals("http://127.0.0.7:" + port + "/dnstest/fail", DnsCache.getInstance().resolveHost(url).domains.get(0).url);
    }
}
