/*
 * Runs the offline resource module against a local backend server. setUp registers the offline
 * endpoints, points the online host at the server and initializes the HTTP client. publish serves
 * a zipped bundle holding fileList.json plus one file, with that file's MD5. init runs
 * OfflineResourceAPI.init on a worker thread, and a refresh then sends the check request,
 * downloads the zip and installs it under off_res/<bundle name>. Tests wait with await on
 * resourceMap or on the events collected in reports, then query ResourceInterceptor.
 */
package com.ximalaya.android.resource.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.android.resource.offline.download.ResumableDownloader;
import com.ximalaya.android.resource.offline.intercept.ResourceInterceptor;
import com.ximalaya.android.resource.offline.manager.ResourceCleaner;
import com.ximalaya.android.resource.offline.model.ResourceStream;
import com.ximalaya.android.resource.offline.update.ResourceUpdateNotifier;
import com.ximalaya.android.resource.offline.utils.HostConfig;
import com.ximalaya.android.resource.offline.utils.Md5Utils;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.httpclient.HttpClient;
import com.ximalaya.ting.httpclient.HttpRequestClient;

import backend.BackendServer;
import backend.OfflineEndpoints;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The offline module as the app starts it (MainApplication.initOfflineResources, then
 * MainActivity.onResume's refresh), against the backend stand-in. The module's singletons live for
 * the whole run, so each test uses its own bundle.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineResourceTest {

    /**
     * A thread-safe list, since the module reports from its own threads while await iterates over
     * it.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    private BackendServer server;
    private Application app;

    /** Signs as the app's RequestParams (OfflineHeaders: SignUtils -> EncryptUtil mode 5) does. */
    private static final class Signer implements RequestParams {
        /**
         * The EncryptUtil mode used both to sign requests and to build the signature compared with
         * the server's reply.
         */
        final int mode;

        Signer(int mode) {
            this.mode = mode;
        }

        @Override
        public void fillParams(Map<String, String> params) {
            // Signs the map in place; the returned signature is not needed here.
            EncryptUtil.getInstance().signWithMode(params, mode);
        }

        @Override
        public String buildSignature(Map<String, String> params) {
            return EncryptUtil.getInstance().signWithMode(params, mode);
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        OfflineEndpoints.register(server);
        // Every online request of the module goes to this run's server.
        HostConfig.ONLINE.setHost(server.baseUrl());
        // The app's ConfigureCenter.init does this at start.
        HttpRequestClient.getInstance().init(HttpClient.getInstance(app));
        // Cleared before any refresh, as the purge test also does before its second one.
        ResourceUpdateNotifier.SingletonHolder.getInstance().lastUpdateTime = 0;
    }

    /** Runs init as MainApplication builds its config; waits for it (off the main thread it runs inline). */
    private void init(int signMode) throws Exception {
        OfflineResourceConfig.Builder builder = new OfflineResourceConfig.Builder(app, new Signer(signMode));
        // ONLINE is the config whose host setUp pointed at the test server.
        builder.networkMode = HostConfig.ONLINE;
        // Each event is recorded as "action attribute", e.g. a failed check starts with
        // "checkInfo" and contains the error text.
        builder.eventReporter = (type, action, attribute) -> reports.add(action + " " + attribute);
        // Runs on its own thread because init runs inline when called off the main thread; join
        // waits at most 20 s.
        Thread thread = new Thread(() -> OfflineResourceAPI.init(builder.build()));
        thread.start();
        thread.join(20000);
    }

    private static byte[] zip(String fileList, String path, byte[] content) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // fileList.json is written first, then the file at path, so one zip carries both the
            // manifest and its content.
            zip.putNextEntry(new ZipEntry("fileList.json"));
            zip.write(fileList.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry(path));
            zip.write(content);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per byte, giving 32 characters for an MD5 digest, as in the
        // fileList entry.
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** Publishes a bundle with one file at url; returns the file's content. */
    private byte[] publish(String bundleId, String url, int statusCode) throws Exception {
        // The content names the bundle, so each test's file differs.
        byte[] content = ("console.log('" + bundleId + "');").getBytes(StandardCharsets.UTF_8);
        // One entry with op 1, whose md5 the module later compares against the installed file, as
        // the tamper test shows.
        String fileList = "[{\"filePath\":\"js/app.js\",\"md5\":\"" + md5(content)
                + "\",\"mimeType\":\"application/javascript\",\"url\":\"" + url + "\",\"op\":1}]";
        // The bundle is named bundleId + "_name", which becomes its install directory; statusCode
        // 0 publishes it normally and 6 has the server discard it.
        OfflineEndpoints.publish(server, app.getPackageName(), bundleId, bundleId + "_name", "1.0.0",
                zip(fileList, "js/app.js", content), statusCode, 1);
        return content;
    }

    private static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for up to 20 s, then fails with the description given in what.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, so the loop ends there; with this buffer it never
            // returns 0.
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void startChecksDownloadsInstallsAndServesTheBundle() throws Exception {
        String url = server.baseUrl() + "/h5/start/app.js";
        byte[] content = publish("start", url, 0);
        // The number of checks so far, so get(checks) below is the first check sent after this
        // init.
        int checks = server.received(OfflineEndpoints.CHECK).size();

        init(5);
        BundleManager.InstanceHolder.getInstance().refresh();
        // Recording the URL in resourceMap is the last visible step of download and install, so
        // this wait covers the whole chain.
        await("the bundle's files to be recorded", () -> ResourceCleaner.Holder.getInstance().resourceMap.containsKey(url));

        BackendServer.Request check = server.received(OfflineEndpoints.CHECK).get(checks);
        assertEquals("POST", check.method);
        assertEquals(app.getPackageName(), check.param("packageName"));
        assertNotNull(check.param("signature"));
        // Installed under off_res/<bundle name>, here start_name.
        assertTrue(new File(app.getExternalCacheDir(), "off_res/start_name/fileList.json").exists());

        ResourceStream hit = ResourceInterceptor.intercept(url);
        assertNotNull(hit);
        assertEquals("application/javascript", hit.mimeType);
        assertEquals("UTF-8", hit.encoding);
        assertEquals(new String(content, StandardCharsets.UTF_8), new String(read(hit.stream), StandardCharsets.UTF_8));
        // Only files listed in the bundle are served; another path under the same prefix returns
        // null.
        assertNull(ResourceInterceptor.intercept(server.baseUrl() + "/h5/start/other.js"));
    }

    @Test
    public void replyThatDoesNotVerifyIsRejectedAndNothingIsDownloaded() throws Exception {
        String url = server.baseUrl() + "/h5/unsigned/app.js";
        publish("unsigned", url, 0);
        // Mode 0 signs with another key than the server's reply (mode 5).
        init(0);
        BundleManager.InstanceHolder.getInstance().refresh();
        // Done when a checkInfo event reports that the signature did not verify.
        await("the failed check to be reported", () -> {
            for (String r : reports) {
                if (r.startsWith("checkInfo") && r.contains("signature verify failed")) {
                    return true;
                }
            }
            return false;
        });
        assertFalse(ResourceCleaner.Holder.getInstance().resourceMap.containsKey(url));
        // A rejected reply leaves neither a recorded URL nor an install directory.
        assertFalse(new File(app.getExternalCacheDir(), "off_res/unsigned_name").exists());
    }

    @Test
    public void tamperedFileIsNotServedAndDiscardedBundleIsPurgedAtNextStart() throws Exception {
        String url = server.baseUrl() + "/h5/purge/app.js";
        publish("purge", url, 0);
        init(5);
        BundleManager.InstanceHolder.getInstance().refresh();
        await("the bundle's files to be recorded", () -> ResourceCleaner.Holder.getInstance().resourceMap.containsKey(url));

        File installed = new File(app.getExternalCacheDir(), "off_res/purge_name/js/app.js");
        // Overwrites the installed file, so its MD5 no longer matches the fileList entry.
        try (FileOutputStream out = new FileOutputStream(installed)) {
            out.write("tampered".getBytes(StandardCharsets.UTF_8));
        }
        assertNull(ResourceInterceptor.intercept(url));
        // A mismatched file is not served and is deleted from disk.
        assertFalse(installed.exists());

        // The server discards the bundle; the next check records it, the next start removes it.
        publish("purge", url, 6);
        // Reset so this second refresh sends a new check.
        ResourceUpdateNotifier.SingletonHolder.getInstance().lastUpdateTime = 0;
        BundleManager.InstanceHolder.getInstance().refresh();
        await("the discard to be recorded", () -> {
            for (String r : reports) {
                // The check records the discard, which shows up as a discardResult event with code
                // 1.
                if (r.startsWith("discardResult") && r.contains("\"code\":1")) {
                    return true;
                }
            }
            return false;
        });
        // A second init acts as the next start, which removes the discarded bundle and its
        // directory.
        init(5);
        assertNull(BundleManager.InstanceHolder.getInstance().getBundle("purge"));
        assertFalse(new File(app.getExternalCacheDir(), "off_res/purge_name").exists());
    }

    /** A server that ignores the Range of a resumed download answers 200 with the whole body, which replaces the saved bytes. */
    @Test
    public void wholeBodyAnswerToAResumedDownloadReplacesTheSavedBytes() throws Exception {
        byte[] body = "whole body".getBytes(StandardCharsets.UTF_8);
        // Answers every request under this path with the whole body and status 200, whatever Range
        // it is sent.
        server.handle("/offline-test/whole/", request -> BackendServer.Response.bytes(body));
        String url = server.baseUrl() + "/offline-test/whole/bundle.zip";
        init(5);
        // The partial download lives in off_tmp under the MD5 of the URL; 5 saved bytes make the
        // downloader resume from offset 5.
        File partial = new File(new File(app.getExternalCacheDir(), "off_tmp"), Md5Utils.md5(url.getBytes()));
        partial.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(partial)) {
            out.write("saved".getBytes(StandardCharsets.UTF_8));
        }

        File file = new ResumableDownloader().downloadFile(url, false);
        assertNotNull(file);
        // The file holds only the 10-byte body; the saved "saved" bytes are dropped, not
        // prepended.
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }
}
