/*
 * Runs the update download service against a local HTTP server. A published APK is fetched into
 * the private "ting/update" directory and checked against an expected MD5, then either handed to
 * the package installer through a FileProvider content URI or deleted. setUp registers the
 * provider and an installer activity with the shadow package manager so the install intent
 * resolves. download starts the service and polls until notification 0 has the APK name as its
 * title, and that notification is treated as the result. The resume test first seeds a partial
 * temp file and saved offsets.
 */
package com.ximalaya.android.sleeping.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ximalaya.android.sleep.R;
import com.ximalaya.ting.android.openplatform.util.Md5Util;
import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.UpdateEndpoints;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {
    /**
     * The success test checks the install URI's authority against this value, so it must match the
     * provider declared in setUp.
     */
    private static final String AUTHORITY = "com.ximalaya.android.sleep.fileprovider";
    private Application context;
    private BackendServer server;
    private File dir;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server is started and given the update routes before any test publishes a file to
        // it.
        server = BackendServer.start();
        UpdateEndpoints.register(server);
        // The service writes the partial "<name>.temp" and the finished "<name>.apk" here. Both
        // tests check these paths.
        dir = new File(FileUtilBase.getPrivateRootDir(context), "ting/update");
        // Robolectric's manifest reading leaves out the provider's meta-data: declare it as installed.
        if (context.getPackageManager().resolveContentProvider(AUTHORITY, PackageManager.GET_META_DATA) == null) {
            ProviderInfo provider = new ProviderInfo();
            provider.authority = AUTHORITY;
            provider.name = "androidx.core.content.FileProvider";
            provider.packageName = context.getPackageName();
            provider.applicationInfo = context.getApplicationInfo();
            provider.metaData = new Bundle();
            // This meta-data points FileProvider at the app's path configuration. Without it,
            // FileProvider cannot map files under dir to a content URI.
            provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.app_file_paths);
            shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        }
        // The system's package installer, which takes the APK the service hands on.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        // The activity plus the filter below make an ACTION_VIEW intent with a content URI and the
        // APK MIME type resolve, so getNextStartedActivity can see the install launch.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("application/vnd.android.package-archive");
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    /**
     * Each byte is (i * 31 + seed) truncated to a byte, so different seeds give different contents
     * and different MD5s. For example, seed 2 gives 2, 33, 64 and so on.
     */
    private static byte[] apk(int size, int seed) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 31 + seed);
        }
        return data;
    }

    /** Starts the service as SleepChannelPlugin's "downloadAndInstall" does and waits for its result. */
    private UpdateService download(String apkName, String url, int size, String md5) throws Exception {
        Intent intent = new Intent(context, UpdateService.class).putExtra("apkName", apkName)
                .putExtra("downloadUrl", url).putExtra("size", size).putExtra("md5", md5);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1. The download
        // finishes later, which is why the loop below waits for its notification.
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 times, 50 ms apart, about five seconds in all. Each pass idles the main
        // looper so posted notification updates run, and the loop stops once notification 0's
        // title equals apkName.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Notification last = shadowOf(manager).getNotification(0);
            // The title extra is taken as present; a notification with no title would throw here
            // instead of being polled past.
            if (last != null && last.extras.getCharSequence(Notification.EXTRA_TITLE).toString().equals(apkName)) {
                return service;
            }
            Thread.sleep(50);
        }
        // Reached when no notification titled with the APK name appeared within the polling
        // window.
        throw new AssertionError("no result notification");
    }

    private static String text(Notification n) {
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aWrongMd5DeletesTheFileAndReportsFailure() throws Exception {
        // A 5000-byte payload with a checksum that does not match it, so the download completes
        // but verification fails.
        byte[] data = apk(5000, 2);
        String url = UpdateEndpoints.publish(server, "sleep_2.apk", data);
        download("sleep_2", url, data.length, "0123456789abcdef0123456789abcdef");

        // On failure, both the finished file and the temp file are gone, and no installer activity
        // was started.
        assertFalse(new File(dir, "sleep_2.apk").exists());
        assertFalse(new File(dir, "sleep_2.temp").exists());
        assertNull(shadowOf(context).getNextStartedActivity());
        // Notification 0 must carry the failure text the service shows.
        assertEquals("下载失败", text(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0)));
    }

    /** One success test: FileProvider keeps its paths per process, and each test has its own files dir. */
    @Test
    public void resumesFromTheSavedOffsetChecksTheMd5AndStartsTheInstaller() throws Exception {
        // 12000 bytes in all, of which the first 4000 are already on disk, so 8000 are left to
        // fetch.
        byte[] data = apk(12000, 3);
        String url = UpdateEndpoints.publish(server, "sleep_3.apk", data);
        // A previous run saved 4000 bytes of the temp file and its offsets.
        assertTrue(dir.mkdirs() || dir.isDirectory());
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sleep_3.temp"))) {
            out.write(Arrays.copyOf(data, 4000));
        }
        // The offsets are keyed by the URL plus a suffix, so the service finds them only for this
        // exact download URL.
        SharedPreferencesUtil.getInstance(context).saveLong(url + "fileSize", data.length);
        SharedPreferencesUtil.getInstance(context).saveLong(url + "startPosition", 4000);

        download("sleep_3", url, data.length, Md5Util.md5(data));

        List<BackendServer.Request> asked = server.received("/update/sleep_3.apk");
        // Resuming from startPosition 4000 up to fileSize - 1 gives bytes=4000-11999. Only the
        // last request to the path is checked.
        assertEquals("bytes=4000-11999", asked.get(asked.size() - 1).header("Range"));
        // The finished file must equal the whole payload, which means the 4000 seeded bytes and
        // the 8000 fetched bytes were joined in order.
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(dir, "sleep_3.apk").toPath()));
        assertFalse(new File(dir, "sleep_3.temp").exists());
        // The installer launch is a VIEW of the APK MIME type through the FileProvider authority.
        Intent install = shadowOf(context).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(AUTHORITY, install.getData().getAuthority());
        Notification done = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("下载成功，点击安装", text(done));
        // Tapping the success notification opens the same content URI that was sent to the
        // installer.
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
    }
}
