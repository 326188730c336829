/*
 * Checks that network errors are grouped per host and service, flushed to a file cache under
 * neterrorcache, and sent only when the module starts again. Work runs on a HandlerThread named
 * net_error_upload that idleUploadThread drains, and cachedBytes sums the cache folder so the
 * flush can be seen without reading the file format. The logger asserts that every report has type
 * networkerror.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkErrorModuleTest {

    /**
     * listFiles gives null while the folder does not exist, which counts as zero bytes.
     */
    private static long cachedBytes() {
        File[] files = new File(RuntimeEnvironment.getApplication().getFilesDir(), "neterrorcache").listFiles();
        long n = 0;
        for (File f : files == null ? new File[0] : files) {
            n += f.length();
        }
        return n;
    }

    private static void idleUploadThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof android.os.HandlerThread && "net_error_upload".equals(t.getName()) && t.isAlive()) {
                shadowOf(((android.os.HandlerThread) t).getLooper()).idle();
            }
        }
    }

    @Test
    public void errorsAreCountedPerHostAndServiceAndSentFromTheCache() throws Exception {
        List<AbsStatData> sent = new ArrayList<>();
        IModuleLogger logger = (m, category, type, data) -> {
            // An assert inside the logger fails the test from within the module's own call if any
            // other type is reported.
            assertEquals("networkerror", type);
            sent.add(data);
        };
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        ApmNetworkErrorModule module = new ApmNetworkErrorModule();
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        NetworkErrorDataManager manager = NetworkErrorDataManager.getInstance();

        manager.reportError("api.app.example", "play", false, "timeout", "http", 0);
        manager.reportError("api.app.example", "play", false, "timeout", "http", 0);
        manager.reportError("127.0.0.1", "play", false, "timeout", "http", 0);
        manager.reportError("api.app.example", "play", false, "", "http", 0);
        idleUploadThread();
        // past the 60 s window, the next event flushes the batch to the file cache
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        manager.reportError("api.app.example", "play", true, null, "http", 0);
        idleUploadThread();
        // After the flush the batch is on disk and nothing has reached the logger yet.
        assertTrue(cachedBytes() > 0);
        assertEquals(0, sent.size());

        // a new start sends what the last run left in the cache
        module.release(RuntimeEnvironment.getApplication());
        // Starting the module again sends the cached batch as one report, already done by the time
        // init returns, since the count is checked right after.
        module.init(RuntimeEnvironment.getApplication(), config, false, logger);
        assertEquals(1, sent.size());
        // The sent data is parsed back with Gson into NetDataModel so its fields can be checked.
        NetDataModel data = new Gson().fromJson(sent.get(0).serialize(), NetDataModel.class);
        assertEquals(1, data.net_error_data.size());
        NetworkErrorModel model = data.net_error_data.get(0);
        assertEquals("api.app.example", model.domain);
        // errorNum 2 and successNum 1 come from the two timeouts and the single success for
        // api.app.example.
        assertEquals(2, model.errorNum);
        assertEquals(1, model.successNum);
        assertEquals(1, model.errorTypes.size());
        assertEquals(2, model.errorTypes.get(0).num);
        module.release(RuntimeEnvironment.getApplication());
    }
}
