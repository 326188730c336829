/*
 * Checks that the CDN error module collects reports and submits them only once its interval has
 * passed. Reports are handled on a HandlerThread named post-cdn-error, which idleReportThread
 * drains; the main looper's clock is moved past the interval, and the next report then triggers
 * the submission of one host record and one error-type record.
 */
package com.ximalaya.ting.android.xmnetmonitor.cdnerror;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CdnErrorModuleTest {

    /**
     * The thread is found by name because the test holds no reference to it; threads that are no
     * longer alive are skipped so a quit looper is never idled.
     */
    private static void idleReportThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof HandlerThread && "post-cdn-error".equals(t.getName()) && t.isAlive()) {
                shadowOf(((HandlerThread) t).getLooper()).idle();
            }
        }
    }

    @Test
    public void reportsAreCountedPerHostAndErrorTypeAndSubmittedAfterTheInterval() {
        List<String> types = new ArrayList<>();
        List<AbsStatData> sent = new ArrayList<>();
        IModuleLogger logger = (m, category, type, data) -> {
            types.add(type);
            sent.add(data);
        };
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        ApmCdnErrorModule module = new ApmCdnErrorModule();
        // debug submits every minute
        module.init(RuntimeEnvironment.getApplication(), config, true, logger);
        CdnErrorMonitor monitor = CdnErrorMonitor.getInstance();

        monitor.report("audio.cdn.example", false, "timeout", "http", 0, "provider-a");
        monitor.report("audio.cdn.example", false, "timeout", "http", 0, "provider-a");
        monitor.report("audio.cdn.example", false, "timeout", "http", 0, null);
        // Three failures for the named host, two with a provider and one without, plus one failure
        // for an IP address: the inputs behind the counts asserted at the end.
        monitor.report("10.0.0.2", false, "timeout", "http", 0, "provider-a");
        idleReportThread();
        // Nothing is sent while the interval is still running.
        assertEquals(0, sent.size());

        // 61 seconds passes the one-minute debug interval, so the success report that follows
        // flushes the batch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        monitor.report("audio.cdn.example", true, null, "http", 1, "provider-a");
        idleReportThread();
        module.release(RuntimeEnvironment.getApplication());

        // Exactly one host record and one error-type record are sent, host first.
        assertEquals("[cdnerror, cdnerrortype]", types.toString());
        CdnErrorModel host = (CdnErrorModel) sent.get(0);
        // ERROR_NUM 2 and SUCCESS_NUM 1 match the two provider-a failures and the one success for
        // audio.cdn.example, so neither the failure with a null provider nor the IP-address report
        // is counted here.
        assertEquals(2.0, host.metrics.get(CdnErrorModel.ERROR_NUM), 0);
        assertEquals(1.0, host.metrics.get(CdnErrorModel.SUCCESS_NUM), 0);
        assertEquals("1", host.dimensions.get(CdnErrorModel.IP_TYPE));
        CdnErrorModel type = (CdnErrorModel) sent.get(1);
        assertEquals("timeout", type.dimensions.get(CdnErrorModel.ERROR_TYPE));
        // The timeout type counts 2, the same as the host's failures.
        assertEquals(2.0, type.metrics.get(CdnErrorModel.NUM), 0);
    }
}
