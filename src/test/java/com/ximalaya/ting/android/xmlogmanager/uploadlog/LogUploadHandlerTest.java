/*
 * Runs XmLogger with a LogUploadHandler against the local monitor server. A logged record is
 * written to an xlog file in the handler's directory, and a manual flush uploads it. Once the
 * server has the file, both the device copy and its temp copy are gone. setUp resets XmLogger's
 * static initing flag and turns sending back on, so init takes effect in this test. Both waits
 * poll every 20 ms with a ten-second limit.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.MonitorEndpoints;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class LogUploadHandlerTest {
    private Application app;
    private LogUploadHandler handler;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start();
        MonitorEndpoints.register(server);
        // Uploads are sent to the local server's base URL.
        LogUploadPolicy.baseUrl = server.baseUrl();
        // XmLogger opens once a process; each test here stands for a fresh process
        Field initing = XmLogger.class.getDeclaredField("initing");
        initing.setAccessible(true);
        ((AtomicBoolean) initing.get(null)).set(false);
        XmLogger.setNotSend(false);
    }

    /** Started as XmApm.initWithXLog does it. */
    private void startLogger() {
        UploadConfig config = new UploadConfig() {
            @Override
            public Global getGlobal() {
                Global global = new Global();
                global.setAppId(168);
                global.setDeviceId("device-168");
                global.setVersion("3.2.1");
                global.setChannel("and-test");
                return global;
            }

            @Override
            public OkHttpClient getOkHttpClient() {
                // The config returns a null client, yet the upload below still reaches the server.
                return null;
            }
        };
        handler = new LogUploadHandler(app, config);
        // Sync and file writing are on and encryption is off, so the record lands in the file as
        // plain text the test can read.
        XmLogger.init(app, new XmLogConfig.Builder()
                .setSyncEnable(true)
                .setWritFileEnable(true)
                .setEncryptEnable(false)
                .setUploadHandler(handler)
                .build());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        // Polls the condition every 20 ms and fails the test once ten seconds have passed.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            Thread.sleep(20);
        }
    }

    private static String uploaded(String text) {
        // The method locks the shared map while iterating, because the server side adds uploaded
        // files while the test reads them.
        synchronized (MonitorEndpoints.FILES) {
            for (Map.Entry<String, String> e : MonitorEndpoints.FILES.entrySet()) {
                if (e.getValue().contains(text)) {
                    // Returns the name of the first uploaded file whose content contains the text,
                    // or null when none does.
                    return e.getKey();
                }
            }
        }
        return null;
    }

    @Test
    public void recordsGoToTheXlogFileAndAreUploadedThenRemoved() throws Exception {
        startLogger();
        XmLogger.log("apm", "cpu", "{\"usage\":0.25}");

        // Exactly one file exists right after the log call, so the record is written without
        // waiting for a flush.
        File[] written = new File(handler.getFileDir()).listFiles();
        assertEquals(1, written.length);
        String line = new String(Files.readAllBytes(written[0].toPath()), "UTF-8");
        // The line carries type and subType between && separators and ends with the raw logStr and
        // a newline.
        assertTrue(line, line.contains("&&type=apm&&subType=cpu&&") && line.endsWith("logStr={\"usage\":0.25}\n"));

        XmLogger.manualFlushFile();
        await(() -> uploaded("{\"usage\":0.25}") != null);
        String name = uploaded("{\"usage\":0.25}");
        // The uploaded name starts with the local file name with its .xlog extension replaced by
        // an underscore.
        assertTrue(name, name.startsWith(written[0].getName().replace(".xlog", "_")));
        // the collector named the file back, so it is gone from the device
        File tmp = new File(new File(handler.getFileDir()).getParent(), "tmp_" + new File(handler.getFileDir()).getName());
        // The tmp_ directory sits beside the log directory and is named after it; the wait ends
        // when the uploaded copy is removed from it.
        await(() -> !new File(tmp, name).exists());
        assertFalse(written[0].exists());
    }
}
