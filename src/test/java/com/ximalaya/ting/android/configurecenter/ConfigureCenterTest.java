/*
 * Checks the config center end to end against a local backend. A first update fetches the named
 * groups and the A/B plans, and typed reads then return their values, with a plan overriding an
 * item. An async read registered earlier is answered, and a push naming one group fetches only
 * what changed since the cached version. ConfigUrls must point at the server and EncryptUtil must
 * be initialized before init, and init must come before update. awaitFetch wraps each fetch in a
 * registered callback, so the test blocks until the center reports success or error.
 */
package com.ximalaya.ting.android.configurecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import backend.ConfigEndpoints;
import shadows.ShadowEncryptUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncryptUtil.class, instrumentedPackages = "com.ximalaya.ting.android.encryptservice")
public class ConfigureCenterTest {

    /** Signs as the app's SignatureProvider does (EncryptUtil mode 4). */
    static final class Signer implements ICreateSignature {
        /**
         * Signs through EncryptUtil, which is replaced in this test by ShadowEncryptUtil, so the
         * expected signature can be recomputed the same way further down.
         */
        @Override
        public String createSignature(Map<String, String> params) {
            return EncryptUtil.getInstance().signWithMode(params, 4);
        }

        @Override
        public Map<String, String> getRequestHeader() {
            return Collections.singletonMap("Accept", "*/*");
        }

        @Override
        public Map<String, String> getCommonSignatureElement() {
            // The request signature is computed over these common elements, which the test checks
            // later.
            Map<String, String> map = new HashMap<>();
            map.put("device", "android");
            map.put("impl", "com.example");
            return map;
        }

        @Override
        public Map<String, String> getRequestParams() {
            Map<String, String> map = new HashMap<>();
            map.put("appId", "168");
            return map;
        }

        @Override
        public void onLog(String module, String message, Map<String, Object> extras) {
        }
    }

    /** Waits for the next fetch result that ConfigureCenter hands to its listeners. */
    private static boolean awaitFetch(Runnable start) throws Exception {
        // A single count, so the first success or error ends the wait.
        final CountDownLatch done = new CountDownLatch(1);
        // It is an array because the anonymous callback can only capture effectively final locals.
        final boolean[] ok = new boolean[1];
        IConfigureCenter.ConfigFetchCallback cb = new IConfigureCenter.ConfigFetchCallback() {
            @Override
            public void onRequestError() {
                done.countDown();
            }

            @Override
            public void onUpdateSuccess() {
                ok[0] = true;
                done.countDown();
            }
        };
        // The callback is registered before start runs, so a result that arrives quickly is not
        // missed.
        ConfigureCenter.getInstance().registerConfigFetchCallback(cb);
        start.run();
        // The test fails if neither callback comes within 20 s.
        assertTrue("no fetch result", done.await(20, TimeUnit.SECONDS));
        // Unregistering keeps later fetches from reaching this spent latch.
        ConfigureCenter.getInstance().unRegisterConfigFetchCallback(cb);
        return ok[0];
    }

    @Test
    public void updateFetchesGroupsAndAbPlansFromServerThenPushRefreshesDiff() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        ConfigEndpoints.register(server);
        // The server's request log may already hold batch requests, so this test's first request
        // sits at index before.
        int before = server.received("/football-portal/diff3/batch").size();
        // Request paths are built on this base, so it ends with a slash.
        ConfigUrls.onlineBaseUrl = server.baseUrl() + "/";
        EncryptUtil.getInstance().init(app);

        ConfigEndpoints.putItem("android", "upload:threads", 2, "3");
        ConfigEndpoints.putItem("android", "note", 4, "hello");
        ConfigEndpoints.putItem("common", "ratio", 3, "0.5");
        // A plan for the android group that overrides note; its 7 is the bucket id that later
        // appears in the A/B cookie.
        ConfigEndpoints.putPlan(11, 7, true, "android", Collections.singletonMap("note", "from-ab"));

        final ConfigureCenter center = ConfigureCenter.getInstance();
        // an async read before any fetch waits for the first result
        final Object[] asyncValue = new Object[1];
        // Registered before init and before any fetch, so it can only be answered after the first
        // fetch lands.
        center.getIntByAsync("android", "upload:threads", new IConfigureCenter.AsyncConfigCallback() {
            @Override
            public void onData(String groupName, String key, Object value) {
                asyncValue[0] = value;
            }
        });

        // as ConfigHelper.init2 / updateConfig do
        center.init(app, new Signer());
        assertTrue(awaitFetch(new Runnable() {
            @Override
            public void run() {
                try {
                    center.update(app, "android", "common");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }));

        // read as MainApplication's getConfig does
        assertEquals(3, center.getInt("android", "upload:threads", -1));
        assertEquals(0.5f, center.getFloat("common", "ratio", 0f), 0f);
        // A key the server never sent returns the given default.
        assertEquals(-1, center.getInt("android", "missing", -1));
        // the A/B plan overrides the config item, and its bucket becomes the A/B cookie
        assertEquals("from-ab", center.getString("android", "note", null));
        assertEquals("x-mulehorse-bucketIds=7", center.getXABTestBucketIds(app));

        // The async answer is delivered through the main looper, so the test waits briefly and
        // then idles that looper.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // The comparison is against a boxed Integer 3, so the async value must be an Integer, not
        // a string or a long.
        assertEquals(3, asyncValue[0]);

        // the request named its groups and carried the signature of the common elements
        List<BackendServer.Request> sent = server.received("/football-portal/diff3/batch");
        BackendServer.Request first = sent.get(before);
        assertEquals("android,common", first.param("groupNames"));
        // The signature covers only the common elements, not the request params.
        assertEquals(new Signer().createSignature(new Signer().getCommonSignatureElement()), first.param("signature"));

        // a push naming the group fetches only what changed since the cached version
        ConfigEndpoints.putItem("android", "upload:threads", 2, "5");
        ConfigEndpoints.removeItem("android", "note");
        assertTrue(awaitFetch(new Runnable() {
            @Override
            public void run() {
                try {
                    // The push payload names only the android group.
                    center.handlePushInfo(app, "{\"changeGroupNames\":[\"android\"]}");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }));
        assertEquals(5, center.getInt("android", "upload:threads", -1));
        assertNull(center.getItemSetting("android", "note"));
        // This is the first batch request after the ones already read into sent.
        String body = server.received("/football-portal/diff3/batch").get(sent.size()).bodyText();
        assertTrue(body, body.contains("\"groupName\":\"android\",\"version\":2"));
        // No group is sent with version 0; the android group goes out with its cached version 2.
        assertFalse(body, body.contains("\"version\":0"));
    }
}
