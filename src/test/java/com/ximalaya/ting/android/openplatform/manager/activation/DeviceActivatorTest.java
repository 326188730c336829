/*
 * Checks that the app's start, MainApplication.initSdk, posts one device activation to a local
 * BackendServer and stores the app's version code under "activated_version_code". It also checks
 * that a second start for the same version posts nothing. SharedPreferencesUtil's static instance
 * is cleared before the run, so the stored value is read through this test's application.
 */
package com.ximalaya.ting.android.openplatform.manager.activation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.android.sleeping.StartCommand;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import backend.BackendServer;
import backend.OpenplatformDeviceEndpoints;

@RunWith(RobolectricTestRunner.class)
public class DeviceActivatorTest {

    /** SharedPreferencesUtil is a process-wide singleton that outlives the test's application. */
    @After
    public void tearDown() {
        UrlConfig.hostOverride = null;
        ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
    }

    /**
     * Pumps the main looper in 10 ms rounds, at most 500, until the activation path has at least
     * count requests, then returns all of them so the caller can assert the exact count.
     */
    private static List<BackendServer.Request> awaitPosts(BackendServer server, int count) throws InterruptedException {
        for (int i = 0; i < 500 && server.received(OpenplatformDeviceEndpoints.ACTIVATE).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return server.received(OpenplatformDeviceEndpoints.ACTIVATE);
    }

    @Test
    public void activationRunsOnceAtTheStartAndNotAgainForTheSameVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(SharedPreferencesUtil.class, "instance", null);
        BackendServer server = BackendServer.start();
        StartCommand.pointAppAt(server);
        // before counts activations already on the server, so every count check is relative to it.
        int before = server.received(OpenplatformDeviceEndpoints.ACTIVATE).size();

        // MainApplication's start once consent is given
        ((MainApplication) app).initSdk();
        List<BackendServer.Request> posts = awaitPosts(server, before + 1);
        assertEquals(before + 1, posts.size());
        BackendServer.Request post = posts.get(posts.size() - 1);
        assertEquals("POST", post.method);
        // The post must carry a non-empty "param" parameter; its content is not checked.
        assertTrue(post.param("param").length() > 0);
        // The stored version can land after the post, so the test waits up to 100 rounds for the
        // key to leave its -1 default.
        for (int i = 0; i < 100 && SharedPreferencesUtil.getInstance(app).getInt("activated_version_code", -1) == -1; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(DeviceInfo.getVersionCode(app), SharedPreferencesUtil.getInstance(app).getInt("activated_version_code", -1));

        // the next start of the same version
        ((MainApplication) app).initSdk();
        // The fixed 300 ms sleep and one idle give a second activation time to appear, and the
        // count must still be before + 1.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, server.received(OpenplatformDeviceEndpoints.ACTIVATE).size());
    }
}
