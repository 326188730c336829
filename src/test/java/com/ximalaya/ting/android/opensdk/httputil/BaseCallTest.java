/*
 * Exercises the shared BaseCall singleton against an in-process backend that is started once for
 * the whole class. The cases are a synchronous GET, an asynchronous form POST next to an
 * asynchronous call that answers with an error status, a transport failure, and routing through a
 * proxy set in Config. Requests are built with BaseBuilder and sent to the backend's ECHO
 * endpoint, which answers with JSON holding the method, query, headers and body it received;
 * BaseResponse turns that answer back into text. Because BaseCall is shared, the proxy test resets
 * the config in a finally block so that later tests get the plain client.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.OpensdkEndpoints;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class BaseCallTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start();
        // Registration follows start so the ECHO and STATUS paths exist before any test sends to
        // them.
        OpensdkEndpoints.register(server);
    }

    /** A GET built by BaseBuilder reaches the backend with its query and the caller's headers. */
    @Test
    public void syncGetCarriesParamsAndHeaders() throws Exception {
        // LinkedHashMap keeps insertion order, so the appended pairs come out as device, then
        // title, in the order the query assertion expects.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("device", "android");
        params.put("title", "a b&c");
        // The url already carries "?v=1". The expected query shows that the params are appended
        // after it with "&" and form-encoded, so "a b&c" becomes "a+b%26c".
        Request request = BaseBuilder.urlGet(server.baseUrl() + OpensdkEndpoints.ECHO + "?v=1", params)
                .header("Cookie", "1&_device=android")
                .header("User-Agent", "ting_1.0(test,Android35)")
                .build();
        Response response = BaseCall.getInstanse().doSync(request);
        JSONObject echo = new JSONObject(new BaseResponse(response).getResponseBodyToString());
        assertEquals("GET", echo.getString("method"));
        assertEquals("v=1&device=android&title=a+b%26c", echo.getString("query"));
        // The echo reports header names in lower case, so the lookups use "cookie" and
        // "user-agent".
        assertEquals("1&_device=android", echo.getJSONObject("headers").getString("cookie"));
        assertEquals("ting_1.0(test,Android35)", echo.getJSONObject("headers").getString("user-agent"));
    }

    /** A form POST arrives as a form body; an error status goes to onFailure with its body. */
    @Test
    public void asyncPostAndErrorStatus() throws Exception {
        Map<String, String> form = new HashMap<>();
        form.put("uid", "7");
        final AtomicReference<String> body = new AtomicReference<>();
        // A count of two gives one countDown per call, whichever callback each call reaches.
        final CountDownLatch done = new CountDownLatch(2);
        BaseCall.getInstanse().doAsync(BaseBuilder.urlPost(server.baseUrl() + OpensdkEndpoints.ECHO, form).build(), new IHttpCallBack() {
            @Override
            public void onResponse(Response response) {
                // A read or parse error is stored as text so that countDown is still reached; the
                // JSON parse below then fails with that text instead of the latch timing out.
                try {
                    body.set(new BaseResponse(response).getResponseBodyToString());
                } catch (Exception e) {
                    body.set(e.toString());
                }
                done.countDown();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                body.set("failure " + errorCode);
                done.countDown();
            }
        });
        final AtomicReference<String> failure = new AtomicReference<>();
        // The STATUS endpoint takes the status to answer with from the path, here 500.
        BaseCall.getInstanse().doAsync(BaseBuilder.urlGet(server.baseUrl() + OpensdkEndpoints.STATUS + "500").build(), new IHttpCallBack() {
            @Override
            public void onResponse(Response response) {
                failure.set("response " + response.code());
                done.countDown();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                failure.set(errorCode + " " + error);
                done.countDown();
            }
        }, 5000);
        // Ten seconds bounds both calls; a false result means at least one callback never fired.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        JSONObject echo = new JSONObject(body.get());
        assertEquals("POST", echo.getString("method"));
        assertEquals("uid=7", echo.getString("body"));
        // The failure text is the error code, a space, then the body, so "500 {" shows the status
        // was passed as errorCode together with a JSON body.
        assertTrue(failure.get(), failure.get().startsWith("500 {"));
        // substring(4) drops "500 " (three digits and a space), leaving the body, whose "ret"
        // field also holds 500.
        assertEquals(500, new JSONObject(failure.get().substring(4)).getInt("ret"));
    }

    /** A transport failure is reported with ERROR_CODE_DEFALUT. */
    @Test
    public void unreachableReportsDefaultCode() throws Exception {
        final AtomicReference<Integer> code = new AtomicReference<>();
        // Nothing is expected to listen on loopback port 1, so the connection fails before any
        // HTTP status exists.
        BaseCall.getInstanse().doSync(new Request.Builder().url("http://127.0.0.1:1/").build(), new IHttpCallBack() {
            @Override
            public void onResponse(Response response) {
                code.set(response.code());
            }

            @Override
            public void onFailure(int errorCode, String error) {
                code.set(errorCode);
            }
        });
        // The callback must get the default code instead of a response code.
        assertEquals(Integer.valueOf(BaseCall.ERROR_CODE_DEFALUT), code.get());
    }

    /** With a proxy in the config, getOkHttpClient goes through it and the not-proxy client doesn't. */
    @Test
    public void configProxyRoutesRequests() throws Exception {
        BaseCall call = BaseCall.getInstanse();
        Config config = new Config();
        config.useProxy = true;
        config.proxyHost = "127.0.0.1";
        config.proxyPort = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
        call.setHttpConfig(config);
        try {
            // With a proxy configured, the two getters must hand out different clients.
            assertNotSame(call.getOkHttpClient(), call.getOkHttpClientNotProxy());
            // Only the proxy (the backend) can answer for this host, which has no address.
            Request request = new Request.Builder().url("http://opensdk.invalid" + OpensdkEndpoints.ECHO + "?via=proxy").build();
            // This call succeeds only because the proxy client passes it to the backend, whose
            // echo returns the query.
            Response response = call.getOkHttpClient().newCall(request).execute();
            assertEquals("via=proxy", new JSONObject(response.body().string()).getString("query"));
            try {
                // Without the proxy, the same request has to resolve the host itself and must
                // fail.
                call.getOkHttpClientNotProxy().newCall(request).execute();
                throw new AssertionError("reached an unresolvable host without proxy");
            } catch (java.io.IOException expected) {
                // no address for the host
            }
        } finally {
            // Resetting to null keeps the proxy from reaching other tests through the shared
            // singleton.
            call.setHttpConfig(null);
        }
        // With no config, both getters return the very same client.
        assertSame(call.getOkHttpClient(), call.getOkHttpClientNotProxy());
    }
}
