/*
 * Checks that a cold start is assembled from method beats into one startup record. The beats are
 * the application's bracketing i and o calls, then the create and focus beats of two screens whose
 * class names are in NameList. The module must be initialized, and StartUpMonitor registered and
 * given its start type, before any beat arrives. The clock is advanced by hand between beats so
 * that every stage has a known length.
 */
package com.ximalaya.ting.android.apm.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.ting.android.apm.RecordingLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartUpMonitorTest {

    /**
     * An empty screen; only its class name matters, once it is added to NameList.
     */
    public static class PrivacyActivity extends Activity {
    }

    public static class HomeActivity extends Activity {
    }

    /** Start as ApmInitializer sets it up: attachBaseContext, the two listed screens, focus. */
    @Test
    public void methodBeatsOfTwoScreensGiveOneStartUpRecord() {
        RecordingLogger logger = new RecordingLogger();
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        ApmStartUpModule.sModuleConfig = null; // a fresh process: the module not yet set up
        new ApmStartUpModule().init(RuntimeEnvironment.getApplication(), config, false, logger);
        StartUpMonitor.register();
        StartUpMonitor.setStartType(false, true);
        NameList.names.add(PrivacyActivity.class.getName());
        NameList.names.add(HomeActivity.class.getName());
        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).get();
        Activity home = Robolectric.buildActivity(HomeActivity.class).get();

        // a fresh process: the application's attachBaseContext is its first method beat
        AppMethodBeat.attachBaseContextStartTime = 0;
        AppMethodBeat.applicationOnCreateEndTime = 0;
        // The i and o calls with the same id bracket 300 ms of clock, which becomes the
        // application cost.
        AppMethodBeat.i(1648);
        ShadowSystemClock.advanceBy(Duration.ofMillis(300));
        AppMethodBeat.o(1648);
        AppMethodBeat.create(privacy);
        // The 200 ms from the first screen's create to its focus becomes the first-activity cost.
        ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        AppMethodBeat.at(privacy, true);
        // These 50 ms, between the first screen's focus and the second screen's create, fall in no
        // stage.
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        AppMethodBeat.create(home);
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        // A focus beat with false does not end the start, so there is still no record.
        AppMethodBeat.at(home, false);
        assertTrue(logger.records.isEmpty());
        AppMethodBeat.at(home, true);
        // A further focus beat after the record adds no second record.
        AppMethodBeat.at(privacy, true);

        assertEquals(1, logger.records.size());
        assertEquals("startup/apm/startup", logger.keys.get(0));
        StartUpUploadItem item = StartUpUploadItem.fromJson(logger.records.get(0).serialize());
        assertEquals(300, item.getApplicationStartCost());
        assertEquals(200, item.getFirstActivityStartCost());
        assertEquals(400, item.getSecondActivityStartCost());
        // The total is the sum of the stages, 300 + 200 + 400 = 900, not the 950 ms the clock
        // actually moved.
        assertEquals(900, item.getTotalStartCost());
        assertEquals(StartUpUploadItem.NEW_VERSION_START_UP, item.getStartUpType());
    }
}
