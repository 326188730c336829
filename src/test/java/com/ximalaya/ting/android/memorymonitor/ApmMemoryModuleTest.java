/*
 * Loads the memory module by class name and checks its two kinds of records. loadEnabled builds
 * ApmMemoryModule with an enabled config and a logger that stores each record's type and data side
 * by side, so an index into types finds the matching record. The test first waits for a
 * memory_info sample and round-trips it through the module's anti-serializer, then calls the
 * default uncaught-exception handler, which it expects the module to have replaced, with a plain
 * exception and three kinds of OutOfMemoryError. A handler installed before loading collects what
 * the module passes on and is restored afterwards; tearDown releases the module.
 */
package com.ximalaya.ting.android.memorymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.mm.model.MemInfo;
import com.ximalaya.ting.android.mm.model.OomRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import shadows.ShadowNativeTool;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNativeTool.class, instrumentedPackages = "com.ximalaya.ting.android.mm.internal")
public class ApmMemoryModuleTest {

    /**
     * types and records are appended together under one lock, so types.get(i) names
     * records.get(i).
     */
    private final List<String> types = new ArrayList<>();
    private final List<AbsStatData> records = new ArrayList<>();
    /**
     * Throwables the module's handler forwards to the handler that was the default before it
     * loaded.
     */
    private final List<Throwable> passedOn = new ArrayList<>();
    private IApmModule module;

    @After
    public void tearDown() {
        if (module != null) {
            module.release(RuntimeEnvironment.getApplication());
        }
    }

    private IApmModule loadEnabled() throws Exception {
        // The name config/ApmModules gives the "memory" module, loaded by reflection as XmApm does.
        module = (IApmModule) Class.forName("com.ximalaya.ting.android.memorymonitor.ApmMemoryModule")
                .getDeclaredConstructor().newInstance();
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        IModuleLogger logger = (m, category, type, data) -> {
            synchronized (records) {
                types.add(type);
                records.add(data);
            }
        };
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        return module;
    }

    @Test
    public void enabledModuleSamplesMemoryAndRecordsOom() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before loadEnabled so the module sees this lambda as the previous handler and
        // forwards to it; the finally block puts the runner's own handler back.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        try {
            loadEnabled();
            checkSampling();
            checkOom();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    private void checkSampling() throws Exception {
        // Polls real time for up to five seconds, sleeping 20 ms and idling the main looper each
        // round, until a memory_info record shows up.
        long deadline = System.currentTimeMillis() + 5000;
        while (!types.contains("memory_info") && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        int i = types.indexOf("memory_info");
        assertTrue(types.toString(), i >= 0);
        MemInfo info = (MemInfo) records.get(i);
        assertTrue(info.memData.getDvmHeapUsed() > 0);
        // The use rate is a fraction in (0, 1], not a percentage.
        assertTrue(info.memData.getDvmHeapUseRate() > 0 && info.memData.getDvmHeapUseRate() <= 1);
        // Daemon threads are counted within all threads, so they can never outnumber them.
        assertTrue(info.memData.getThreadCount() >= info.memData.getDaemonThreadCount());
        // the serializer the module hands to the host reads the record back
        AbsStatData back = module.createAntiSerializer().antiSerialize("apm", "memory_info", info.serialize());
        assertEquals(info.memData.getDvmHeapUsed(), ((MemInfo) back).memData.getDvmHeapUsed());
    }

    private void checkOom() {
        // The default handler here is the one the module installed during loadEnabled.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        // A non-OOM exception writes no memory_oom record.
        handler.uncaughtException(Thread.currentThread(), new IllegalStateException("not oom"));
        assertEquals(-1, types.indexOf("memory_oom"));

        OutOfMemoryError oom = new OutOfMemoryError("Failed to allocate a 100 byte allocation");
        // The OOM is wrapped in a RuntimeException, so the module is expected to look through
        // causes; an allocation-failure message yields heap_no_space and no thread record.
        handler.uncaughtException(Thread.currentThread(), new RuntimeException(oom));
        int i = types.indexOf("memory_oom");
        assertTrue(types.toString(), i >= 0);
        OomRecord record = (OomRecord) records.get(i);
        assertNotNull(record.heap_no_space);
        assertNull(record.too_much_thread);
        assertTrue(record.heap_no_space.maxHeapSize >= record.heap_no_space.heapSize);
        // Two forwards so far: the plain exception and the wrapped OOM both reach the earlier
        // handler.
        assertEquals(2, passedOn.size());

        // A pthread_create failure message is expected to fill too_much_thread, whose dump has one
        // entry per counted thread; lastIndexOf picks this newest record.
        handler.uncaughtException(Thread.currentThread(), new OutOfMemoryError("pthread_create (1040KB stack) failed"));
        OomRecord threads = (OomRecord) records.get(types.lastIndexOf("memory_oom"));
        assertNotNull(threads.too_much_thread);
        assertEquals(threads.too_much_thread.allThreadDump.size(), threads.too_much_thread.threadCount);

        // A JNI Env failure message is expected to produce too_much_fd with at least one
        // descriptor entry.
        handler.uncaughtException(Thread.currentThread(), new OutOfMemoryError("Could not allocate JNI Env"));
        OomRecord fds = (OomRecord) records.get(types.lastIndexOf("memory_oom"));
        assertNotNull(fds.too_much_fd);
        assertTrue(fds.too_much_fd.fdMap.size() > 0);
        // All four exceptions were forwarded, whatever record each produced.
        assertEquals(4, passedOn.size());
    }
}
