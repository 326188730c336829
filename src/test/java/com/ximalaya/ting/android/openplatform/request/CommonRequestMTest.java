/*
 * Tests CommonRequestM's request layer against a local BackendServer. setUp starts the server and
 * redirects every configurable host to it before OpenPlatform.initialize; tearDown clears only
 * UrlConfig's override. Each test hands the request a Result callback, and Result.await drives the
 * main looper until onSuccess or onError arrives. The cases cover a track-detail request and its
 * cookies, a missing track, an HTTP error status, a failing parser, a server alert shown as a
 * dialog, request signatures and a gzipped POST.
 */
package com.ximalaya.ting.android.openplatform.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.configurecenter.ConfigUrls;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.model.TrackM;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushUrlConstants;
import com.ximalaya.ting.android.xmtrace.TraceConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;
import backend.OpensdkEndpoints;
import backend.OpenplatformEndpoints;

/** The request layer as the plugins use it, after OpenPlatform.initialize, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonRequestMTest {
    /**
     * A new server per test from BackendServer.start(); received(path) lists the requests it got
     * on that path.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        // All hosts are overridden before initialize, so anything read during the start already
        // points at the local server.
        UrlConfig.hostOverride = server.baseUrl();
        DnsCache.hostOverride = server.baseUrl().substring("http://".length());
        // ConfigUrls gets the base URL with a trailing slash.
        ConfigUrls.onlineBaseUrl = server.baseUrl() + "/";
        TraceConfig.releaseHost = server.baseUrl();
        XmPushUrlConstants.serverHost = server.baseUrl();
        OpenPlatform.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Only UrlConfig's override is cleared; the other hosts set in setUp keep their values.
        UrlConfig.hostOverride = null;
    }

    @Test
    public void trackDetailComesBackFromTheServerWithTheAppCookies() throws Exception {
        // Registers track 42 in album 7 on the server; 43 is never registered, which makes the
        // second request below come back 404.
        OpenplatformEndpoints.addTrack(42, "Rain", 7, "Sleep sounds");
        Result<TrackM> found = new Result<>();
        Map<String, String> params = new HashMap<>();
        params.put("trackId", "42");
        CommonRequestM.getTrackInfoDetail(params, found);
        found.await();
        assertEquals("Rain", found.value.getTrackTitle());
        assertEquals(7, found.value.getAlbum().getAlbumId());

        // The last request on the play-page path is the one just sent, because earlier requests
        // may also be on the list.
        List<BackendServer.Request> sent = server.received(OpenplatformEndpoints.PLAY_PAGE);
        String cookie = sent.get(sent.size() - 1).header("Cookie");
        // The cookie must carry the Android device marker and impl set to the app's package name;
        // the cookie itself is the assertion message, so a failure prints it.
        assertTrue(cookie, cookie.contains("&_device=android&"));
        assertTrue(cookie, cookie.contains("impl=" + RuntimeEnvironment.getApplication().getPackageName()));
        assertNotNull(sent.get(sent.size() - 1).header("user-agent"));

        Result<TrackM> missing = new Result<>();
        params.put("trackId", "43");
        CommonRequestM.getTrackInfoDetail(params, missing);
        missing.await();
        // A missing track arrives through onError, so value stays null and code holds the HTTP
        // status.
        assertNull(missing.value);
        assertEquals(404, missing.code);
    }

    @Test
    public void anHttpErrorReportsTheServersRetAndMessage() throws Exception {
        Result<String> result = new Result<>();
        // The path ends in the status the server answers with, here 503. The request layer reports
        // it through onError with that code and a message naming the status.
        CommonRequestM.baseGetRequest(server.baseUrl() + OpensdkEndpoints.STATUS + "503", null, result,
                new CommonRequestM.ResponseParser<String>() {
                    @Override
                    public String success(String response) {
                        return response;
                    }
                });
        result.await();
        assertEquals(503, result.code);
        assertTrue(result.message, result.message.contains("status 503"));
    }

    @Test
    public void aParserThatFailsIsReportedAsAnError() throws Exception {
        Result<String> result = new Result<>();
        CommonRequestM.baseGetRequest(server.baseUrl() + OpensdkEndpoints.ECHO, null, result,
                new CommonRequestM.ResponseParser<String>() {
                    @Override
                    public String success(String response) {
                        // The parser throws on the body, and the request layer must turn this into
                        // onError rather than onSuccess: value stays null and message is set.
                        throw new IllegalStateException("unexpected body");
                    }
                });
        result.await();
        assertNull(result.value);
        assertNotNull(result.message);
    }

    @Test
    public void aServerAlertIsShownOverTheCurrentActivity() throws Exception {
        // A set-up activity is the current foreground activity that the alert dialog can attach
        // to.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Result<String> result = new Result<>();
        // The HTTP status is 400, but the body's ret of 12 and msg "expired" are what reach
        // onError, while its "alert" object of type confirm is shown as a dialog.
        CommonRequestM.onFailureHandle(400, "{\"ret\":12,\"msg\":\"expired\",\"alert\":{\"type\":\"confirm\",\"title\":\"Session\","
                + "\"description\":\"Please sign in again\",\"confirmButtonText\":\"OK\"}}", "u", null, result, null, true);
        result.await();
        assertEquals(12, result.code);
        assertEquals("expired", result.message);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.finish();
    }

    @Test
    public void theSignatureCoversTheParametersAndIsWrittenIntoThem() {
        Map<String, String> params = new HashMap<>();
        params.put("trackId", "42");
        // genSignature writes the signature into the map it is given and returns the same value;
        // equal parameters must sign equally, and a different trackId must sign differently.
        String signature = CommonRequestM.genSignature(RuntimeEnvironment.getApplication(), params);
        assertEquals(signature, params.get("signature"));
        Map<String, String> same = new HashMap<>();
        same.put("trackId", "42");
        assertEquals(signature, CommonRequestM.genSignature(RuntimeEnvironment.getApplication(), same));
        Map<String, String> other = new HashMap<>();
        other.put("trackId", "43");
        assertNotEquals(signature, CommonRequestM.genSignature(RuntimeEnvironment.getApplication(), other));
    }

    @Test
    public void theSignedGzipPostSendsItsParametersAndSignature() throws Exception {
        Result<String> result = new Result<>();
        Map<String, String> params = new HashMap<>();
        params.put("trackId", "42");
        // The call adds signature and sendDataTime to the caller's params map, so the test can
        // compare them with the parameters the server received.
        CommonRequestM.basePostRequestWithGzipedStrParam(server.baseUrl() + OpensdkEndpoints.ECHO, "{\"a\":1}", params, result,
                new CommonRequestM.ResponseParser<String>() {
                    @Override
                    public String success(String response) {
                        return response;
                    }
                });
        result.await();
        List<BackendServer.Request> sent = server.received(OpensdkEndpoints.ECHO);
        BackendServer.Request request = sent.get(sent.size() - 1);
        assertEquals("42", request.param("trackId"));
        assertNotNull(params.get("signature"));
        assertEquals(params.get("signature"), request.param("signature"));
        assertEquals(params.get("sendDataTime"), request.param("sendDataTime"));
    }

    /** A callback whose result is delivered on the main looper. */
    static final class Result<T> implements IDataCallBack<T> {
        T value;
        int code;
        String message;
        boolean done;

        @Override
        public void onSuccess(T object) {
            value = object;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            this.code = code;
            this.message = message;
            done = true;
        }

        /**
         * Waits at most 10 s of wall-clock time. Each pass idles the main looper, so callbacks
         * posted to it run, then sleeps 20 ms to let network threads progress, which gives roughly
         * 500 passes at most; the assertion fails with "no answer" if neither callback came.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("no answer", done);
        }
    }
}
