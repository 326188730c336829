/*
 * Robolectric tests of offline components, each run against a local BackendServer with
 * ComponentEndpoints registered. The publish helpers pack a zip holding config.json and
 * index.html, post it to the server and return its metadata list. useRemoteMetadata swaps the
 * ComponentManager's remoteCache for a repository that fetches that metadata over HTTP, and
 * waitFor keeps draining the main looper until a condition holds. The tests follow a component URL
 * through download with retries, install and loading from a file URL. They also cover a page that
 * needs login, a package whose md5 does not match, and activation of preset components through
 * ActivateTask.
 */
package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.ComponentRepository;
import com.ximalaya.ting.android.hybridview.cache.task.ActivateTask;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.PresetComponent;
import com.ximalaya.ting.android.hybridview.parse.ComponentParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.BackendServer;
import backend.ComponentEndpoints;

/** Offline components: metadata recorded in the DB, downloaded from the stand-in, installed, opened. */
@RunWith(RobolectricTestRunner.class)
public class HybridComponentTest {
    private HybridTestSupport page;
    /**
     * Kept to count requests to the zip endpoint, which shows how many download attempts were
     * made.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        HybridTestSupport.start();
        page = new HybridTestSupport();
        server = BackendServer.start();
        ComponentEndpoints.register(server);
    }

    @Test
    public void componentDownloadsWithRetriesInstallsAndOpensInHybridView() throws Exception {
        publish("demo", "1.0.0", "<p>demo</p>");
        useRemoteMetadata();
        // A baseline, so only this test's downloads are counted.
        int before = server.received(ComponentEndpoints.ZIP).size();
        // Two failures then a success: the 3 asserted below is two failed attempts plus the one
        // that installs.
        ComponentEndpoints.failNextDownloads(2);

        page.view.loadUrl("iting://component.xm?compId=demo&compPage=index");
        waitFor(() -> page.web.getUrl() != null && page.web.getUrl().startsWith("file://"));

        assertEquals(3, server.received(ComponentEndpoints.ZIP).size() - before);
        String url = page.web.getUrl();
        assertTrue(url, url.contains("/demo/1.0.0/index.html?compId=demo&compPage=index"));
        File file = new File(url.substring("file://".length(), url.indexOf('?')));
        assertEquals("<p>demo</p>", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertTrue(ComponentManager.SingletonHolder.getInstance().getDbComponent("demo").hasConfig());
    }

    @Test
    public void pageNeedingLoginOpensForALoggedInUser() throws Exception {
        HybridEnvironment.setDelegate(() -> true); // the host's login check, as OpenPlatform gives it
        // The extra field lands inside the index page's entry in config.json, marking that page as
        // needing login.
        publish("member", "1.0.0", "<p>member</p>", ",\"login\":true");
        useRemoteMetadata();

        page.view.loadUrl("iting://component.xm?compId=member&compPage=index");
        waitFor(() -> page.web.getUrl() != null && page.web.getUrl().startsWith("file://"));
        assertTrue(page.web.getUrl(), page.web.getUrl().contains("/member/1.0.0/index.html?compId=member"));
    }

    @Test
    public void packageNotMatchingItsMd5IsNotInstalled() throws Exception {
        publish("bad", "1.0.0", "<p>one</p>");
        // Published twice under the same id and version; the entry from the second list becomes
        // the record, and its md5 is then replaced.
        final Component recorded = ComponentParser.parseComponents(publish("bad", "1.0.0", "<p>changed</p>")).get(0);
        recorded.md5 = "0123456789abcdef0123456789abcdef"; // a record whose md5 the served bytes do not match
        // The remote store answers this altered record for id bad and null for any other id.
        ComponentManager.SingletonHolder.getInstance().remoteCache = new ComponentRepository() {
            @Override
            public Component getComponent(String id) {
                return id.equals(recorded.id) ? recorded : null;
            }
        };
        int before = server.received(ComponentEndpoints.ZIP).size();

        page.view.loadUrl("iting://component.xm?compId=bad&compPage=index");
        // Three requests reach the zip endpoint, the same count as the retried download above,
        // before the checks run.
        waitFor(() -> server.received(ComponentEndpoints.ZIP).size() - before == 3);
        // Twenty more rounds, about 200 ms, let any late install or load run before the checks.
        for (int i = 0; i < 20; i++) {
            idle();
        }

        assertNull(ComponentManager.SingletonHolder.getInstance().getDbComponent("bad"));
        assertNull(page.web.getUrl() == null || !page.web.getUrl().startsWith("file://") ? null : page.web.getUrl());
    }

    @Test
    public void activationInstallsThePresetsOfTheStore() throws Exception {
        // A preset for version 2.0.0, built from a metadata object whose files name one part,
        // pre.part0, and a config.json string with one index page.
        final PresetComponent preset = new PresetComponent(new JSONObject()
                .put("id", "pre").put("url", "").put("version", "2.0.0").put("files", "pre.part0"),
                "{\"id\":\"pre\",\"version\":\"2.0.0\",\"pages\":[{\"name\":\"index\",\"file\":\"index.html\"}]}");
        ComponentRepository presets = new ComponentRepository() {
            @Override
            public Component getComponent(String id) {
                return id.equals(preset.id) ? preset : null;
            }

            @Override
            public List<Component> getAllComponents() {
                return Collections.<Component>singletonList(preset);
            }
        };
        ComponentManager manager = ComponentManager.SingletonHolder.getInstance();
        final List<String> told = new ArrayList<>();
        // Runs activation over the preset store with the manager's own downloader and DB cache;
        // the callback appends each outcome to told.
        new ActivateTask(presets, manager.downloader, manager.dbCache, manager).execute(null, new ComponentManager.OnActivateCallback() {
            @Override
            public void onSuccess() {
                told.add("success");
            }

            @Override
            public void onError() {
                told.add("error");
            }
        });
        waitFor(() -> !told.isEmpty());

        // Exactly one callback, success, and the DB now records the preset's version 2.0.0.
        assertEquals(Collections.singletonList("success"), told);
        assertEquals("2.0.0", manager.getDbComponent("pre").version);
    }

    /** Packs a component (config.json and its page) and publishes it; answers the metadata list. */
    private String publish(String id, String version, String html) throws Exception {
        return publish(id, version, html, "");
    }

    /** As above; pageFields are more fields of the page's entry in config.json. */
    private String publish(String id, String version, String html, String pageFields) throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("config.json"));
            // config.json names the component, its version and one page, index, backed by
            // index.html; pageFields is inserted before that page's closing brace, so it must
            // start with a comma.
            out.write(("{\"id\":\"" + id + "\",\"version\":\"" + version
                    + "\",\"pages\":[{\"name\":\"index\",\"file\":\"index.html\"" + pageFields + "}]}").getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("index.html"));
            out.write(html.getBytes(StandardCharsets.UTF_8));
        }
        // The zip is posted to the publish endpoint with id and version in the query; the response
        // body is the metadata list that ComponentParser can read.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ComponentEndpoints.PUBLISH
                + "?id=" + id + "&version=" + version).openConnection();
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(zip.toByteArray());
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The host's remote store: the metadata list the stand-in answers for an id. */
    private void useRemoteMetadata() {
        ComponentManager.SingletonHolder.getInstance().remoteCache = new ComponentRepository() {
            @Override
            public Component getComponent(String id) {
                try {
                    // Each lookup makes a fresh request for that id's metadata and returns the
                    // first entry; a null or empty list answers null.
                    HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ComponentEndpoints.META + "?ids=" + id).openConnection();
                    try (InputStream in = c.getInputStream()) {
                        List<Component> comps = ComponentParser.parseComponents(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                        return comps == null || comps.isEmpty() ? null : comps.get(0);
                    }
                } catch (Exception e) {
                    // Any failure, such as a connection error or an unparsable body, reads as no
                    // remote record.
                    return null;
                }
            }
        };
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // The short sleep gives background threads time to post their work to the main looper.
        Thread.sleep(10);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1000 rounds of about 10 ms, roughly 10 s; the final assert fails if the
        // condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
