/*
 * Checks that ApmIOModule reports a closeable left open at finalization only while the module is
 * enabled. leakOneCloseable drives CloseGuard by reflection, so no real file is opened, and the
 * logger counts io_leak records over three phases: init with the module disabled, init again
 * enabled, then release. The one record from the enabled phase must name the leaking method in its
 * stack and keep that stack through a serialize and antiSerialize round trip.
 */
package com.ximalaya.ting.android.iomonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.iomonitor.model.IOLeakIssue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApmIOModuleTest {

    /** What a closeable does when it is finalized unclosed: its CloseGuard warns. */
    private static void leakOneCloseable() throws Exception {
        // CloseGuard is a hidden platform class, so get, open and warnIfOpen are looked up by
        // name; warnIfOpen fires because open was called and close never was.
        Class<?> closeGuard = Class.forName("dalvik.system.CloseGuard");
        Object guard = closeGuard.getMethod("get").invoke(null);
        closeGuard.getMethod("open", String.class).invoke(guard, "close");
        closeGuard.getMethod("warnIfOpen").invoke(guard);
    }

    @Test
    public void unclosedResourceIsReportedOnlyWhileStarted() throws Exception {
        List<AbsStatData> records = new ArrayList<>();
        IModuleLogger logger = (module, category, type, data) -> {
            // A record of any other type fails the test inside the logger itself.
            assertEquals("io_leak", type);
            records.add(data);
        };
        ApmIOModule module = new ApmIOModule();
        ModuleConfig config = new ModuleConfig();
        config.setEnable(false);
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        leakOneCloseable();
        assertEquals(0, records.size());

        config.setEnable(true);
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        leakOneCloseable();
        assertEquals(1, records.size());
        IOLeakIssue issue = (IOLeakIssue) records.get(0);
        assertTrue(issue.stack, issue.stack.contains("leakOneCloseable"));
        AbsStatData back = module.createAntiSerializer().antiSerialize("apm", "io_leak", issue.serialize());
        assertEquals(issue.stack, ((IOLeakIssue) back).stack);

        module.release(RuntimeEnvironment.getApplication());
        leakOneCloseable();
        assertEquals(1, records.size());
    }
}
