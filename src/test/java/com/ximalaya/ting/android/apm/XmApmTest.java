/*
 * Robolectric tests of XmApm start-up against a local backend. Set-up resets process-wide
 * singleton state and points the APM host at the server, and start() initialises XmApm with an app
 * id and a device id. The first test follows the served config through to the started modules, the
 * saved config, per-period stat folders that are zipped when the next period begins, and an upload
 * the server orders. The second checks that a 0.5 sample rate picks upload days by device id and
 * day parity. The third checks that an unreadable answer leaves no module configs and schedules a
 * retry.
 */
package com.ximalaya.ting.android.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.ximalaya.commonaspectj.InflateMonitor;
import com.ximalaya.ting.android.apm.config.ApmModules;
import com.ximalaya.ting.android.apm.config.ApmUrls;
import com.ximalaya.ting.android.apm.data.ApmInitConfig;
import com.ximalaya.ting.android.apm.inflate.ApmLayoutInflaterModule;
import com.ximalaya.ting.android.apm.localfile.LocalFileManager;
import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import backend.ApmEndpoints;
import backend.BackendServer;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class XmApmTest {

    private BackendServer server;
    private Application app;
    /** The app id start() asked the config for (0: not started). */
    private int startedAppId;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start();
        ApmEndpoints.register(server);
        // apmHost is the local server's base url plus /, so every APM request in these tests
        // reaches it.
        ApmUrls.apmHost = server.baseUrl() + "/";
        app = RuntimeEnvironment.getApplication();
        // a fresh process, and the one named after the package (the host has no /proc entry for it)
        setStatic(XmApm.class.getDeclaredField("hasInit"), XmApm.getInstance(), false);
        setStatic(ProcessNameUtils.class.getDeclaredField("processName"), null, app.getPackageName());
        LocalFileManager.getInstance().enabled = false;
        ConfigManager.SingletonHolder.getInstance().moduleConfigs.clear();
        // Cleared so that the later assertNotNull proves this test's start set the evil-method
        // callback.
        AppMethodBeat.iEvilMethodDataCallBack = null;
        // Emptied so that waiting for the inflate key sees a registration made by this test.
        AntiSerializerRegistry.SingletonHolder.getInstance().antiSerializers.clear();
        // no frames here: the host's vsync would move the clock on every frame the FPS module asks for
        ShadowChoreographer.setPaused(true);
    }

    /**
     * The config answer to start() comes on an OkHttp thread and starts modules; a test ends once
     * it has been handled, or it lands in a later test (or class) and restarts modules with this
     * test's config there (an FPS trace started in the next test's set-up, before its choreographer
     * is paused, asks for frames without end). The inflate monitor it started listens to every
     * inflate in the process, so it is stopped here, with its config forgotten (a released module
     * ignores a later init with an unchanged config); the FPS trace is stopped too.
     */
    @After
    public void tearDown() throws Exception {
        if (startedAppId > 0) {
            // The string served for this app id, which the saved module_config_list must equal
            // once the answer has been handled.
            String served = ApmEndpoints.config(startedAppId).toString();
            await(() -> served.equals(app.getSharedPreferences("", Context.MODE_PRIVATE)
                    .getString("module_config_list", "")));
        } else if (startedAppId < 0) {
            // A negative id has no served config to match, so the scheduled retry marks the answer
            // as handled.
            await(() -> ConfigManager.SingletonHolder.getInstance().scheduledRefresh != null);
        }
        // Runs whatever the answer posted to the main thread, so the modules exist before they are
        // looked up and released.
        shadowOf(Looper.getMainLooper()).idle();
        IApmModule inflate = ApmModules.findModule("inflate");
        if (inflate != null) {
            inflate.release(app);
            setStatic(ApmLayoutInflaterModule.class.getDeclaredField("mModuleConfig"), inflate, null);
        }
        IApmModule fps = ApmModules.findModule("fps");
        if (fps != null) {
            fps.release(app);
        }
    }

    /**
     * The modules this class checks; the served config names only these. Module state is
     * process-wide and outlives this class (the OOM handler keeps its first logger, the error
     * counters and the flow collector keep their logger, cache dir and the clock they were built
     * on), so the others must not start here. The checked ones other than inflate and fps are not
     * released afterwards: a released module ignores a later init with an unchanged config.
     */
    private static final List<String> CHECKED = Arrays.asList("fps", "startup", "evilmethod", "inflate");

    private static void serveOnlyCheckedModules(int appId) {
        JSONObject config = ApmEndpoints.config(appId);
        List<String> names = new ArrayList<>();
        // The keys are copied out first so that no entry is removed while the key iterator is
        // live.
        for (Iterator<String> it = config.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        for (String name : names) {
            // all is always kept along with the checked modules; every other module entry is
            // dropped from the config the server answers with.
            if (!"all".equals(name) && !CHECKED.contains(name)) {
                config.remove(name);
            }
        }
    }

    private static void setStatic(Field field, Object target, Object value) throws Exception {
        // Allows writing private fields; target is null for a static field and the owning instance
        // for an instance field such as hasInit.
        field.setAccessible(true);
        field.set(target, value);
    }

    private void start(int appId, String deviceId) {
        // Recorded before init, so tearDown knows what to wait for even if the test fails early.
        startedAppId = appId;
        if (appId > 0) {
            serveOnlyCheckedModules(appId);
        }
        ApmInitConfig config = new ApmInitConfig();
        config.appId = appId;
        config.version = "3.2.1";
        config.deviceId = deviceId;
        config.env = 1;
        // OkHttpClient::new supplies the client for requests; the upload config gives a fresh
        // Global and no client of its own.
        XmApm.getInstance().initWithXLog(app, false, config, OkHttpClient::new, new UploadConfig() {
            @Override
            public Global getGlobal() {
                return new Global();
            }

            @Override
            public OkHttpClient getOkHttpClient() {
                return null;
            }
        });
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.getAsBoolean()) {
            // Fails the test after ten seconds instead of waiting forever; between polls the main
            // looper runs and the thread sleeps 20 ms.
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The period folder of logDir that holds path, or null. */
    private static String periodWith(File logDir, String path) {
        String[] names = logDir.list();
        // list() answers null when logDir is missing or unreadable, and that is treated as having
        // no folders.
        for (String name : names == null ? new String[0] : names) {
            if (new File(new File(logDir, name), path).isDirectory()) {
                return name;
            }
        }
        return null;
    }

    @Test
    public void startLoadsServedConfigStartsModulesAndUploadsHourlyFiles() throws Exception {
        // Marks inflate as pre-sampled in the config the server will answer with, before start
        // asks for it.
        ApmEndpoints.config(168).getJSONObject("inflate").put("isPreSample", true);
        start(168, "device-168");

        // the config request carries the app, and the modules named in the answer start
        // (inflate, set up after evilmethod, posts its start to the main thread)
        await(() -> AntiSerializerRegistry.SingletonHolder.getInstance().antiSerializers.containsKey("inflate"));
        // Runs the inflate start that was posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AppMethodBeat.iEvilMethodDataCallBack);
        List<BackendServer.Request> sent = server.received(ApmEndpoints.CONFIG);
        JSONObject request = new JSONObject(sent.get(sent.size() - 1).bodyText());
        assertEquals(168, request.getInt("appId"));
        // The version 3.2.1 given to start goes out with a fourth part, 3.2.1.0.
        assertEquals("3.2.1.0", request.getString("version"));
        assertNotNull(ApmModules.findModule("fps"));
        assertNotNull(ApmModules.findModule("startup"));
        // the served config is saved after the modules start
        await(() -> !app.getSharedPreferences("", Context.MODE_PRIVATE).getString("module_config_list", "").isEmpty());
        assertEquals(ApmEndpoints.config(168).toString(),
                app.getSharedPreferences("", Context.MODE_PRIVATE).getString("module_config_list", ""));

        // an inflate record goes to the stat file of its period (an hour; two seconds here)
        LocalFileManager.timestampInterval = 2000;
        View view = new View(app);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // The record is filed under its period number, the time in milliseconds divided by 2000:
        // at 5001 ms that is period 2.
        InflateMonitor.notifyInflated(view, android.R.layout.simple_list_item_1, 45);
        File logDir = LocalFileManager.getInstance().logDir;
        // the writer makes the period folder before the module's folder in it, and the other
        // modules' records may make theirs first: wait for the inflate record's folder
        String inflatePath = "apm/" + app.getPackageName() + "/inflate";
        await(() -> periodWith(logDir, inflatePath) != null);
        String hour = periodWith(logDir, inflatePath);
        File hourDir = new File(logDir, hour);
        assertTrue(new File(hourDir, inflatePath).isDirectory());

        // the next period's first record closes the last one into a zip (pre-sampled module)
        while (System.currentTimeMillis() / LocalFileManager.timestampInterval <= Long.parseLong(hour)) {
            // Waits in real time until the clock is past the folder's period, for example from
            // period 2 until milliseconds divided by 2000 reach 3.
            Thread.sleep(50);
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        InflateMonitor.notifyInflated(view, android.R.layout.simple_list_item_1, 55);
        File hourZip = new File(logDir, hour + ".zip");
        // The closed period's folder is removed once its zip is written, so its disappearance
        // shows the close has happened.
        await(() -> !hourDir.exists());
        assertTrue(hourZip.exists());

        // the server orders an upload: the files go up in blocks under its key
        ApmEndpoints.orderUpload("device-168", "key-168", null);
        // Asks for the upload to run now; the server's order supplies the key the blocks go up
        // under.
        XmApm.getInstance().dumpLogFile(null, false);
        await(() -> ApmEndpoints.uploads().containsKey("key-168"));
        List<String> entries = new ArrayList<>();
        // The body the server stored under the key is read as a zip, and its entry names must
        // include the period's zip.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ApmEndpoints.uploads().get("key-168")))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                entries.add(e.getName());
            }
        }
        assertTrue(entries.toString(), entries.toString().contains(hour + ".zip"));
        // The local period zip is deleted after it has gone up.
        await(() -> !hourZip.exists());
    }

    @Test
    public void sampleRateGivesEachDeviceItsUploadDay() throws Exception {
        start(169, "device-169");
        // Two module names share one config with sampleRate 0.5, so each device uploads only on
        // days of one parity.
        ModuleConfig half = new Gson().fromJson("{\"isEnable\":true,\"sampleRate\":0.5}", ModuleConfig.class);
        ConfigManager.SingletonHolder.getInstance().moduleConfigs.put("half-a", half);
        ConfigManager.SingletonHolder.getInstance().moduleConfigs.put("half-b", half);
        // Day parity is the number of days since the epoch modulo 2; for example, day 19000 gives
        // 0.
        long dayParity = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1) % 2;
        String today = null;
        String otherDay = null;
        // Tries d0, d1 and so on until one id matches today's parity and another does not.
        for (int i = 0; today == null || otherDay == null; i++) {
            String id = "d" + i;
            // floorMod keeps negative hash codes in 0..1: a hashCode of -3 gives 1, where -3 % 2
            // would give -1 and match neither parity.
            if (Math.floorMod(id.hashCode(), 2) == dayParity) {
                today = id;
            } else {
                otherDay = id;
            }
        }
        XmApm.getInstance().getConfig().deviceId = today;
        // A device whose id hash has today's parity uploads today; a device with the other parity
        // does not.
        assertTrue(XmApm.getInstance().checkModuleUpload("half-a"));
        XmApm.getInstance().getConfig().deviceId = otherDay;
        assertFalse(XmApm.getInstance().checkModuleUpload("half-b"));
    }

    @Test
    public void unreadableConfigAnswerStopsModulesAndRetriesWithinAnHour() throws Exception {
        // With id -1 the answer cannot be read as a config, and startedAppId becomes negative, so
        // tearDown waits for the retry.
        start(-1, "device-x");
        ConfigManager manager = ConfigManager.SingletonHolder.getInstance();
        await(() -> manager.scheduledRefresh != null);
        long minutes = manager.scheduledRefresh.getDelay(TimeUnit.MINUTES);
        // getDelay truncates to whole minutes, so a delay of about an hour, with some spread,
        // lands between 49 and 69.
        assertTrue(String.valueOf(minutes), minutes >= 49 && minutes < 70);
        // No module config survives the unreadable answer.
        assertTrue(manager.moduleConfigs.isEmpty());
    }
}
