/*
 * Checks that the layout-inflation module averages slow inflate costs per layout and logs at most
 * once per sample interval. Inflations reach the module through InflateMonitor.notifyInflated,
 * which hands them to the monitor's own thread. After each call the test idles that thread's
 * looper, so the record is written before the test asserts. The system clock is moved by hand to
 * cross the 20-second interval, and release is checked last.
 */
package com.ximalaya.ting.android.apm.inflate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ximalaya.commonaspectj.InflateMonitor;
import com.ximalaya.ting.android.apm.RecordingLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApmLayoutInflaterModuleTest {

    /**
     * The thread of this module's own monitor: every monitor made in the process (other tests'
     * too) keeps a thread of the same name, so a name lookup may pick one whose idling does not
     * wait for this monitor's records.
     */
    private static Looper monitorLooper(ApmLayoutInflaterModule module) throws Exception {
        // The field is private, so it is read by reflection; its handler's looper is the one that
        // has to be idled.
        Field field = ApmLayoutInflaterModule.class.getDeclaredField("mApmInflaterMonitor");
        field.setAccessible(true);
        return ((InflaterMonitor) field.get(module)).handler.getLooper();
    }

    private static void inflated(Looper monitor, View view, int layout, long cost) {
        // Notifying queues the work on the monitor's thread, and idling that looper runs it, so
        // the logger is up to date when inflated returns.
        InflateMonitor.notifyInflated(view, layout, cost);
        shadowOf(monitor).idle();
    }

    @Test
    public void slowInflatesAreAveragedPerLayoutAndLoggedOncePerInterval() throws Exception {
        RecordingLogger logger = new RecordingLogger();
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        config.setSampleInterval(20000);
        ApmLayoutInflaterModule module = new ApmLayoutInflaterModule();
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        View view = new View(RuntimeEnvironment.getApplication());
        int layout = android.R.layout.simple_list_item_1;
        Looper monitor = monitorLooper(module);

        // 21 s passes the 20,000 ms interval counted from clock zero, so the next inflate triggers
        // an upload.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        inflated(monitor, view, layout, 40);
        assertEquals(1, logger.records.size()); // first upload: interval since 0 has passed
        inflated(monitor, view, layout, 10); // too fast to count
        inflated(monitor, view, layout, 60);
        inflated(monitor, view, layout, 80);
        assertEquals(1, logger.records.size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        // This crosses the second interval. The average of the counted costs is (60 + 80 + 100) /
        // 3 = 80. If the 40 from the first upload had been kept the value would be 70, and the
        // fast 10 is left out.
        inflated(monitor, view, layout, 100);

        assertEquals(2, logger.records.size());
        assertEquals("inflate/apm/inflate", logger.keys.get(1));
        JSONObject detail = new JSONObject(logger.records.get(1).serialize()).getJSONObject("inflateDetailMap");
        // The map is keyed by the layout's resource entry name and holds the average as a string.
        assertEquals("80", detail.getString("simple_list_item_1"));

        // After release, passing another interval and notifying again must add no record.
        module.release(RuntimeEnvironment.getApplication());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        InflateMonitor.notifyInflated(view, layout, 100);
        assertEquals(2, logger.records.size());
    }
}
