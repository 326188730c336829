/*
 * Checks that the FPS module counts frames and dropped frames only while a screen is in front, and
 * logs one sample per interval. With the choreographer paused, a frame arrives only when the test
 * moves the clock and idles the main looper. That lets frames() set how long each frame takes.
 * After the screen stops, more frames must add no record, and the module is then released.
 */
package com.ximalaya.ting.android.apm.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ximalaya.ting.android.apm.RecordingLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApmFPSModuleTest {

    /** Frames come when the host's clock reaches the next vsync (16 ms apart). */
    private static void frames(int count, long millisEach) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(millisEach));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void framesAreSampledWhileTheAppIsInFrontOnly() {
        // In paused mode Robolectric's choreographer waits for the clock to reach the next frame
        // time instead of running callbacks at once.
        ShadowChoreographer.setPaused(true);
        RecordingLogger logger = new RecordingLogger();
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        config.setSampleInterval(1000);
        ApmFPSModule module = new ApmFPSModule();
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create().start().resume();

        // In front the clock moves 30 × 16 + 200 + 60 × 16 = 1640 ms. That crosses the 1000 ms
        // interval once, hence one record.
        frames(30, 16);
        frames(1, 200); // a janky frame
        frames(60, 16);
        assertEquals(1, logger.records.size());
        assertEquals("fps/apm/fps", logger.keys.get(0));
        FpsUploadItem item = (FpsUploadItem) new FpsAntiSerializer()
                .antiSerialize("apm", "fps", logger.records.get(0).serialize());
        assertTrue(item.frameCount > 40);
        // The 200 ms frame spans about 200 / 16 = 12 frame periods, so at least 10 frames are
        // counted as dropped.
        assertTrue(String.valueOf(item.droppedFrames), item.droppedFrames >= 10);
        assertTrue(item.fps > 30 && item.fps <= 61);

        // in the background no frames are counted
        screen.pause().stop();
        // 200 × 16 = 3200 ms would span three more intervals, yet no record comes while the screen
        // is stopped.
        frames(200, 16);
        assertEquals(1, logger.records.size());
        module.release(RuntimeEnvironment.getApplication());
    }
}
