/*
 * Test logger that collects what modules log and lets a test poll until the first record arrives.
 */
package com.ximalaya.ting.android.apm;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps what modules log, as "module/category/type" with the record. */
public final class RecordingLogger implements IModuleLogger {
    /**
     * Copy-on-write lists, because modules may log from other threads while the test reads them.
     */
    public final List<String> keys = new CopyOnWriteArrayList<>();
    public final List<AbsStatData> records = new CopyOnWriteArrayList<>();

    @Override
    public void log(String moduleName, String dataCategory, String dataType, AbsStatData data) {
        keys.add(moduleName + "/" + dataCategory + "/" + dataType);
        records.add(data);
    }

    /** Waits (running the main looper) until something is logged or the time is up. */
    public boolean await(long millis) throws InterruptedException {
        // The deadline is on System.nanoTime, with millis turned into nanoseconds: 500 ms becomes
        // 500000000 ns.
        long end = System.nanoTime() + millis * 1_000_000L;
        while (records.isEmpty() && System.nanoTime() < end) {
            // Idling the main looper runs work posted there, which may be what logs; the short
            // sleep then gives other threads time.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return !records.isEmpty();
    }
}
