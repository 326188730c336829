/*
 * Robolectric tests of the push manager against a local server that records token bindings and
 * click stats. setUp points the manager's host at that server and gives it a config with device
 * token, package, vendor app id and key, uid 42 and env type 1. It then resets the static init
 * flag so each test starts uninitialised. The tests cover init gated by the phone-state permission
 * and then token binding, a clicked message reaching the handler and click counter, a custom
 * receiver that consumes the click, and removal of one cached stat record.
 */
package com.ximalaya.ting.android.xmpushservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushSpConstants;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushUrlConstants;
import com.ximalaya.ting.android.xmpushservice.model.PushStat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import backend.PushEndpoints;
import okhttp3.OkHttpClient;
import shadows.ShadowEncryptUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEncryptUtil.class, instrumentedPackages = "com.ximalaya.ting.android.encryptservice")
public class XmPushManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        PushEndpoints.register(server);
        // serverHost is static, so every request the manager builds after this goes to the local
        // server.
        XmPushUrlConstants.serverHost = server.baseUrl();
        XmPushInitConfig config = new XmPushInitConfig();
        config.deviceToken = "device-1";
        config.packageName = app.getPackageName();
        config.xiaomiAppId = 2882303761L;
        config.xiaomiAppKey = "app-key";
        config.uid = 42;
        config.envType = 1;
        XmPushManager.getInstance().setParams(config, null);
        // a new process: push not yet initialised
        ReflectionHelpers.setStaticField(XmPushManager.class, "mHasInit", false);
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the main looper each round
     * so posted callbacks run. It returns quietly on timeout, leaving the following assertions to
     * fail.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void initRegistersAndBindsTokenToAccountOnlyWithPhoneState() throws Exception {
        // as OpenPlatform does: the vendor receivers, then the one the manifest declares for MiPush
        XmPushManager.getInstance().registerReceiver(app);
        // Exported and filtered on the vendor's message action, so broadcasts with that action
        // reach the delegate receiver during init.
        IntentFilter filter = new IntentFilter("com.xiaomi.mipush.RECEIVE_MESSAGE");
        app.registerReceiver(new DelegatePushReceiver(), filter, android.content.Context.RECEIVER_EXPORTED);

        // READ_PHONE_STATE is not yet granted, and the assertion shows init returns without
        // setting the init flag.
        XmPushManager.getInstance().init(app, new OkHttpClient());
        assertFalse(XmPushManager.getInstance().hasInit());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The same call, after the grant, now initialises.
        XmPushManager.getInstance().init(app, new OkHttpClient());
        assertTrue(XmPushManager.getInstance().hasInit());
        // Waits for both a non-empty registration id and a binding stored by the server under that
        // id, since registration and binding finish asynchronously.
        waitFor(() -> !XmPushManager.getInstance().getRegId(app).isEmpty()
                && PushEndpoints.binding(XmPushManager.getInstance().getRegId(app)) != null);

        Map<String, String> bound = PushEndpoints.binding(XmPushManager.getInstance().getRegId(app));
        assertNotNull(bound);
        // The binding carries the config's device token and the uid 42 as a string, along with the
        // provider name.
        assertEquals("device-1", bound.get("deviceId"));
        assertEquals("42", bound.get("uid"));
        assertEquals("xiaomi", bound.get("pushProvider"));
    }

    /**
     * Builds the intent the push SDK delivers for a clicked notification and hands it to the
     * receiver directly, with no broadcast.
     */
    @Test
    public void clickedMessageReachesHandlerAndIsCounted() throws Exception {
        AtomicReference<String> handled = new AtomicReference<>();
        XmPushManager.getInstance().setPushMessageHandler(handled::set);
        MiPushMessage message = new MiPushMessage();
        // The content is JSON with msgId and url: the handler receives the url, and the click stat
        // is counted under msgId.
        message.setContent("{\"msgId\":\"m-7\",\"url\":\"iting://open?page=1\"}");
        Intent intent = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE_TYPE, PushMessageReceiver.TYPE_CLICKED);

        new DelegatePushReceiver().onReceive(app, intent);

        assertEquals("iting://open?page=1", handled.get());
        // The click report is sent asynchronously, so the test waits until the server counts it,
        // then expects exactly one.
        waitFor(() -> PushEndpoints.clickCount("m-7") > 0);
        assertEquals(1, PushEndpoints.clickCount("m-7"));
    }

    /**
     * A factory receiver that returns true from onNotificationMessageClicked claims the click, so
     * the manager's handler must not receive the url.
     */
    @Test
    public void receiverThatHandlesClickStopsDefaultHandling() {
        AtomicReference<String> handled = new AtomicReference<>();
        XmPushManager.getInstance().setPushMessageHandler(handled::set);
        XmPushManager.getInstance().registerPushMessageReceiverFactory(() -> new IXmPushReceiver() {
            public void onReceivePassThroughMessage(android.content.Context c, MiPushMessage m) {
            }

            public boolean onNotificationMessageClicked(android.content.Context c, MiPushMessage m) {
                return true;
            }

            public void onNotificationMessageArrived(android.content.Context c, MiPushMessage m) {
            }

            public void onCommandResult(android.content.Context c, com.xiaomi.mipush.sdk.MiPushCommandMessage m) {
            }

            public boolean onReceiveRegisterResult(android.content.Context c, com.xiaomi.mipush.sdk.MiPushCommandMessage m) {
                return false;
            }
        });
        MiPushMessage message = new MiPushMessage();
        message.setContent("{\"msgId\":\"m-8\",\"url\":\"iting://x\"}");
        try {
            new DelegatePushReceiver().onNotificationMessageClicked(app, message);
        } finally {
            // The factory is cleared in finally, so later tests in the same JVM get default
            // handling even if the click throws.
            XmPushManager.getInstance().registerPushMessageReceiverFactory(null);
        }
        // null means the handler was never called.
        assertEquals(null, handled.get());
    }

    /**
     * Saves two stat records and marks only the second one succeeded, then reads the raw prefs
     * string to check that only m-2 was dropped.
     */
    @Test
    public void statSuccessDropsOnlyItsOwnCachedRecord() {
        PushStat.init(app);
        new PushStat(app, "m-1", "xiaomi", null, null).save();
        PushStat second = new PushStat(app, "m-2", "xiaomi", null, null);
        second.save();

        second.makeStatSuccess();

        // The empty default lets the contains checks run when nothing was stored; the m-1
        // assertion then fails instead of throwing.
        String kept = app.getSharedPreferences(XmPushSpConstants.FILE_NAME, 0)
                .getString(XmPushSpConstants.KEY_PUSH_RECEIVE_STAT_RECORD, "");
        assertTrue(kept.contains("m-1"));
        assertFalse(kept.contains("m-2"));
    }
}
