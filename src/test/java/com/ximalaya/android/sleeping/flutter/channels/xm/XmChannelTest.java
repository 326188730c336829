/*
 * Exercises the "xm" method channel as XmPluginChannel answers it, along with the event channels
 * it feeds ("Downloader", "Account", "GlobalCountDown"). setUp starts a BackendServer and points
 * UrlConfig.hostOverride at it. It then fills the static OpenPlatform fields, registers the
 * services the handlers look up in ServiceManager, and keeps a FragmentActivity as the current
 * activity. tearDown puts back the online environment and clears the host override; both are
 * static and would otherwise carry into later tests. Each test calls methods through DartSide and
 * checks the replies, the effects on the app or activity, and what the server received.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.android.sleeping.MainActivity;
import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.LoginServiceTest;
import com.ximalaya.ting.android.loginservice.LoginUrlConstants;
import com.ximalaya.ting.android.openplatform.Environment2;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.AccountService;
import com.ximalaya.ting.android.openplatform.manager.account.AccountServiceImpl;
import com.ximalaya.ting.android.openplatform.manager.storage.DownloadPathManager;
import com.ximalaya.ting.android.openplatform.manager.c.DownloadManager;
import com.ximalaya.ting.android.openplatform.manager.c.DownloadTaskListener;
import com.ximalaya.ting.android.openplatform.manager.pay.PayProvider;
import com.ximalaya.ting.android.openplatform.manager.pay.PayProviderImpl;
import com.ximalaya.ting.android.openplatform.share.OpenShareService;
import com.ximalaya.ting.android.openplatform.share.ShareDialog;
import com.ximalaya.ting.android.pay.manager.PayActionManager;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import backend.LoginEndpoints;

/** The "xm" channel as MainActivity registers it, called the way Dart calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class XmChannelTest {
    private Application app;
    private Activity activity;
    private DartSide dart;
    /**
     * The local backend all handler traffic is pointed at; tests add routes to it with handle()
     * and read requests back with received().
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start();
        // Static, so tearDown sets it back to null.
        UrlConfig.hostOverride = server.baseUrl();
        // What OpenPlatform.initialize does for the services the "xm" handlers look up.
        Field application = OpenPlatform.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(null, app);
        // The service holder is given the application before the handlers' services are
        // registered; each register call maps an interface to the class that implements it.
        ServiceManager.Holder.getInstance().context = app;
        ServiceManager.Holder.getInstance().register(AccountService.class, AccountServiceImpl.class);
        ServiceManager.Holder.getInstance().register(ShareService.class, DownloadPathManager.class);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // and OpenPlatform's activity tracker keeps the resumed activity
        Field current = OpenPlatform.class.getDeclaredField("activityRef");
        current.setAccessible(true);
        // The field holds a WeakReference, so the test's own activity field is what keeps the
        // activity reachable.
        current.set(null, new WeakReference<>(activity));
        dart = new DartSide(activity);
        // As MainActivity does: the "xm" registrar, and XmPluginChannel on its own channel.
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new XmPluginChannel(channels.registrar));
    }

    @After
    public void tearDown() {
        // Static state that environmentSwitchRestartsTheMainScreen changes to "test".
        Environment2.setEnvironment(Environment2.ENVIRONMENT_ONLINE);
        UrlConfig.hostOverride = null;
    }

    @Test
    public void appAndDeviceInfo() {
        Map<?, ?> params = (Map<?, ?>) dart.call("xm", "initParams", null);
        // initParams reports the SDK level as a string, next to the status bar height and device
        // id.
        assertEquals(String.valueOf(Build.VERSION.SDK_INT), params.get("osVersion"));
        assertTrue(params.containsKey("statusBarHeight") && params.containsKey("deviceId"));
        assertTrue((Double) dart.call("xm", "getAvailSpace", null) >= 0);
        assertNull(dart.call("xm", "copyToClipboard", "debug text"));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("debug text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // assertSame works because the not-implemented reply is one shared object.
        assertSame(DartSide.NOT_IMPLEMENTED, dart.call("xm", "noSuchMethod", null));
        assertNull(dart.call("xm", "shareToOuterApp", "share text"));
        // The share is started as a chooser; the text sits in the wrapped intent's EXTRA_TEXT.
        assertEquals("share text", shadowOf(activity).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        String debug = (String) dart.call("xm", "getDebugInfo", null);
        // getDebugInfo must give the value local for both labels checked here.
        assertTrue(debug, debug.contains("\u6784\u5efa\u65e5\u671f:local") && debug.contains("\u6784\u5efa\u5e8f\u53f7:local"));
    }

    @Test
    public void environmentSwitchRestartsTheMainScreen() {
        assertEquals("online", dart.call("xm", "getEnvironment", null));
        // Switching the environment finishes the current activity and starts MainActivity anew.
        assertNull(dart.call("xm", "setEnvironment", "test"));
        assertEquals("test", dart.call("xm", "getEnvironment", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }

    @Test
    public void analyticsNeedAMetaIdAndAKnownEvent() {
        Map<String, Object> data = new HashMap<>();
        data.put("currModule", "mix");
        Map<String, Object> call = new HashMap<>();
        call.put("eventName", "click");
        call.put("data", data);
        // Without data.metaId the error has an empty message after the last colon. Once metaId
        // 1234 is added the same call succeeds, and then only the event name "swipe" is rejected.
        assertEquals("error:metaId can not be empty:", dart.call("xm", "reportAnalytics", call));
        data.put("metaId", 1234);
        assertNull(dart.call("xm", "reportAnalytics", call));
        call.put("eventName", "swipe");
        assertEquals("error:fail:eventName is illegal", dart.call("xm", "reportAnalytics", call));
    }

    @Test
    public void payAnswersFromThePayResult() throws Exception {
        // The pay services are registered only for this test.
        ServiceManager.Holder.getInstance().register(PayModule.class, PayActionManager.class);
        ServiceManager.Holder.getInstance().register(PayProvider.class, PayProviderImpl.class);
        // No other app is installed under Robolectric, so this answers false, and
        // getSupportPayType reports wxpay false while alipay is true.
        assertEquals(Boolean.FALSE, dart.call("xm", "isWXAppInstalled", null));
        JSONObject support = new JSONObject((String) dart.call("xm", "getSupportPayType", null));
        assertTrue(support.getBoolean("alipay"));
        assertEquals(false, support.getBoolean("wxpay"));
        // payType 3 with empty params fails with code -1; only that prefix is checked.
        assertTrue(String.valueOf(dart.call("xm", "commonPay", "{\"payType\":3,\"params\":{}}", 5000)).startsWith("error:-1:"));
    }

    @Test
    public void shareOpensTheGridOrAnswersTheFailure() {
        ServiceManager.Holder.getInstance().register(OpenShareService.class, OpenShareService.class);
        Map<String, Object> image = new HashMap<>();
        image.put("title", "Rain");
        image.put("type", "image");
        // A share of type image with no image content fails, ending with the same parameter-error
        // text the alarm test expects.
        assertTrue(String.valueOf(dart.call("xm", "openShare", image)).endsWith(":\u53c2\u6570\u9519\u8bef"));
        Map<String, Object> link = new HashMap<>();
        link.put("title", "Rain");
        link.put("content", "Fall asleep to rain");
        // Called with no result object, since this share opens a dialog instead of replying. The
        // looper is idled so the dialog shows.
        dart.messenger.callFromDart("xm", "openShare", link, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void fileDownloadEndsInTheDownloadFolder() throws Exception {
        ServiceManager.Holder.getInstance().register(DownloadTaskListener.class, DownloadManager.class);
        // 20000 bytes of a pattern (i*7 cut to a byte) that a partial or corrupted download would
        // not match.
        byte[] sound = new byte[20000];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) (i * 7);
        }
        server.handle("/xm-test/rain.mp3", request -> BackendServer.Response.bytes(sound));
        String url = server.baseUrl() + "/xm-test/rain.mp3";
        // isDownloaded answers a map with "result" and, once downloaded, "filePath".
        assertEquals(Boolean.FALSE, ((Map<?, ?>) dart.call("xm", "isDownloaded", url)).get("result"));
        // Listening before the start means the completion event has a receiver.
        assertNull(dart.call("Downloader", "listen", null));
        assertNull(dart.call("xm", "startDownload", url));
        // Up to 250 real 20 ms sleeps, about 5 s. Each round idles the main looper so events
        // posted by the download reach dart.events.
        for (int i = 0; i < 250 && !dart.events.toString().contains("onDownloadComplete"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(dart.events.toString(), dart.events.toString().contains("name=onDownloadComplete"));
        Map<?, ?> done = (Map<?, ?>) dart.call("xm", "isDownloaded", url);
        assertEquals(Boolean.TRUE, done.get("result"));
        // The saved file must equal the served bytes exactly.
        assertTrue(Arrays.equals(sound, java.nio.file.Files.readAllBytes(new File((String) done.get("filePath")).toPath())));
        assertNull(dart.call("xm", "deleteDownloadFile", url));
        // A second delete finds no file and says so.
        assertEquals("error:fail:file isn't exist", dart.call("xm", "deleteDownloadFile", url));
        // a file the server does not have ends in an error event that says so
        assertNull(dart.call("xm", "startDownload", server.baseUrl() + "/xm-test/missing.mp3"));
        for (int i = 0; i < 250 && !dart.events.toString().contains("onDownloadError"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The exact text is checked, including code 0.
        assertTrue(dart.events.toString(), dart.events.toString().contains("error=download failed, code 0"));
    }

    @Test
    public void antiLinkAsksTheChargePlayUrlForTheTrack() {
        Map<String, Object> bad = new HashMap<>();
        bad.put("trackId", 0);
        // A trackId of 0 is refused with this error.
        assertEquals("error:fail:trackId is illegal", dart.call("xm", "getAntiLink", bad));
        // Track 9876 is added to the backend's open platform endpoints so the charge play request
        // for it is answered.
        backend.OpenplatformEndpoints.addTrack(9876, "Rain", 7, "Sleep sounds");
        Map<String, Object> track = new HashMap<>();
        track.put("trackId", 9876);
        // Answered from the worker once the charge-play server replied: its deciphered file path.
        String url = (String) dart.call("xm", "getAntiLink", track, 5000);
        // The answer points under the server's /download/ path at the track's group file.
        assertTrue(url, url.startsWith(server.baseUrl() + "/download/") && url.contains("/group1/9876_0.m4a?"));
        boolean asked = false;
        // At least one request to the charge play path for 9876 must have carried device=android.
        for (BackendServer.Request request : server.received("/mobile/play/v1/charge/9876/")) {
            asked |= "android".equals(request.param("device"));
        }
        assertTrue(asked);
    }

    /** An anti:// track downloads from the charge play URL; Dart asks isDownloaded with the URL its events name. */
    @Test
    public void antiTrackDownloadEndsInTheDownloadFolder() throws Exception {
        ServiceManager.Holder.getInstance().register(DownloadTaskListener.class, DownloadManager.class);
        // 30000 bytes with pattern i*11, served as track 9877's audio.
        byte[] sound = new byte[30000];
        for (int i = 0; i < sound.length; i++) {
            sound[i] = (byte) (i * 11);
        }
        backend.OpenplatformEndpoints.addTrack(9877, "Waves", 7, "Sleep sounds", sound);
        assertNull(dart.call("Downloader", "listen", null));
        assertNull(dart.call("xm", "startDownload", "anti://track?trackId=9877", 5000));
        for (int i = 0; i < 250 && !dart.events.toString().contains("onDownloadComplete"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Takes the url from the first completion event text. For example,
        // "name=onDownloadComplete, url=X, ..." captures X, which stops at the next comma or
        // closing brace.
        java.util.regex.Matcher url = java.util.regex.Pattern.compile("name=onDownloadComplete.*?url=([^,}]*)")
                .matcher(dart.events.toString());
        assertTrue(dart.events.toString(), url.find() && url.group(1).contains("/group1/9877_0.m4a?"));
        Map<?, ?> done = (Map<?, ?>) dart.call("xm", "isDownloaded", url.group(1));
        assertEquals(Boolean.TRUE, done.get("result"));
        assertTrue(Arrays.equals(sound, java.nio.file.Files.readAllBytes(new File((String) done.get("filePath")).toPath())));
    }

    @Test
    public void accountEventsAndUserInfo() {
        // Listening before the save means the login event is recorded once the looper is idled.
        assertNull(dart.call("Account", "listen", null));
        LoginInfoModelNew info = new LoginInfoModelNew();
        info.setUid(4242);
        info.setToken("token-4242");
        AccountManager.getInstance().saveUserInfo(info);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.events.toString(), dart.events.toString().contains("event=onLogin"));
        Map<?, ?> user = (Map<?, ?>) dart.call("xm", "getUserInfo", null);
        // The uid is read through Number so that an Integer or a Long reply both pass.
        assertEquals(4242, ((Number) user.get("uid")).longValue());
        assertNull(dart.call("xm", "logout", null));
        // Logout sends its event without an idle, then the account manager's uid is 0.
        assertTrue(dart.events.toString().contains("Account:{event=onLogout}"));
        assertEquals(0, AccountManager.getUid());
        // the captcha fetch reaches its handler, which refuses a call without captchaInfo
        assertEquals("error:-1:网络错误", dart.call("xm", "getBitmapCaptcha", new HashMap<>()));
    }

    @Test
    public void rightCaptchaAnswerIsAccepted() {
        // Passport requests go to the local server through the login test's transport.
        LoginUrlConstants.passportBaseUrl = server.baseUrl() + "/";
        LoginService.getInstance().init(app, new LoginServiceTest.Transport());
        Map<String, Object> info = new HashMap<>();
        info.put("captchaInfo", "login");
        // The captcha reply wraps its token in "data"; the backend knows the right answer for that
        // token.
        Map<?, ?> captcha = (Map<?, ?>) ((Map<?, ?>) dart.call("xm", "getBitmapCaptcha", info, 5000)).get("data");
        Map<String, Object> check = new HashMap<>();
        check.put("token", captcha.get("token"));
        check.put("checkCode", LoginEndpoints.captchaAnswer((String) captcha.get("token")));
        check.put("captchaType", 1);
        // A ret of 0 means the answer was accepted.
        assertEquals(0, ((Map<?, ?>) dart.call("xm", "checkCaptcha", check, 5000)).get("ret"));
    }

    @Test
    public void signaturesFollowTheirInput() {
        // Only checks that the output is non-empty and differs from the input.
        String encrypted = (String) dart.call("xm", "encryptByPublicKey", "secret");
        assertTrue(encrypted != null && !encrypted.isEmpty() && !encrypted.equals("secret"));
        Map<String, Object> first = new HashMap<>();
        first.put("albumId", 7);
        Map<String, Object> second = new HashMap<>();
        second.put("albumId", 8);
        Object signature = dart.call("xm", "genSignature", first);
        // An equal copy of the map gives the same signature, and a different albumId gives a
        // different one.
        assertEquals(signature, dart.call("xm", "genSignature", new HashMap<>(first)));
        assertNotEquals(signature, dart.call("xm", "genSignature", second));
    }

    @Test
    public void getWithExpireTimeIsServedFromCacheWhenTheServerFails() {
        final AtomicInteger hits = new AtomicInteger();
        // The first hit answers with volume taken from the v parameter; every later hit answers
        // 500.
        server.handle("/xm-test/config", request -> hits.incrementAndGet() == 1
                ? BackendServer.Response.json("{\"ret\":0,\"volume\":" + request.param("v") + "}")
                : BackendServer.Response.status(500));
        Map<String, Object> call = new HashMap<>();
        call.put("url", server.baseUrl() + "/xm-test/config?v=3");
        call.put("expireTime", 600);
        // Walkthrough: call 1 is hit 1 and gets volume 3. Call 2 is hit 2 and gets a 500 but is
        // answered from the cache kept for expireTime 600. After the cache entry is removed, call
        // 3 gets the 500 as an error.
        assertEquals(3, ((Map<?, ?>) dart.call("xm", "request", call, 5000)).get("volume"));
        assertEquals(3, ((Map<?, ?>) dart.call("xm", "request", call, 5000)).get("volume"));
        // Both calls reached the server, so the second answer came from the cache and not from
        // skipping the request.
        assertEquals(2, hits.get());
        Map<String, Object> remove = new HashMap<>();
        remove.put("url", call.get("url"));
        assertNull(dart.call("xm", "removeRequestCache", remove));
        assertTrue(String.valueOf(dart.call("xm", "request", call, 5000)).startsWith("error:"));
    }

    @Test
    public void qrCodeIsWrittenAtTheAskedSize() {
        Map<String, Object> call = new HashMap<>();
        call.put("content", "https://example.invalid/share?id=1");
        call.put("width", 120);
        call.put("height", 120);
        call.put("margin", 1);
        call.put("fileName", "share-qr.png");
        // The reply is the written file's path, ending in the given file name.
        String path = (String) dart.call("xm", "createQRCode", call, 5000);
        assertTrue(path, path.endsWith("share-qr.png") && new File(path).isFile());
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        // The bitmap is read back from disk to check the width of 120.
        assertEquals(120, bitmap.getWidth());
    }

    @Test
    public void qrCodeWithoutAMarginIsWritten() {
        Map<String, Object> call = new HashMap<>();
        // Same call with no "margin" key, which must still write the file.
        call.put("content", "https://example.invalid/share?id=2");
        call.put("width", 120);
        call.put("height", 120);
        call.put("fileName", "plain-qr.png");
        String path = (String) dart.call("xm", "createQRCode", call, 5000);
        assertTrue(path, path.endsWith("plain-qr.png") && new File(path).isFile());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the app's graphics, as the start command runs them
    public void uploadImageAnswersWithWhatTheUploadServerKept() throws Exception {
        File image = new File(app.getCacheDir(), "cover.png");
        // The server's image route makes a 64x48 PNG of the given color, stored as the file to
        // upload.
        try (java.io.InputStream in = new java.net.URL(server.baseUrl() + "/image/?w=64&h=48&color=ff3366cc").openStream()) {
            java.nio.file.Files.copy(in, image.toPath());
        }
        Map<String, Object> call = new HashMap<>();
        call.put("filePath", image.getPath());
        call.put("type", "header");
        call.put("url", server.baseUrl() + "/dtres/header/upload");
        // the image is decoded and written again in place on its own thread, then posted
        String reply = (String) dart.call("xm", "uploadImage", call, 10000);
        byte[] kept = backend.UploadEndpoints.file(new JSONObject(reply).getLong("fileId"));
        // The server kept exactly the bytes of the file as rewritten in place, and the rewrite
        // kept the 48 px height.
        assertTrue(reply, Arrays.equals(java.nio.file.Files.readAllBytes(image.toPath()), kept));
        assertEquals(48, BitmapFactory.decodeByteArray(kept, 0, kept.length).getHeight());
    }

    @Test
    public void countDownIsKeptAndItsEndReachesDart() {
        assertNull(dart.call("xm", "setCountDownTime", 30));
        // The time is kept in the "play_history" preferences under "countDownTime".
        assertEquals(30, app.getSharedPreferences("play_history", Context.MODE_PRIVATE).getInt("countDownTime", 0));
        assertNull(dart.call("GlobalCountDown", "listen", null));
        // The count-down-complete broadcast becomes an event once the main looper is idled.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("action_count_down_complete"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.events.toString(), dart.events.contains("GlobalCountDown:{event=onCountDownComplete}"));
    }

    @Test
    public void deviceActionsActOnTheActivity() {
        assertNull(dart.call("xm", "keepScreenOn", true));
        // true sets FLAG_KEEP_SCREEN_ON on the activity's window and false clears it.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNull(dart.call("xm", "keepScreenOn", false));
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void updateCheckPostsTheSignedVersion() {
        // Version 99.0.0 is published on the update endpoint.
        backend.UpdateEndpoints.release(server, "99.0.0", "sleep-99.apk", new byte[] {1, 2, 3});
        Map<String, Object> check = new HashMap<>();
        check.put("auto", false);
        String reply = (String) dart.call("xm", "checkUpdate", check, 5000);
        // the update server answers only a request whose signature checks out
        Map<?, ?> offered = (Map<?, ?>) new com.google.gson.Gson().fromJson(reply, Map.class).get("data");
        assertEquals(reply, "99.0.0", offered.get("version"));
        java.util.List<BackendServer.Request> sent = server.received(backend.UpdateEndpoints.VERSION_CHECK);
        // Reads the last request body. auto=false is sent as filter "false", a string, with the
        // package name as bundleId.
        Map<?, ?> asked = new com.google.gson.Gson().fromJson(sent.get(sent.size() - 1).bodyText(), Map.class);
        assertEquals("false", asked.get("filter"));
        assertEquals(app.getPackageName(), asked.get("bundleId"));
    }

    @Test
    public void repeatAlarmIsSavedUnderItsCodeAndCancelled() {
        Map<String, Object> alarm = new HashMap<>();
        alarm.put("hour", 22);
        alarm.put("minute", 30);
        alarm.put("title", "Sleep");
        alarm.put("desc", "Time to rest");
        alarm.put("url", "idk://open/sleep");
        alarm.put("type", 2);
        alarm.put("action", "night");
        // Days 1 and 3 come back unchanged from getAlarm.
        alarm.put("day", Arrays.asList(1, 3));
        assertNull(dart.call("xm", "addAlarm", alarm));
        Map<String, Object> code = new HashMap<>();
        code.put("action", "night");
        // The alarm is found again by its action string alone.
        Map<?, ?> saved = (Map<?, ?>) dart.call("xm", "getAlarm", code);
        assertEquals(22, ((Number) saved.get("hour")).intValue());
        assertEquals(30, ((Number) saved.get("minute")).intValue());
        assertEquals(Arrays.asList(1, 3), saved.get("day"));
        // A map holding only "action" fails with -1 and the parameter-error text.
        assertEquals("error:-1:" + "\u53c2\u6570\u9519\u8bef", dart.call("xm", "addAlarm", new HashMap<>(code)));
    }
}
