/*
 * Checks that ServerTime moves from the device clock to the server's clock after syncServerTime.
 * The test uses a local BackendServer whose time endpoint runs thirty minutes ahead. The static
 * sync state is reset first, so the test starts on the unsynced path.
 */
package com.ximalaya.ting.android.timeutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import backend.BackendServer;
import backend.MonitorEndpoints;

@RunWith(RobolectricTestRunner.class)
public class ServerTimeTest {

    @Test
    public void serverTimeFollowsTheServersClockOnceSynced() throws Exception {
        BackendServer server = BackendServer.start();
        MonitorEndpoints.register(server);
        // timeUrl points at the local endpoint, and clockAheadMillis sets the offset that endpoint
        // reports.
        ServerTime.timeUrl = server.baseUrl() + MonitorEndpoints.SERVER_TIME;
        MonitorEndpoints.clockAheadMillis = TimeUnit.MINUTES.toMillis(30);
        // a fresh process: an app start in an earlier test of this sandbox may have synced already
        ReflectionHelpers.setStaticField(ServerTime.class, "syncInProgress", new AtomicBoolean(false));
        ReflectionHelpers.setStaticField(ServerTime.class, "serverTimeBase", 0L);
        // before any answer the device clock stands in
        assertTrue(Math.abs(ServerTime.getServerTime() - System.currentTimeMillis()) < 1000);

        // as XmTraceApi starts it
        ServerTime.syncServerTime();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // The loop waits until the offset passes 29 minutes, one minute short of the configured
        // 30, and fails after ten seconds.
        while (ServerTime.getServerTime() - System.currentTimeMillis() < TimeUnit.MINUTES.toMillis(29)) {
            assertTrue("no server time", System.nanoTime() < end);
            Thread.sleep(20);
        }
        // The final offset must be 30 minutes, within two seconds.
        assertEquals(TimeUnit.MINUTES.toMillis(30), ServerTime.getServerTime() - System.currentTimeMillis(), 2000);
    }
}
