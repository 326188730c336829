/*
 * Runs the app end to end inside Robolectric as a JUnit test. Exactly one of the two test methods
 * runs, chosen by -Dconsent, and in both the Device application subclass prepares device state
 * before the app's own onCreate. run() then launches the entry activity, works through the consent
 * dialog, starts MainActivity, attaches a Printer to the Flutter engine and replays each calls
 * line in order. Every wait goes through idle(), which also drains started services and, once
 * launching is set, started activities, so screens and services advance in the same loop as
 * main-looper tasks. Static maps keep services, binders, web views and event values for the whole
 * run, and one counter numbers all shots.
 */
package com.ximalaya.android.sleeping;

import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.android.resource.offline.utils.HostConfig;
import com.ximalaya.ting.android.apm.config.ApmUrls;
import com.ximalaya.ting.android.configurecenter.ConfigUrls;
import com.ximalaya.ting.android.loginservice.LoginUrlConstants;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.android.tool.risk.RiskVerifyConfig;
import com.ximalaya.ting.android.upload.common.UrlProvider;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUploadPolicy;
import com.ximalaya.ting.android.xmpushservice.internal.XmPushUrlConstants;
import com.ximalaya.ting.android.xmriskdatacollector.util.RequestUtils;
import com.ximalaya.ting.android.xmtrace.TraceConfig;

import io.flutter.plugin.common.DartListener;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterNativeView;
import io.flutter.view.FlutterView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import backend.ApmEndpoints;
import backend.BackendServer;
import backend.LoginEndpoints;

/**
 * The start command: the Android host's part of a run (Robolectric is the host here). It starts the
 * backend stand-in, lets Robolectric create the manifest's application, launches the launcher
 * activity as the home screen does, clicks the consent dialog's buttons named in -Dconsent, starts
 * the main screen the app asked for (each screen resumed gets window focus, and from then on each
 * activity the app or a stand-in starts is launched and written too), then plays the Dart side:
 * each line of the -Dcalls file is a JSON object {"channel", "method", "arguments"} sent over that
 * channel (${baseUrl} in a line
 * becomes the backend stand-in's address; "flutter/platform_views" "create" {id, viewType, params,
 * width, height} makes a platform view as the Dart side asks the engine to); each reply and every
 * message the app sends to Dart is printed. -Dshots names a folder for a PNG of each native screen.
 *
 * <pre>
 * mvn -q test -Dtest=StartCommand -Dconsent=agree -Dcalls=calls.jsonl -Dshots=shots
 * -Dconsent=disagree,back,agree | disagree,exit | agreed (consent saved by an earlier run)
 * -Dlink=idk://open/... opens that link instead of the launcher icon
 * -Daccount=NAME:PASSWORD an account the passport stand-in holds (a password login can use it)
 * -Dmicrophone=FILE.wav feeds the microphone in real time; with -DmicrophoneFast as fast as it is read
 * -Dgrant=READ_PHONE_STATE[,...] runtime permissions the user granted
 * -DtraceConfig=FILE a trace config (JSON) the trace config server holds
 * -Dtrack=ID:FILE a track the content server's catalogue holds, with FILE's bytes
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
    /**
     * The -Dconsent value that selects startAgreed over start and turns off clicking; consent then
     * comes from the saved preference instead of the dialog.
     */
    private static final String AGREED = "agreed";
    /**
     * Numbers each PNG in the order written across the whole run, so the files sort as taken, e.g.
     * 1-dialog.png then 2-main.png.
     */
    private static int shotCount;

    /** Points every server setting the app reads at the backend stand-in. */
    public static void pointAppAt(BackendServer server) throws Exception {
        String base = server.baseUrl();
        UrlConfig.hostOverride = base;
        ConfigUrls.onlineBaseUrl = base + "/";
        TraceConfig.releaseHost = base;
        HostConfig.ONLINE.setHost(base);
        ApmUrls.apmHost = base + "/";
        XmPushUrlConstants.serverHost = base;
        BaseUtil.hostOverride = base;
        RiskVerifyConfig.Builder.checkVerifyUrlOverride = base + "/captcha-web/check/slide/get";
        UrlProvider.hostOverride = base;
        LogUploadPolicy.baseUrl = base;
        DnsCache.hostOverride = base.substring(base.indexOf("://") + 3);
        LoginUrlConstants.passportBaseUrl = base + "/";
        ServerTime.timeUrl = base + backend.MonitorEndpoints.SERVER_TIME;
        // Replaced by a one-element array, so IP lookups only go to the backend's /ip-lookup path.
        RequestUtils.IP_PLATFORMS = new String[] {base + "/ip-lookup"};
        // The APM frame monitor posts a callback on every frame, and Robolectric's paused main
        // looper never runs dry under it: the host's config serves it switched off (app id 168).
        ApmEndpoints.config(168).getJSONObject("fps").put("isEnable", false);
    }

    /**
     * -Dbundle=DIR: the offline-resource server publishes DIR as bundle "DIR's name" (version
     * 1.0.0) for the app, each file listed for the URL PREFIX/PATH (-DbundleUrl=PREFIX, by default
     * ${baseUrl}/h5/NAME; the app serves offline files for its internal domains only).
     */
    static void publishBundle(String packageName) throws Exception {
        // Without -Dbundle nothing is published and the backend holds no offline bundle.
        String dir = System.getProperty("bundle");
        if (dir == null) {
            return;
        }
        File root = new File(dir);
        String name = root.getName();
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        JSONArray fileList = new JSONArray();
        // The zip is built in memory: each file goes in under its path relative to DIR, and
        // fileList.json is written last, once every file has been listed.
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            for (File file : Files.walk(root.toPath()).map(java.nio.file.Path::toFile).filter(File::isFile).toArray(File[]::new)) {
                String path = root.toPath().relativize(file.toPath()).toString();
                byte[] content = Files.readAllBytes(file.toPath());
                StringBuilder md5 = new StringBuilder();
                // MD5 of the file's bytes as lowercase hex, two digits per byte, so the 16-byte
                // digest becomes 32 characters.
                for (byte b : java.security.MessageDigest.getInstance("MD5").digest(content)) {
                    md5.append(String.format("%02x", b));
                }
                // Every file gets op 1, and its URL is the prefix plus the relative path, e.g.
                // with the default prefix, css/a.css in a folder named app is listed at
                // baseUrl/h5/app/css/a.css.
                fileList.put(new JSONObject().put("filePath", path).put("md5", md5).put("op", 1)
                        .put("mimeType", java.net.URLConnection.guessContentTypeFromName(path))
                        .put("url", System.getProperty("bundleUrl", BackendServer.start().baseUrl() + "/h5/" + name) + "/" + path));
                out.putNextEntry(new java.util.zip.ZipEntry(path));
                out.write(content);
            }
            out.putNextEntry(new java.util.zip.ZipEntry("fileList.json"));
            out.write(fileList.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The zip bytes are only complete here, after the try block has closed the ZipOutputStream
        // and written its central directory.
        backend.OfflineEndpoints.publish(BackendServer.start(), packageName, name, name, "1.0.0", zip.toByteArray(), 0, 1);
        System.out.println("bundle published: " + name + " " + fileList.length() + " files");
    }

    /**
     * -DtraceConfig=FILE: the trace config server holds FILE (the config's JSON) as its latest
     * version, named after the file and encrypted with the app's trace key as the config tool does.
     */
    static void publishTraceConfig() throws Exception {
        String file = System.getProperty("traceConfig");
        if (file != null) {
            // The file is read as UTF-8 text and encrypted by the trace library's CryptoUtil with
            // the key argument as it stands, before upload.
            byte[] config = com.ximalaya.ting.android.xmtrace.net.CryptoUtil.encrypt(new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8), "168");
            // Uploaded with a PUT to the trace file endpoint plus the file's name; the response is
            // closed without being read.
            new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(BackendServer.start().baseUrl() + backend.TraceEndpoints.FILE
                    + new File(file).getName() + "?cid=1").put(okhttp3.RequestBody.create(null, config)).build()).execute().close();
        }
    }

    /** The device the app is installed on: the OS and the installer do their part before the app's onCreate. */
    public static class Device extends MainApplication {
        @Override
        protected void attachBaseContext(android.content.Context base) {
            // Before any of the app's code runs: the clock at the wall time, the JVM's pid for the app's process.
            android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
            // Narrowed to int as android.os.Process uses it; device() later puts this same pid on
            // the foreground process entry.
            org.robolectric.shadows.ShadowProcess.setPid((int) ProcessHandle.current().pid());
            super.attachBaseContext(base);
        }

        @Override
        public void onCreate() {
            // device() runs before super.onCreate, so the app's onCreate already finds
            // permissions, storage, network and battery state in place; any failure aborts
            // application creation as an IllegalStateException.
            try {
                device(this);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    /** The app as an earlier run left it: consent given. */
    public static final class EarlierRun extends Device {
        @Override
        public void onCreate() {
            // Robolectric creates the application before the test method runs, so here the
            // backend, bundle and trace config are set up ahead of Device.onCreate; start() does
            // the same work in its body, after the application exists.
            try {
                pointAppAt(BackendServer.start());
                publishBundle(getPackageName());
                publishTraceConfig();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            // Saved before super.onCreate, so the app's own onCreate already reads consent as
            // given.
            SharedPreferencesUtil.getInstance(this).saveBoolean("privacy_permitted", true);
            super.onCreate();
        }
    }

    @Test
    @Config(application = Device.class)
    public void start() throws Exception {
        // The two tests split on -Dconsent: one runs and the other is skipped by its assumption,
        // never failed.
        assumeTrue(!AGREED.equals(System.getProperty("consent")));
        pointAppAt(BackendServer.start());
        publishBundle(RuntimeEnvironment.getApplication().getPackageName());
        publishTraceConfig();
        run();
    }

    @Test
    @Config(application = EarlierRun.class)
    public void startAgreed() throws Exception {
        assumeTrue(AGREED.equals(System.getProperty("consent")));
        run();
    }

    /**
     * The device's part: an ANDROID_ID, its storage (the machine's disk space; Robolectric's own
     * answer is a full disk), the manifest's normal permissions (the platform's level "normal")
     * granted as an installer does and the runtime ones the user granted (-Dgrant), external
     * storage mounted, the app's process in the foreground while its screen shows, and a
     * microphone fed from -Dmicrophone (a 16-bit PCM WAV file).
     */
    static void device(Application app) throws Exception {
        // A fixed ANDROID_ID, so every run reports the same device id.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5e1f0c2a9d3b4e67");
        File disk = app.getFilesDir();
        int block = org.robolectric.shadows.ShadowStatFs.BLOCK_SIZE;
        // Disk sizes become block counts at Robolectric's block size, narrowed to int, e.g. 100
        // GiB free at 4096-byte blocks registers 26214400 free blocks.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", (int) (disk.getTotalSpace() / block), (int) (disk.getFreeSpace() / block), (int) (disk.getUsableSpace() / block));
        // Every MediaPlayer data source is sized by mediaInfo(), which reads durations from the
        // WAV headers of http URLs.
        ShadowMediaPlayer.setMediaInfoProvider(StartCommand::mediaInfo);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The process list holds only the app's own process, marked foreground, with the pid set
        // in attachBaseContext.
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setProcesses(java.util.Collections.singletonList(process));
        // Done before the app's onCreate, which runs after device(), so each declared service is
        // already bindable when the app first binds.
        makeServicesBindable(app);
        List<String> normal = java.util.Arrays.asList("INTERNET", "ACCESS_NETWORK_STATE", "ACCESS_WIFI_STATE", "BLUETOOTH",
                "FOREGROUND_SERVICE", "FOREGROUND_SERVICE_MICROPHONE", "WAKE_LOCK", "REQUEST_IGNORE_BATTERY_OPTIMIZATIONS");
        // Only permissions the manifest requests are considered, each matched by its last dotted
        // segment, e.g. android.permission.WAKE_LOCK matches WAKE_LOCK.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (normal.contains(permission.substring(permission.lastIndexOf('.') + 1))) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        // -Dgrant names are trimmed and prefixed, e.g. " CAMERA" grants android.permission.CAMERA;
        // the empty default splits into one blank entry, which is skipped.
        for (String permission : System.getProperty("grant", "").split(",")) {
            if (!permission.trim().isEmpty()) {
                shadowOf(app).grantPermissions("android.permission." + permission.trim());
            }
        }
        // Sticky, so registering for battery changes with a null receiver returns this state:
        // level 80 of scale 100, plugged into AC.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100).putExtra(android.os.BatteryManager.EXTRA_PLUGGED, android.os.BatteryManager.BATTERY_PLUGGED_AC));
        // Wi-Fi is reported as the connected, available network.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                android.net.ConnectivityManager.TYPE_WIFI, org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        if (System.getProperty("microphone") != null) {
            // The whole file is read up front, and feedMicrophone serves it from memory.
            feedMicrophone(Files.readAllBytes(new File(System.getProperty("microphone")).toPath()));
        }
    }

    /**
     * Runs once the application exists, in either test; every step that waits goes through idle(),
     * so main-looper tasks, started services and later started activities advance together.
     */
    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String account = System.getProperty("account");
        if (account != null) {
            // Split at the first colon, so the password may contain colons, e.g. NAME:pa:ss
            // registers NAME with password pa:ss; a value with no colon throws.
            LoginEndpoints.registerAccount(account.substring(0, account.indexOf(':')), account.substring(account.indexOf(':') + 1));
        }
        String track = System.getProperty("track");
        if (track != null) {
            // Split at the first colon: the part before is parsed as a long track id, and the rest
            // is a file path whose name and bytes are added to the catalogue.
            File file = new File(track.substring(track.indexOf(':') + 1));
            backend.OpenplatformEndpoints.addTrack(Long.parseLong(track.substring(0, track.indexOf(':'))), file.getName(), 0, "", Files.readAllBytes(file.toPath()));
        }
        String link = System.getProperty("link");
        Intent launch;
        if (link == null) {
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            // A link is opened as a browser would: ACTION_VIEW with CATEGORY_BROWSABLE, aimed at
            // whichever activity resolves it.
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            launch.setComponent(launch.resolveActivity(app.getPackageManager()));
        }
        // No launcher entry, or no activity matching the link, ends the run before anything
        // starts.
        if (launch == null || launch.getComponent() == null) {
            System.out.println("no activity to launch for " + (link == null ? "the launcher" : link));
            return;
        }
        System.out.println("launch: " + launch.getComponent().getClassName() + " " + launch.getDataString());
        // setup() takes the activity through create, start and resume, and focus is then given as
        // a shown window receives it.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup().windowFocusChanged(true);
        idle();

        String consent = System.getProperty("consent", "agree");
        // With agreed nothing is clicked; otherwise each comma-separated name is clicked in order
        // on the dialog on top, e.g. disagree,back,agree makes three clicks, and the loop stops at
        // the first missing dialog or button.
        for (String button : AGREED.equals(consent) ? new String[0] : consent.split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                System.out.println("no dialog to click " + button + " on");
                break;
            }
            shot(dialog.getWindow().getDecorView(), "dialog");
            // Button names are resource id names in the app's package; getIdentifier returns 0 for
            // an unknown name, which counts as no button.
            int id = app.getResources().getIdentifier(button.trim(), "id", app.getPackageName());
            View view = id == 0 ? null : dialog.findViewById(id);
            if (view == null) {
                System.out.println("the dialog has no button " + button);
                break;
            }
            System.out.println("click: " + button);
            view.performClick();
            idle();
        }
        // A dialog still showing after the clicks is shot again, so its final state is recorded.
        Dialog open = ShadowDialog.getLatestDialog();
        if (open != null && open.isShowing()) {
            shot(open.getWindow().getDecorView(), "dialog");
        }
        System.out.println("consent saved: " + ((MainApplication) app).isPrivacyPermitted());

        // launching is still false, so idle() has left started activities queued; everything
        // started before MainActivity is printed and dropped.
        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            System.out.println("started: " + next);
            next = shadowOf(app).getNextStartedActivity();
        }
        // Without a MainActivity start, e.g. after disagree,exit, the run ends here.
        if (next == null) {
            System.out.println("the main screen was not opened");
            return;
        }
        System.out.println("main screen: " + next.getDataString());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup().windowFocusChanged(true);
        FlutterView flutterView = main.get().getFlutterView();
        FlutterNativeView engine = flutterView.getFlutterNativeView();
        // Attached before the first frame, so every message the app sends to Dart from here on is
        // printed.
        engine.setDartListener(new Printer());
        flutterView.onFirstFrame();
        // 250 ms of main-looper time lets work posted by the first frame run before the screen is
        // shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        shot(main.get().getWindow().getDecorView(), "main");
        System.out.println("channels: " + engine.channelNames());
        // Set only now: had it been set earlier, idle() would have launched and taken
        // MainActivity's intent off the queue before the scan above found it.
        launching = true;

        String calls = System.getProperty("calls");
        if (calls != null) {
            for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                // Placeholders are replaced as plain text before parsing, so a value must fit the
                // JSON where it lands; ${event.KEY} takes the latest value Printer recorded for
                // KEY.
                line = line.replace("${baseUrl}", BackendServer.start().baseUrl());
                for (Map.Entry<String, Object> value : eventValues.entrySet()) {
                    line = line.replace("${event." + value.getKey() + "}", String.valueOf(value.getValue()));
                }
                JSONObject json = new JSONObject(line);
                // Keys are tested in this order, so a line with wait, tap or prompt never needs
                // channel or method; any other line must have both or parsing throws.
                if (json.has("wait")) {
                    // Waiting keeps the app running: idle() then a 20 ms sleep until the
                    // wall-clock span ends, e.g. wait 1000 makes roughly 50 rounds, fewer when
                    // idle() itself takes time.
                    for (long end = System.currentTimeMillis() + json.getLong("wait"); System.currentTimeMillis() < end; ) {
                        idle();
                        Thread.sleep(20);
                    }
                    System.out.println("waited " + json.getLong("wait") + " ms");
                } else if (json.has("tap")) {
                    tap(json.getString("tap"));
                } else if (json.has("prompt")) {
                    prompt(pages.get(json.getInt("view")), json.getJSONObject("prompt").toString());
                } else if ("flutter/platform_views".equals(json.getString("channel")) && "create".equals(json.getString("method"))) {
                    createView(main.get(), json.getJSONObject("arguments"));
                } else {
                    // Dialogs are compared by identity before and after the call, so only a dialog
                    // the call newly showed is shot.
                    Dialog before = ShadowDialog.getLatestDialog();
                    call(engine, json);
                    Dialog shown = ShadowDialog.getLatestDialog();
                    if (shown != null && shown != before && shown.isShowing()) {
                        shot(shown.getWindow().getDecorView(), "dialog");
                    }
                }
            }
        }
        // The main screen is paused, stopped and destroyed, and a final idle() runs what that
        // posts before the backend's requests are counted.
        main.pause().stop().destroy();
        idle();
        // Requests are counted per method and path in a sorted map, e.g. two GETs of /a print as
        // {GET /a=2}.
        Map<String, Integer> served = new java.util.TreeMap<>();
        for (BackendServer.Request request : BackendServer.start().received("/")) {
            served.merge(request.method + " " + request.path, 1, Integer::sum);
        }
        System.out.println("backend: " + served);
    }

    /**
     * The Dart side's platform_views "create" {id, viewType, params, width, height}: the registered
     * factory makes the view, which is laid over the Flutter view at the asked logical size and shot.
     */
    private void createView(MainActivity activity, JSONObject args) throws Exception {
        String viewType = args.getString("viewType");
        int id = args.getInt("id");
        View view;
        // A factory error for one view type is printed and the line is skipped; the run continues
        // with the next line.
        try {
            view = activity.getFlutterView().getPluginRegistry().getPlatformViewRegistry()
                    .createView(viewType, id, plain(args.opt("params"))).getView();
        } catch (RuntimeException e) {
            System.out.println("flutter/platform_views.create " + viewType + " -> error " + e);
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        // Sizes from Dart are logical pixels scaled by density, defaulting to 360 by 640, e.g.
        // width 360 at density 2.0 lays the view out 720 px wide.
        int width = (int) (args.optDouble("width", 360) * density);
        int height = (int) (args.optDouble("height", 640) * density);
        activity.addContentView(view, new android.widget.FrameLayout.LayoutParams(width, height));
        System.out.println("flutter/platform_views.create " + viewType + " -> " + id + " " + view.getClass().getName());
        // About one second of idle time (20 rounds of 50 ms) lets the view load before its page is
        // read.
        for (int i = 0; i < 20; i++) {
            idle();
            Thread.sleep(50);
        }
        String page = null;
        android.webkit.WebView web = findWebView(view);
        // Stored even when the view contains no web view; prompt lines look their view up here by
        // id.
        pages.put(id, web);
        String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
        if (url != null) {
            // The web engine's part: it asks the app's client for the page first, else fetches it.
            android.webkit.WebResourceResponse answer = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
            try {
                // Only a page the app's client answers, or one under the backend's base URL, is
                // read; any other URL gets an error paragraph in place of the page.
                if (answer == null && !url.startsWith(BackendServer.start().baseUrl())) {
                    throw new java.io.IOException("not fetched: only the backend stand-in is reachable");
                }
                page = new String(readAll(answer != null ? answer.getData() : new java.net.URL(url).openStream()), StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                page = "<p>" + e + "</p>";
            }
            // Tags are stripped and whitespace is collapsed so the page prints on one line.
            System.out.println("page: " + url + " " + (answer != null ? "answered by the app (" + answer.getMimeType() + ")" : "from the network")
                    + ": " + page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
        }
        // Shot at the asked size, with the page's text drawn over the view by shot().
        shot(view, "view-" + id, page, width, height);
    }

    /** The web view of each platform view made, by id. */
    private static final Map<Integer, android.webkit.WebView> pages = new HashMap<>();

    /**
     * {"view": ID, "prompt": MESSAGE}: the page in platform view ID calls prompt("callNative",
     * MESSAGE) as its JS SDK does; the script the app answers the page with is printed.
     */
    private static void prompt(android.webkit.WebView web, String message) throws Exception {
        // The JsPromptResult ignores what it is given; the app's answer is read from the script it
        // evaluates in the page instead.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "callNative", message, new android.webkit.JsPromptResult(r -> { }));
        String before = shadowOf(web).getLastEvaluatedJavascript();
        // The script evaluated before the prompt is the baseline: up to 200 rounds of 50 ms (about
        // 10 s) are idled until a different one appears.
        for (int i = 0; i < 200 && java.util.Objects.equals(before, shadowOf(web).getLastEvaluatedJavascript()); i++) {
            idle();
            Thread.sleep(50);
        }
        // When nothing new was evaluated in time, the earlier script, or null, is printed.
        System.out.println("prompt " + message + " -> " + shadowOf(web).getLastEvaluatedJavascript());
    }

    /**
     * Depth-first, children in index order; the first WebView found is returned.
     */
    private static android.webkit.WebView findWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.webkit.WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        try (java.io.InputStream stream = in) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Reads until read() reports end of stream; the try block closes the stream on every
            // path.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** {"tap": TEXT}: the user taps the item labelled TEXT in the dialog on top (a clickable view beside an unclickable label). */
    private static void tap(String text) {
        // Without a showing dialog nothing is searched, and the tap is reported as having no
        // target.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View label = dialog == null || !dialog.isShowing() ? null : labelled(dialog.getWindow().getDecorView(), text);
        View target = label;
        // When the label is not clickable, its parent's children are tried in index order and the
        // first clickable one is tapped, e.g. a row holding a text label and then a checkbox taps
        // the checkbox.
        for (int i = 0; label != null && !target.isClickable() && label.getParent() instanceof android.view.ViewGroup
                && i < ((android.view.ViewGroup) label.getParent()).getChildCount(); i++) {
            target = ((android.view.ViewGroup) label.getParent()).getChildAt(i);
        }
        if (target == null || !target.isClickable()) {
            System.out.println("nothing labelled " + text + " to tap");
            return;
        }
        System.out.println("tap: " + text);
        target.performClick();
        idle();
    }

    private static View labelled(View view, String text) {
        // Exact text match on any TextView, subclasses such as buttons included, searched
        // depth-first in child order.
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = labelled(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A reply that comes after the wait (e.g. after a tap) is printed when it comes. */
    private static void answer(List<String> reply, String call, String text) {
        // The first reply fills the slot call() prints; any reply after that, e.g. one arriving
        // after the wait gave up, is printed at once marked (later).
        if (reply.isEmpty()) {
            reply.add(text);
        } else {
            System.out.println(call + " (later) " + text);
        }
    }

    private static void call(FlutterNativeView engine, JSONObject line) throws Exception {
        final String channel = line.getString("channel");
        final String method = line.getString("method");
        final List<String> reply = new ArrayList<>();
        // Arguments are converted to the maps, lists and boxed values the standard codec would
        // deliver.
        engine.callFromDart(channel, method, plain(line.opt("arguments")), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer(reply, channel + "." + method, "-> " + show(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                answer(reply, channel + "." + method, "-> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                answer(reply, channel + "." + method, "-> not implemented");
            }
        });
        // Replies from worker threads reach the main looper: wait up to 10 s for one.
        for (int i = 0; i < 200 && reply.isEmpty(); i++) {
            idle();
            if (reply.isEmpty()) {
                Thread.sleep(50);
            }
        }
        // After 200 rounds of idle and 50 ms sleeps with no result, this placeholder takes the
        // slot, so a real reply that comes later prints as (later).
        if (reply.isEmpty()) {
            reply.add("-> no reply");
        }
        System.out.println(channel + "." + method + " " + reply.get(0));
    }

    /** JSON as the standard codec hands it over: maps, lists, Integer/Long/Double, String, null. */
    private static Object plain(Object json) {
        // Java null and JSONObject.NULL both become null; numbers and strings pass through as
        // org.json parsed them.
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).opt(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(plain(((JSONArray) json).opt(i)));
            }
            return list;
        }
        return json;
    }

    private static String show(Object value) {
        if (value instanceof byte[]) {
            return "<" + ((byte[]) value).length + " bytes>";
        }
        // Everything else is shown as JSON: wrap turns maps and collections into JSON types, and a
        // bare string is quoted, e.g. ok prints as "ok".
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /** The audio device learns a served file's duration from its WAV header, as a decoder would. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            // The URL is read from DataSource's private dataSource field by reflection; non-http
            // sources get no media info.
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String url = String.valueOf(field.get(source));
            if (!url.startsWith("http")) {
                return null;
            }
            // Reads the first 44 bytes, the size of a canonical WAV header, looping because read()
            // may return fewer than asked.
            byte[] head = new byte[44];
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                int n = 0;
                for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; ) {
                    n += r;
                }
            }
            ByteBuffer header = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            // Duration in ms is the data size at offset 40 times 1000 over the byte rate at offset
            // 28, e.g. 320000 bytes at 32000 bytes/s gives 10000 ms; the product is taken in long
            // so large files do not overflow int.
            return new ShadowMediaPlayer.MediaInfo((int) (header.getInt(40) * 1000L / header.getInt(28)), 0);
        } catch (Exception e) {
            System.out.println("media: " + e);
            return null;
        }
    }

    /** Runs what is due on the main thread; bounded, since APM's frame monitor posts a callback every frame. */
    private static void idle() {
        // At most 1000 tasks run one by one, with services and activities drained before each;
        // then 50 ms of looper time pass even if tasks remain.
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && !looper.isIdle(); i++) {
            runServices();
            runActivities();
            looper.runOneTask();
        }
        // Drained once more after the loop, since the last task may have started a service or
        // activity.
        runServices();
        runActivities();
        looper.idleFor(Duration.ofMillis(50));
    }

    /** Set once the main screen shows: from then on the OS launches each activity the app (or a stand-in) starts. */
    private static boolean launching;

    /** The OS's part: an activity started is created, resumed and given window focus, and its screen written. */
    private static void runActivities() {
        Application app = RuntimeEnvironment.getApplication();
        // Does nothing until launching is set; each started intent is then taken off the queue and
        // launched in order.
        for (Intent intent; launching && (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            android.content.pm.ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
            // An intent that no activity on the device resolves is printed and dropped.
            if (info == null) {
                System.out.println("started: " + intent + " (no activity on the device for it)");
                continue;
            }
            // An activity alias resolves to its target's class, which is the one instantiated.
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            try {
                android.app.Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(android.app.Activity.class), intent)
                        .setup().windowFocusChanged(true).get();
                System.out.println("activity: " + name);
                shot(activity.getWindow().getDecorView(), name.substring(name.lastIndexOf('.') + 1));
            } catch (Exception e) {
                System.out.println("activity " + name + " failed: " + e);
            }
        }
    }

    /**
     * One instance per service class name, shared by starting and binding, so each service is
     * created only once.
     */
    private static final Map<String, android.app.Service> services = new HashMap<>();
    /**
     * Start ids count across all services, e.g. the first start of any service gets 1 and the next
     * gets 2.
     */
    private static int startId;

    /**
     * One binder per service class, filled on the first transaction through it.
     */
    private static final Map<String, android.os.IBinder> binders = new HashMap<>();

    /** The system's part: a service the app started is created (once) and started. */
    private static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents without a component and those carrying BOUND are skipped; a started service
            // is created and started here, never stopped.
            if (intent.getComponent() == null || intent.getBooleanExtra(BOUND, false)) {
                continue;
            }
            try {
                service(intent).onStartCommand(intent, 0, ++startId);
                System.out.println("service started: " + intent.getComponent().getClassName());
            } catch (Exception e) {
                System.out.println("service " + intent.getComponent() + " failed: " + e);
            }
        }
    }

    /**
     * Extra that marks intents made by the binding path, so runServices never treats them as
     * starts.
     */
    private static final String BOUND = "StartCommand.bound";

    private static android.app.Service service(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        android.app.Service service = services.get(name);
        if (service == null) {
            // create() runs the service's onCreate once, with the intent of whichever start or
            // bind came first.
            service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().get();
            services.put(name, service);
        }
        return service;
    }

    /**
     * The system's part of binding: each service the manifest declares is bindable; the service is
     * created (BIND_AUTO_CREATE) and asked for its binder when the app first calls through it.
     */
    private static void makeServicesBindable(Application app) throws Exception {
        android.content.pm.ServiceInfo[] declared = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_SERVICES).services;
        // A manifest without services yields null, handled as an empty array.
        for (android.content.pm.ServiceInfo info : declared == null ? new android.content.pm.ServiceInfo[0] : declared) {
            final android.content.ComponentName component = new android.content.ComponentName(app.getPackageName(), info.name);
            // The Binder given to the app forwards every transaction, so the service is not
            // created until the first call through it.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, new android.os.Binder() {
                @Override
                protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                        throws android.os.RemoteException {
                    android.os.IBinder binder;
                    try {
                        binder = binders.get(component.getClassName());
                        if (binder == null) {
                            Intent bind = new Intent().setComponent(component).putExtra(BOUND, true);
                            // onBind receives an intent with the component and BOUND set, not the
                            // intent the app bound with.
                            binder = service(bind).onBind(bind);
                            binders.put(component.getClassName(), binder);
                        }
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    // A null binder from onBind makes every transaction return false.
                    return binder != null && binder.transact(code, data, reply, flags);
                }
            });
        }
    }

    /** Feeds the WAV file's samples to the microphone at about real time (none with -DmicrophoneFast), then ends the stream. */
    private static void feedMicrophone(byte[] wav) {
        final boolean fast = System.getProperty("microphoneFast") != null;
        // Samples start after a 44-byte header and are read as little-endian 16-bit values; the
        // rate is the header's sample-rate field at offset 24.
        final ByteBuffer samples = ByteBuffer.wrap(wav, 44, wav.length - 44).slice().order(ByteOrder.LITTLE_ENDIAN);
        final int rate = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).getInt(24);
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                int n = 0;
                // Taking samples under the buffer's lock means concurrent reads never hand out the
                // same sample; once fewer than 2 bytes remain, reads return 0, which ends the
                // stream.
                synchronized (samples) {
                    for (; n < size && samples.remaining() >= 2; n++) {
                        data[offset + n] = samples.getShort();
                    }
                }
                try {
                    // Sleeps as long as the samples last, e.g. 1600 samples at 16000 Hz is 100 ms,
                    // so reads keep about real time; with -DmicrophoneFast there is no sleep.
                    Thread.sleep(fast ? 0 : n * 1000L / rate);
                } catch (InterruptedException e) {
                    return 0;
                }
                return n;
            }
        });
    }

    /** Writes what the view shows (native graphics) as shots/N-name.png. */
    private static void shot(View root, String name) throws Exception {
        // Uses the view's current size; a view not yet laid out reports 0 and is measured by the
        // overload.
        shot(root, name, null, root.getWidth(), root.getHeight());
    }

    /** As above, at the given size; html, when given, is the page a web view shows: the engine draws its text. */
    private static void shot(View root, String name, String html, int width, int height) throws Exception {
        // Without -Dshots nothing is measured, drawn or written.
        String dir = System.getProperty("shots");
        if (dir == null) {
            return;
        }
        // A view with no size is measured at the screen's full width and at most its height, then
        // laid out at the size it asks for.
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            width = root.getMeasuredWidth();
            height = root.getMeasuredHeight();
            root.layout(0, 0, width, height);
        }
        // At least 1x1, because a bitmap cannot be created with a zero dimension.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (html != null) {
            // A page shot gets a white ground, as a page would show, before the view draws over
            // it.
            canvas.drawColor(android.graphics.Color.WHITE);
        }
        root.draw(canvas);
        if (html != null) {
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(14 * root.getResources().getDisplayMetrics().density);
            float y = paint.getTextSize() * 1.5f;
            // Block-ending tags become line breaks, other tags are dropped, and Html.fromHtml
            // turns entities such as &amp; into text; lines start at 1.5 text heights and step by
            // 1.4, e.g. at density 2 the 28 px text is drawn at 42 px, then 81.2 px.
            for (String text : html.replaceAll("(?i)<(br|/p|/h\\d|/div|/li|/title)[^>]*>", "\n").replaceAll("<[^>]*>", "").split("\n")) {
                if (!text.trim().isEmpty()) {
                    canvas.drawText(android.text.Html.fromHtml(text.trim()).toString(), 8, y, paint);
                    y += paint.getTextSize() * 1.4f;
                }
            }
        }
        // E.g. the third shot, named main, becomes shots/3-main.png; missing folders are created
        // first.
        File file = new File(dir, (++shotCount) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /** The last value of each key in the app's events (${event.KEY} in a calls line), as Dart reads a url or task id from them. */
    private static final Map<String, Object> eventValues = new HashMap<>();

    /** Prints what the app sends to Dart. */
    private static final class Printer implements DartListener {
        @Override
        public void onInvokeMethod(String channel, MethodCall call) {
            // Calls the app makes into Dart are printed but never answered.
            System.out.println("to dart: " + channel + "." + call.method + " " + show(call.arguments));
        }

        @Override
        public void onEvent(String channel, Object event) {
            // Only map events are recorded, each key overwriting its earlier value, so
            // ${event.KEY} sees the latest event that carried KEY.
            if (event instanceof Map) {
                for (Map.Entry<?, ?> value : ((Map<?, ?>) event).entrySet()) {
                    eventValues.put(String.valueOf(value.getKey()), value.getValue());
                }
            }
            System.out.println("event: " + channel + " " + show(event));
        }

        @Override
        public void onEventError(String channel, String errorCode, String errorMessage, Object errorDetails) {
            System.out.println("event error: " + channel + " " + errorCode + ": " + errorMessage);
        }

        @Override
        public void onEndOfStream(String channel) {
            System.out.println("event end: " + channel);
        }
    }
}
