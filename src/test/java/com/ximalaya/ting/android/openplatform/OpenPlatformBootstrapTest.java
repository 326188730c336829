/*
 * Runs OpenPlatform.initialize as the app starts it, with every SDK's host redirected to a local
 * BackendServer, and checks the whole start-up. It checks the registered services and the channel
 * and app-name defaults. It checks that a remote-config request reaches the server with the app's
 * cookie. A clicked push message must open its link and report the click, and the current activity
 * must follow created activities. Requests made on background threads are awaited by polling the
 * server's received list with a 10-second limit.
 */
package com.ximalaya.ting.android.openplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sina.util.dnscache.DnsCache;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.ximalaya.ting.android.configurecenter.ConfigUrls;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.openplatform.b.ConfigHelper;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountService;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.xmpushservice.DelegatePushReceiver;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushUrlConstants;
import com.ximalaya.ting.android.xmtrace.TraceConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendServer;

/** OpenPlatform.initialize as MainApplication.initSdk runs it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OpenPlatformBootstrapTest {

    @After
    public void tearDown() {
        UrlConfig.hostOverride = null;
    }

    @Test
    public void initializeSetsUpTheServicesAndTracksTheCurrentActivity() throws Exception {
        // Each library keeps its own static host, so each is pointed at the server before
        // initialize reads it.
        BackendServer server = BackendServer.start();
        UrlConfig.hostOverride = server.baseUrl();
        DnsCache.hostOverride = server.baseUrl().substring("http://".length());
        ConfigUrls.onlineBaseUrl = server.baseUrl() + "/";
        TraceConfig.releaseHost = server.baseUrl();
        XmPushUrlConstants.serverHost = server.baseUrl();
        Application app = RuntimeEnvironment.getApplication();
        // The server may already hold config requests from other test classes, so the count before
        // initialize is the baseline, and a new request shows as growth above it.
        int configRequests = server.received("/football-portal/").size();
        // a cold start, though other test classes ran initialize in this sandbox: no channel read
        // yet and no config request made within the hour
        DeviceUtil.setChannelInApk(null);
        // A negative last-request time makes the config helper treat the next request as overdue.
        ReflectionHelpers.setStaticField(ConfigHelper.class, "lastRequestTime", -1L);

        OpenPlatform.initialize(app);
        // Work that initialize posts to the main looper runs only when the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(app, OpenPlatform.getApplication());
        assertTrue(ServiceManager.Holder.getInstance().getService(AccountService.class) != null);
        // The test APK carries no channel block, so the channel falls back to the default.
        assertEquals("and-d3", DeviceUtil.getChannelInApk(app));
        assertTrue(HybridEnv.getAppName().startsWith("iting(main)"));
        // The remote config (ConfigHelper) asks the server, signed with the app's cookie.
        long end = System.currentTimeMillis() + 10000;
        while (server.received("/football-portal/").size() == configRequests && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<BackendServer.Request> config = server.received("/football-portal/");
        assertTrue(config.size() > configRequests);
        // Only the newest request is checked, since earlier ones may come from other test classes.
        assertTrue(config.get(config.size() - 1).header("Cookie").contains("&_device=android&"));

        // A clicked push notification opens the page its message links to (the registered receiver).
        MiPushMessage message = new MiPushMessage();
        // The content is the JSON the receiver parses; its url field becomes the data of the
        // opened intent.
        message.setContent("{\"msgId\":\"m1\",\"url\":\"idk://open/fast_focus\"}");
        new DelegatePushReceiver().onNotificationMessageClicked(app, message);
        // The receiver starts the activity from the application context, so the intent is read
        // from the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("idk://open/fast_focus", opened.getDataString());
        // and its click is reported with the app's common headers (PushParamsSupplier).
        end = System.currentTimeMillis() + 10000;
        // The click report is also sent asynchronously; polling stops at the first click or after
        // 10 seconds.
        while (server.received("/pns-portal/push/click").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        List<BackendServer.Request> clicks = server.received("/pns-portal/push/click");
        assertTrue(clicks.get(clicks.size() - 1).header("Cookie").contains("&_device=android&"));

        // A created activity alone already becomes current, and a later resumed activity replaces
        // it.
        Activity first = Robolectric.buildActivity(Activity.class).create().get();
        assertSame(first, OpenPlatform.getCurrentActivity());
        Activity second = Robolectric.buildActivity(Activity.class).create().resume().get();
        assertSame(second, OpenPlatform.getCurrentActivity());
    }
}
