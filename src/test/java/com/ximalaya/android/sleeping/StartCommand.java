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
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.timeutil.ServerTime;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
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

/**
 * The start command: the Android host's part of a run (Robolectric is the host here). It starts the
 * backend stand-in, lets Robolectric create the manifest's application, launches the launcher
 * activity as the home screen does, clicks the consent dialog's buttons named in -Dconsent, starts
 * the main screen the app asked for, then plays the Dart side: each line of the -Dcalls file is a
 * JSON object {"channel", "method", "arguments"} sent over that channel; each reply and every
 * message the app sends to Dart is printed. -Dshots names a folder for a PNG of each native screen.
 *
 * <pre>
 * mvn -q test -Dtest=StartCommand -Dconsent=agree -Dcalls=calls.jsonl -Dshots=shots
 * -Dconsent=disagree,back,agree | disagree,exit | agreed (consent saved by an earlier run)
 * -Dlink=idk://open/... opens that link instead of the launcher icon
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {
    private static final String AGREED = "agreed";
    private int shotCount;

    /** Points every server setting the app reads at the backend stand-in. */
    public static void pointAppAt(BackendServer server) throws Exception {
        String base = server.baseUrl();
        UrlConfig.hostOverride = base;
        ConfigUrls.onlineBaseUrl = base + "/";
        TraceConfig.releaseHost = base;
        HostConfig.ONLINE.setHost(base);
        ApmUrls.apmHost = base + "/";
        XmPushUrlConstants.serverHost = base;
        UrlProvider.hostOverride = base;
        LogUploadPolicy.baseUrl = base;
        DnsCache.hostOverride = base.substring(base.indexOf("://") + 3);
        LoginUrlConstants.passportBaseUrl = base + "/";
        ServerTime.timeUrl = base + backend.MonitorEndpoints.SERVER_TIME;
        RequestUtils.IP_PLATFORMS = new String[] {base + "/ip-lookup"};
        // The APM frame monitor posts a callback on every frame, and Robolectric's paused main
        // looper never runs dry under it: the host's config serves it switched off (app id 168).
        ApmEndpoints.config(168).getJSONObject("fps").put("isEnable", false);
    }

    /** The app as an earlier run left it: consent given. */
    public static final class EarlierRun extends MainApplication {
        @Override
        public void onCreate() {
            try {
                pointAppAt(BackendServer.start());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            SharedPreferencesUtil.getInstance(this).saveBoolean("privacy_permitted", true);
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        assumeTrue(!AGREED.equals(System.getProperty("consent")));
        pointAppAt(BackendServer.start());
        run();
    }

    @Test
    @Config(application = EarlierRun.class)
    public void startAgreed() throws Exception {
        assumeTrue(AGREED.equals(System.getProperty("consent")));
        run();
    }

    private void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        String link = System.getProperty("link");
        Intent launch;
        if (link == null) {
            launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            launch = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            launch.setComponent(launch.resolveActivity(app.getPackageManager()));
        }
        if (launch == null || launch.getComponent() == null) {
            System.out.println("no activity to launch for " + (link == null ? "the launcher" : link));
            return;
        }
        System.out.println("launch: " + launch.getComponent().getClassName() + " " + launch.getDataString());
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class), launch).setup();
        idle();

        String consent = System.getProperty("consent", "agree");
        for (String button : AGREED.equals(consent) ? new String[0] : consent.split(",")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                System.out.println("no dialog to click " + button + " on");
                break;
            }
            shot(dialog.getWindow().getDecorView(), "dialog");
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
        Dialog open = ShadowDialog.getLatestDialog();
        if (open != null && open.isShowing()) {
            shot(open.getWindow().getDecorView(), "dialog");
        }
        System.out.println("consent saved: " + ((MainApplication) app).isPrivacyPermitted());

        Intent next = shadowOf(app).getNextStartedActivity();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            System.out.println("started: " + next);
            next = shadowOf(app).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("the main screen was not opened");
            return;
        }
        System.out.println("main screen: " + next.getDataString());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        FlutterView flutterView = main.get().getFlutterView();
        FlutterNativeView engine = flutterView.getFlutterNativeView();
        engine.setDartListener(new Printer());
        flutterView.onFirstFrame();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        shot(main.get().getWindow().getDecorView(), "main");
        System.out.println("channels: " + engine.channelNames());

        String calls = System.getProperty("calls");
        if (calls != null) {
            for (String line : Files.readAllLines(new File(calls).toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    call(engine, new JSONObject(line));
                }
            }
        }
        main.pause().stop().destroy();
        idle();
    }

    private static void call(FlutterNativeView engine, JSONObject line) throws Exception {
        final String channel = line.getString("channel");
        final String method = line.getString("method");
        final List<String> reply = new ArrayList<>();
        engine.callFromDart(channel, method, plain(line.opt("arguments")), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.add("-> " + show(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.add("-> error " + errorCode + ": " + errorMessage);
            }

            @Override
            public void notImplemented() {
                reply.add("-> not implemented");
            }
        });
        // Replies from worker threads reach the main looper: wait up to 10 s for one.
        for (int i = 0; i < 200 && reply.isEmpty(); i++) {
            idle();
            if (reply.isEmpty()) {
                Thread.sleep(50);
            }
        }
        System.out.println(channel + "." + method + " " + (reply.isEmpty() ? "-> no reply" : reply.get(0)));
    }

    /** JSON as the standard codec hands it over: maps, lists, Integer/Long/Double, String, null. */
    private static Object plain(Object json) {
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
        Object wrapped = JSONObject.wrap(value);
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : String.valueOf(wrapped);
    }

    /** Runs what is due on the main thread; bounded, since APM's frame monitor posts a callback every frame. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Writes what the view shows (native graphics) as shots/N-name.png. */
    private void shot(View root, String name) throws Exception {
        String dir = System.getProperty("shots");
        if (dir == null) {
            return;
        }
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            DisplayMetrics metrics = root.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST));
            width = root.getMeasuredWidth();
            height = root.getMeasuredHeight();
            root.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, (++shotCount) + "-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }

    /** Prints what the app sends to Dart. */
    private static final class Printer implements DartListener {
        @Override
        public void onInvokeMethod(String channel, MethodCall call) {
            System.out.println("to dart: " + channel + "." + call.method + " " + show(call.arguments));
        }

        @Override
        public void onEvent(String channel, Object event) {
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
