/*
 * Checks the slow-method monitor. With the module initialised, method 4711 is entered with
 * AppMethodBeat.i and left with o after 750 ms of shadow clock time, and it is logged once. After
 * release, a 900 ms method is not logged. The post handler's looper is idled after each method so
 * the queued report runs before the assertions. tearDown stops AppMethodBeat and clears its static
 * callback so no state reaches later tests.
 */
package com.ximalaya.ting.android.xmevilmethodmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ximalaya.ting.android.apm.RecordingLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmuimonitorbase.util.XmHandlerThread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ApmEvilMethodModuleTest {

    @After
    public void tearDown() {
        AppMethodBeat.getInstance().onStop();
        AppMethodBeat.iEvilMethodDataCallBack = null;
    }

    @Test
    public void slowMainThreadMethodIsLoggedUntilReleased() throws Exception {
        RecordingLogger logger = new RecordingLogger();
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        ApmEvilMethodModule module = new ApmEvilMethodModule();
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);

        AppMethodBeat.i(4711);
        // ShadowSystemClock moves the clock without sleeping, so the asserted duration is exactly
        // 750.
        ShadowSystemClock.advanceBy(Duration.ofMillis(750));
        AppMethodBeat.o(4711);
        // Reports are posted to this handler thread, and idling its looper runs them now.
        shadowOf(XmHandlerThread.getPostEvilMethodDataHandler().getLooper()).idle();

        assertEquals(1, logger.records.size());
        assertEquals("evilmethod/apm/evilmethod", logger.keys.get(0));
        // The logged record is serialized and parsed back through EvilMethodAntiSerializer, so the
        // fields are checked after a full round trip.
        EvilMethodModel model = (EvilMethodModel) new EvilMethodAntiSerializer()
                .antiSerialize("apm", "evilmethod", logger.records.get(0).serialize());
        assertEquals(4711, model.stackKey);
        assertEquals(750, model.duration);
        assertTrue(model.stack.contains("4711"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), model.processName);

        // After release, the same kind of slow call must leave the record count at 1.
        module.release(RuntimeEnvironment.getApplication());
        AppMethodBeat.i(4712);
        ShadowSystemClock.advanceBy(Duration.ofMillis(900));
        AppMethodBeat.o(4712);
        shadowOf(XmHandlerThread.getPostEvilMethodDataHandler().getLooper()).idle();
        assertEquals(1, logger.records.size());
    }
}
