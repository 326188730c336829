/*
 * Runs OaidUtil.initOaid after OpenPlatform.initialize with every host pointed at the local
 * backend. On a first activation with no cached OAID it must obtain one, keep it in OaidUtil,
 * DeviceUtil and SecureStorage, and send it to the delayed device-update endpoint. A second call
 * must reuse the cached value and send nothing more. tearDown clears the first-activation cache so
 * it does not leak into other tests.
 */
package com.ximalaya.ting.android.openplatform.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.configurecenter.ConfigUrls;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushUrlConstants;
import com.ximalaya.ting.android.xmtrace.TraceConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import backend.BackendServer;
import backend.OpenplatformEndpoints;

/** OaidUtil.initOaid as MainApplication calls it after OpenPlatform.initialize. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OaidUtilTest {

    @After
    public void tearDown() {
        UrlConfig.hostOverride = null;
        // firstActiveCache is static, so it is cleared or the forced value would stay set for
        // other tests.
        AppLaunch.firstActiveCache = null;
    }

    @Test
    public void theOaidIsKeptAndSentOnAFirstActivation() throws Exception {
        BackendServer server = BackendServer.start();
        UrlConfig.hostOverride = server.baseUrl();
        DnsCache.hostOverride = server.baseUrl().substring("http://".length());
        ConfigUrls.onlineBaseUrl = server.baseUrl() + "/";
        TraceConfig.releaseHost = server.baseUrl();
        XmPushUrlConstants.serverHost = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        OpenPlatform.initialize(app);
        // Forces the first-activation path and clears any OAID, so initOaid must look one up and
        // send it.
        AppLaunch.firstActiveCache = true;
        OaidUtil.oaid = null;

        OaidUtil.initOaid(app);

        assertFalse(TextUtils.isEmpty(OaidUtil.oaid));
        assertEquals(OaidUtil.oaid, DeviceUtil.getOaid());
        assertEquals(OaidUtil.oaid, SecureStorage.getInstance(app).getString("key_ad_oaid_value"));
        // The device update for a first activation goes to the "delay" variant of the endpoint.
        String path = OpenplatformEndpoints.DEVICE_UPDATE + "delay";
        long end = System.currentTimeMillis() + 10000;
        // Only sleeps, without running the main looper, so the update must be sent without the
        // main looper's help; the wait is bounded at 10 s.
        while (server.received(path).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<BackendServer.Request> sent = server.received(path);
        assertEquals(OaidUtil.oaid, sent.get(sent.size() - 1).param("oaid"));

        // A cached value is used as it is: no second lookup, nothing sent again.
        String first = OaidUtil.oaid;
        OaidUtil.initOaid(app);
        assertEquals(first, OaidUtil.oaid);
        // The request count is unchanged, so the cached OAID caused no second send.
        assertTrue(server.received(path).size() == sent.size());
    }
}
