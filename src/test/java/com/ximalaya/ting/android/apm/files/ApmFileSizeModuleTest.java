/*
 * Checks that the file-size module walks the app's files once the app goes to the background, and
 * that it logs one upload with the total size and each file's path and size. startModule has to
 * run before toBackground, because the module must already be set up when the lifecycle change
 * happens. A second start and background trip in the same test then shows that the scan is not
 * repeated.
 */
package com.ximalaya.ting.android.apm.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.ximalaya.ting.android.apm.RecordingLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class ApmFileSizeModuleTest {

    /**
     * Each call makes a new module and a new logger, so the second start in the test sees only its
     * own records.
     */
    private static RecordingLogger startModule() {
        RecordingLogger logger = new RecordingLogger();
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        new ApmFileSizeModule().init(RuntimeEnvironment.getApplication(), config, false, logger);
        return logger;
    }

    private static void toBackground() {
        // Drives one Activity all the way to stopped, so no screen is left started.
        Robolectric.buildActivity(Activity.class).create().start().resume().pause().stop();
    }

    @Test
    public void goingToBackgroundScansTheAppFilesOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File big = new File(app.getFilesDir(), "cache_dir/big.bin");
        big.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
            // 3 << 20 is 3,145,728 bytes, and setLength reaches that size without writing any
            // data.
            f.setLength(3 << 20);
        }
        RecordingLogger logger = startModule();
        toBackground();

        assertTrue(logger.await(5000));
        assertEquals("filesize/apm/filesize", logger.keys.get(0));
        JSONObject upload = new JSONObject(logger.records.get(0).serialize());
        // The check is at least, not equal, because other files under the app's directories add to
        // the total.
        assertTrue(upload.getLong("totalSize") >= 3 << 20);
        JSONArray files = upload.getJSONArray("fileList");
        boolean listed = false;
        for (int i = 0; i < files.length(); i++) {
            JSONObject entry = files.getJSONObject(i);
            // Only the end of the path is matched because the absolute prefix varies, and |= keeps
            // a match found in any entry.
            listed |= entry.getString("filePath").endsWith("files/cache_dir/big.bin") && entry.getLong("fileSize") == 3 << 20;
        }
        assertTrue(upload.toString(), listed);

        // a new process within three days does not scan again
        logger = startModule();
        toBackground();
        // With this short timeout, a false result means no record arrived for the second process.
        assertFalse(logger.await(500));
    }
}
