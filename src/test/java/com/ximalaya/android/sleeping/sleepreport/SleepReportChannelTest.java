/*
 * Exercises the sleep report channel: it is configured with a model path as Dart would do, then
 * fed a recorded MP3 chunk through the recorder callback. Each test then watches the chunk get
 * uploaded, its record posted and the local file deleted. setUp points the upload and API hosts at
 * a local server and presents a device with mounted storage that is charging. configure answers
 * through a hand-built Result. recordChunk reaches the SleepReport singleton's private listener by
 * reflection, and await polls until the server shows the effect. The refused case checks that a
 * rejected record post is tried three times and then dropped.
 */
package com.ximalaya.android.sleeping.sleepreport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.android.sleepreport.SleepReport;
import com.ximalaya.android.sleepreport.record.listener.ISleepCallbackListener;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.upload.common.UrlProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import backend.SleepEndpoints;
import backend.UploadEndpoints;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** Waits on MainApplication (24), CommonRequestM (18) and AccountManager (19). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class SleepReportChannelTest {
    private Application app;
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // what OpenPlatform.initialize sets for the account lookups
        Field application = OpenPlatform.class.getDeclaredField("application");
        application.setAccessible(true);
        // The field is static, so the null target writes it for the whole process.
        application.set(null, app);
        server = BackendServer.start();
        UploadEndpoints.register(server);
        SleepEndpoints.register(server);
        // Both hosts point at the local server so that upload and record requests reach the
        // registered endpoints.
        UrlProvider.hostOverride = server.baseUrl();
        UrlConfig.hostOverride = server.baseUrl();
        // the device as config reads it: storage mounted, charging
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A sticky broadcast stays available, so a later lookup of the battery state reads plugged
        // = 1.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1));
    }

    /** Configures the channel with modelPath as Dart does; the reply ("success" or the error code). */
    private Object configure(String modelPath) {
        // The proxy answers context() with the application and every other Registrar method with
        // null. A method with a primitive return type would throw here.
        PluginRegistry.Registrar registrar = (PluginRegistry.Registrar) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PluginRegistry.Registrar.class},
                (proxy, method, args) -> "context".equals(method.getName()) ? app : null);
        // A one-element array lets the anonymous Result write the reply that this method returns.
        Object[] reply = new Object[1];
        MethodChannel.Result result = new MethodChannel.Result() {
            @Override public void success(Object o) { reply[0] = "success"; }
            @Override public void error(String code, String message, Object details) { reply[0] = code; }
            @Override public void notImplemented() { reply[0] = "notImplemented"; }
        };
        new SleepReportChannel().handle(registrar, new MethodCall("sleepReportConfig", modelPath), result);
        // Idling the main looper lets a reply posted there arrive before reply[0] is read. If no
        // reply ever came, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return reply[0];
    }

    /** Configures the channel as Dart does, then hands it a recorded chunk as the recorder does. */
    private File recordChunk(long start, long end, byte[] mp3) throws Exception {
        // Configuration is asserted first so that the callback below runs against a configured
        // SleepReport.
        assertEquals("success", configure("/models/sleep.model"));

        File chunk = File.createTempFile("sleep", ".mp3");
        Files.write(chunk.toPath(), mp3);
        // The listener is a private field of the SleepReport singleton, so it is read by
        // reflection.
        Field listener = SleepReport.class.getDeclaredField("iSleepCallbackListener");
        listener.setAccessible(true);
        ((ISleepCallbackListener) listener.get(SleepReport.getInstance(app))).handleMp3Callback(chunk.getPath(), start, end);
        return chunk;
    }

    /**
     * Up to 400 passes, 25 ms apart, about ten seconds, idling the main looper each time. The
     * final assertTrue turns a timeout into a failure.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void recordedChunkIsUploadedInBlocksItsRecordPostedAndTheFileDeleted() throws Exception {
        byte[] mp3 = "ID3 sleep chunk".getBytes();
        // RECORDS is a static list that may already hold records from other tests, so only entries
        // added after before are read.
        int before = SleepEndpoints.RECORDS.size();
        File chunk = recordChunk(1000L, 2800L, mp3);
        await(() -> SleepEndpoints.RECORDS.size() > before);
        Map<String, String> record = SleepEndpoints.RECORDS.get(before);
        assertEquals("1000", record.get("startTimestamp"));
        assertEquals("2800", record.get("endTimestamp"));
        // The upload id is the last path segment of the record's url; a url ending in "/17" gives
        // 17.
        long uploadId = Long.parseLong(record.get("url").substring(record.get("url").lastIndexOf('/') + 1));
        assertArrayEquals(mp3, UploadEndpoints.file(uploadId));
        assertFalse(chunk.exists());
    }

    @Test
    public void refusedRecordIsPostedThreeTimesThenGivenUp() throws Exception {
        // a span that ends before it starts is refused by the server
        recordChunk(5000L, 4000L, "ID3 refused chunk".getBytes());
        await(() -> refusedPosts() >= 3);
        // After three posts, the test waits and idles once more to give a fourth attempt the
        // chance to appear, then requires exactly three.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, refusedPosts());
        // The refused span must never have been stored as a record.
        for (Map<String, String> record : SleepEndpoints.RECORDS) {
            assertFalse("5000".equals(record.get("startTimestamp")));
        }
    }

    @Test
    public void aModelEndingInPtIsAccepted() {
        // A model path ending in ".pt" is configured as successfully as one ending in ".model".
        assertEquals("success", configure("/models/sleep.pt"));
    }

    /**
     * Counts only posts whose startTimestamp is 5000, the value used by the refused-record test
     * alone.
     */
    private long refusedPosts() {
        return server.received(SleepEndpoints.RECORD).stream()
                .filter(r -> "5000".equals(r.param("startTimestamp"))).count();
    }
}
