/*
 * Robolectric end-to-end tests of the tracing API against a local server that serves encrypted
 * config files and collects uploads. TraceConfig.releaseHost is pointed at that server before each
 * test. initTracer builds options with device id, app key 168 and channel 7, then inits the
 * singleton, which fetches config and uploads event batches. The helpers poll while idling the
 * main looper: awaitUpload decrypts stored uploads until one contains the given text, and
 * awaitConfigPage waits for a page id in the static config map. Tests cover a manual page view,
 * config fetch, click and dialog tracing through the aspect, and drawing a top container.
 */
package com.ximalaya.ting.android.xmtrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.SpecialProperty;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.net.CryptoUtil;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.view.TopContainerView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import backend.TraceEndpoints;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class XmTraceApiTest {

    /** The upload key the tracer passes to CryptoUtil (a placeholder in the code). */
    private static final String UPLOAD_KEY = "TRACE_ENCRYPT_KEY_PLACEHOLDER";

    private Application app;
    private BackendServer server;

    /** What the host app hands the tracer (the app's own is MermaidTraceConfig). */
    static final class Env implements TraceEnvironment {
        @Override public String getAppKey() { return "bucket-1"; }
        @Override public OkHttpClient getHttpClient() { return null; }
        @Override public String getDeviceId() { return "imei-1"; }
        @Override public Map<String, String> getCommonParams() { return new HashMap<>(); }
        @Override public Map<String, String> getExtraParams() {
            Map<String, String> headers = new HashMap<>();
            headers.put("user-agent", "trace-test");
            return headers;
        }
        @Override public void recordEvent(String eventName, String pageName, String eventInfo) { }
        @Override public void recordUploadEvent(String eventName, String pageName, String eventInfo, UploadEvent uploadEvent) { }
        @Override public void recordEventWithProps(String eventName, String pageName, Map<String, Object> customProps) { }
        @Override public boolean isDebug() { return true; }
        @Override public boolean isEnabled() { return true; }
        @Override public int getVersionCode() { return 30; }
        @Override public long getSessionTime() { return 0; }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted before any tracer init, so network-state permission checks made during init and
        // upload pass.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        server = BackendServer.start();
        TraceEndpoints.register(server);
        // releaseHost is static; setting it before initTracer sends config fetches and uploads to
        // this server.
        TraceConfig.releaseHost = server.baseUrl();
    }

    private void initTracer() {
        TraceConfig.TraceOptions options = new TraceConfig.TraceOptions(app, new Env());
        // App key 168 is also the key publishConfig encrypts with, and it comes back as appId in
        // the upload's first line.
        options.setDeviceId("device-1").setAppKey("168").setEnable(true).setChannel("7");
        XmTraceApi.getInstance().init(app, new TraceConfig(options));
    }

    /** Publishes a config file to the stand-in, encrypted with the app key as the config tool does. */
    private void publishConfig(String version, String json) throws Exception {
        // Encrypted with the same key the tracer is given through setAppKey, so the tracer can
        // decrypt the file it fetches.
        byte[] file = CryptoUtil.encrypt(json, "168");
        // The config is PUT to FILE plus the version with cid=9; anything other than 201 fails the
        // test before the tracer starts.
        Request request = new Request.Builder().url(server.baseUrl() + TraceEndpoints.FILE + version + "?cid=9")
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(201, response.code());
        }
    }

    /** Waits (running main-thread work) until an upload holding the text arrives; returns it decrypted. */
    private String awaitUpload(String text) throws Exception {
        // Up to 200 rounds of 50 ms, about ten seconds. All uploads are rescanned each round
        // because the list can grow between rounds.
        for (int i = 0; i < 200; i++) {
            for (byte[] body : TraceEndpoints.uploads()) {
                // Every body is decrypted, unrelated batches included, and the first whose plain
                // text contains the search text is returned.
                String plain = new String(CryptoUtil.decrypt(body, UPLOAD_KEY), StandardCharsets.UTF_8);
                if (plain.contains(text)) {
                    return plain;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no upload with " + text);
    }

    private void awaitConfigPage(String pageId) throws Exception {
        // Same ten-second bound; the assertion after the loop turns a timeout into a message
        // naming the page id.
        for (int i = 0; i < 200 && !ConfigDataModel.pageConfigModels.containsKey(pageId); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("config with " + pageId + " not loaded", ConfigDataModel.pageConfigModels.containsKey(pageId));
    }

    @Test
    public void manualEventIsQueuedAndUploadedEncryptedToCollector() throws Exception {
        initTracer();
        Map<String, String> props = new HashMap<>();
        props.put("albumId", "42");
        // as TraceUtil.sendEvent does for the "xm" channel's reportAnalytics "pageView"
        XmTraceApi.EventBuilder builder = new XmTraceApi.EventBuilder();
        // 3001 becomes metaId and "sleepHome" becomes currPage in the event line, as the
        // assertions below check.
        builder.setPageView(3001, "sleepHome", props);
        builder.send();

        String upload = awaitUpload("\"albumId\":\"42\"");
        // The decrypted upload holds a first line of app and device fields and then the event
        // lines. Exactly two lines means this batch carried only this event.
        String[] lines = upload.split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].contains("\"appId\":\"168\""));
        assertTrue(lines[0], lines[0].contains("\"imei\":\"imei-1\""));
        assertTrue(lines[1], lines[1].contains("\"serviceId\":\"pageview\""));
        assertTrue(lines[1], lines[1].contains("\"metaId\":3001"));
        assertTrue(lines[1], lines[1].contains("\"currPage\":\"sleepHome\""));
    }

    @Test
    public void configIsFetchedByVersionAndKept() throws Exception {
        // Published before init, so the tracer's first config fetch already finds this version.
        publishConfig("cfg-fetch", "{\"pages\":[{\"pageId\":\"page.Fetched\",\"pageName\":\"fetched\"}]}");
        initTracer();

        awaitConfigPage("page.Fetched");
        assertEquals("fetched", ConfigDataModel.pageConfigModels.get("page.Fetched").pageName);
        // The version reaches prefs separately from the page map, so it gets its own wait: up to
        // 100 rounds of 50 ms with no looper idling.
        for (int i = 0; i < 100 && TraceConfig.getPrefs(app).getString("configVersion", null) == null; i++) {
            Thread.sleep(50);
        }
        assertTrue(TraceConfig.getPrefs(app).getString("configVersion", "").contains("cfg-fetch"));
    }

    @Test
    public void clickAndDialogShowAreTracedByConfig() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.trace_debug_menu_dialog);
        ViewGroup root = activity.findViewById(android.R.id.content);
        View page = root.getChildAt(0);
        PluginAgent.setBuryPageAndLayoutTag(activity, activity, page, R.layout.trace_debug_menu_dialog);
        View close = activity.findViewById(R.id.trace_tv_close_dialog);
        // The view id is computed the way the tracer computes it at click time, so the config's
        // trackEvents entry matches the close view.
        String viewId = ViewTraceUtils.createViewId(close, ViewTraceUtils.getViewResourceName(close), new SpecialProperty()).id;
        // The page is keyed by the activity's canonical class name, the same id awaitConfigPage
        // waits for.
        String pageId = activity.getClass().getCanonicalName();

        // The config ties the close view to event closeClick with metaId 4711, and dialogs whose
        // path is "Dialog" to dialogShown with metaId 4712.
        publishConfig("cfg-click", "{\"pages\":[{\"pageId\":\"" + pageId + "\",\"pageName\":\"settings\","
                + "\"trackEvents\":[{\"viewId\":\"" + viewId + "\",\"name\":\"closeClick\",\"metaId\":4711,\"dataId\":1}]}],"
                + "\"dialogs\":[{\"path\":\"Dialog\",\"dialogExposure\":{\"name\":\"dialogShown\",\"metaId\":4712,\"dataId\":2}}]}");
        initTracer();
        awaitConfigPage(pageId);

        ClickEventCollector.getInstance().getStats();
        // the join point a screen's woven onClick builds (as ServiceAgreementSpan does)
        Factory factory = new Factory("XmTraceApiTest.java", XmTraceApiTest.class);
        // An execution join point for View.OnClickListener.onClick(View). makeJP then binds this
        // test as this and target and the close view as the single argument, which is the view the
        // advice traces.
        JoinPoint.StaticPart clickPart = factory.makeSJP(JoinPoint.METHOD_EXECUTION,
                factory.makeMethodSig("1", "onClick", "android.view.View$OnClickListener", "android.view.View", "v", "", "void"), 51);
        PluginAgent.aspectOf().onClick(Factory.makeJP(clickPart, this, this, close));

        String upload = awaitUpload("closeClick");
        assertTrue(upload, upload.contains("\"metaId\":4711"));
        // The collector returns counts as strings; after one click the count is "1".
        assertEquals("1", ClickEventCollector.getInstance().getStats().get("click_5m"));

        Dialog dialog = new Dialog(activity);
        dialog.show();
        JoinPoint.StaticPart showPart = factory.makeSJP(JoinPoint.METHOD_CALL,
                factory.makeMethodSig("1", "show", "android.app.Dialog", "", "", "", "void"), 60);
        // A call join point for Dialog.show with the shown dialog as its target, passed to the
        // after-show advice.
        PluginAgent.aspectOf().afterDialogShow(Factory.makeJP(showPart, this, dialog));
        // Advancing the clock 600 ms runs any delayed exposure work posted to the main looper
        // before the upload is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertNotNull(awaitUpload("dialogShown"));
    }

    @Test
    public void topContainerViewIsBuiltAndDrawnOnItsContext() {
        // One child is drawn onto a 10x10 bitmap, so the test fails if drawing throws; it also
        // checks the view keeps the application it was built with.
        TopContainerView top = new TopContainerView(app) { };
        top.addView(new View(app));
        top.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
        assertSame(app, top.getContext());
    }
}
