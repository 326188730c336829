/*
 * Exercises the open platform's JS-SDK end to end under Robolectric. setUp performs the hybrid
 * start, loads a test page from a local BackendServer into a HybridView whose WebView records
 * every evaluated script, and configures the page with an app id whose API list the server has
 * granted. Each test feeds a callNative prompt to the WebChromeClient through send, and answer
 * idles the main looper until a callH5 script for that prompt's key appears, then parses its JSON.
 * Host stands in for the container and records every request it is asked to open, so navigation
 * actions can be checked. The config call in setUp has to succeed before any action call.
 */
package com.ximalaya.ting.android.openplatform.jssdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alipay.sdk.app.PayTask;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridEnvironment;
import com.ximalaya.ting.android.hybridview.HybridEnvironment2;
import com.ximalaya.ting.android.hybridview.HybridListener;
import com.ximalaya.ting.android.hybridview.HybridTestSupport;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.ScrollWebView;
import com.ximalaya.ting.android.hybridview.UrlHostExtractor;
import com.ximalaya.ting.android.hybridview.ViewStateChecker;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.LoginServiceTest;
import com.ximalaya.ting.android.loginservice.LoginUrlConstants;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.jssdk.ui.dialog.InputDialog;
import com.ximalaya.ting.android.openplatform.jssdk.ui.dialog.LoadingDialogManager;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.pay.manager.PayActionManager;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;
import backend.JsSdkEndpoints;
import backend.LoginEndpoints;

/**
 * The open platform's JS-SDK as a hybrid page reaches it: OpenPlatform's start registers
 * InitProviderOrActions, InitSdkProviderOrActions and JsSdkNetworkAdapter; the page's prompt
 * goes through the "oxm_" registry to the action and its answer comes back through callH5.
 */
@RunWith(RobolectricTestRunner.class)
public class JsSdkActionsTest {

    /** The container's host (the Flutter web view's handler): keeps listeners and requests. */
    static final class Host implements ViewStateChecker.BridgeHandler {
        /**
         * Kept in a set, so registering the same listener twice leaves one entry and one removal
         * drops it.
         */
        final Set<HybridListener> listeners = new HashSet<>();
        /**
         * Every request handed to createResponse, in arrival order; the openLink assertion reads
         * the last entry.
         */
        final List<Intent> opened = new ArrayList<>();

        @Override
        public void dispatchRequest(Intent intent, HybridPage.ResultInterceptor interceptor) {
        }

        @Override
        public NativeResponse createResponse(Intent req) {
            // Records the request and answers success in every case, so an action that opens
            // something always sees it accepted.
            opened.add(req);
            return NativeResponse.success();
        }

        @Override
        public void evaluateScript(String script) {
        }

        @Override
        public boolean back() {
            return true;
        }

        @Override
        public void registerListener(HybridListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(HybridListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Set<HybridListener> getListeners() {
            // Returns a copy, so a caller that iterates the listeners is not disturbed by a
            // register or unregister made during that iteration.
            return new HashSet<>(listeners);
        }

        @Override
        public void release() {
        }
    }

    /** The page's WebView, keeping every script it is given. */
    static final class PageWebView extends ScrollWebView {
        /**
         * Filled on each evaluateJavascript call before the real call runs; answer searches this
         * list for callH5 scripts instead of asking the page.
         */
        final List<String> scripts = new ArrayList<>();

        PageWebView(Context context) {
            super(context);
        }

        @Override
        public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    private Activity activity;
    private Host host;
    private PageWebView web;
    /**
     * Base URL of the local server, reused for the page URL, the host override and the net.request
     * echo URL.
     */
    private String base;
    /**
     * Source of prompt keys; JUnit makes a new instance for each test, so every test numbers its
     * keys k1, k2 and so on from the start.
     */
    private int seq;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What OpenPlatform.initialize keeps and registers before the hybrid start
        Field field = OpenPlatform.class.getDeclaredField("application");
        field.setAccessible(true);
        field.set(null, app);
        // The payment tests run with PayModule bound to PayActionManager in the service registry.
        ServiceManager.Holder.getInstance().register(PayModule.class, PayActionManager.class);
        // the hybrid start of OpenPlatform.initialize, as in a fresh process (test classes share one sandbox)
        HybridTestSupport.freshProcess();
        HybridEnv.setApplication(app);
        // netRequestIsAnsweredByTheServerAndNavCloseReloads expects the echoed User-Agent to begin
        // with this app name.
        HybridEnv.setAppName("iting(main)/1.0.0/android_1/dk");
        // Unversioned calls go to the older registry set up here; the second environment, with
        // JsSdkNetworkAdapter, serves the "oxm" calls.
        HybridEnvironment.init(app, InitProviderOrActions.class);
        HybridEnvironment2.InstanceHolder.getInstance().init(app, InitSdkProviderOrActions.class, new JsSdkNetworkAdapter());
        HybridEnvironment2.InstanceHolder.getInstance().bindTagParseEngine(new UrlHostExtractor());
        JsSdkEndpoints.register(BackendServer.start());
        base = BackendServer.start().baseUrl();
        // the app's server, which checks the page's JS API list
        UrlConfig.hostOverride = base;

        // setup() takes the activity through create, start and resume so the web view can be
        // attached and shown.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host = new Host();
        // createWebView is overridden so the HybridView builds a PageWebView, which is why the
        // cast of getWebView below holds.
        HybridView view = new HybridView(activity) {
            @Override
            protected WebView createWebView(Context context) {
                return new PageWebView(context);
            }
        };
        web = (PageWebView) view.getWebView();
        activity.setContentView(web);
        view.attach(web, activity, host);
        view.loadUrl(base + "/h5/jssdk.html");
        // the page's own JS API list, granted by the reporter's check with the server
        String[] apis = {"account.getUserInfo", "util.encrypt", "util.openLink",
                "device.getDeviceInfo", "device.getNetworkType", "notify.sendBroadcast", "statistic.track",
                "ui.toast", "ui.showLoading", "ui.hideLoading", "ui.input", "payment.aliPay", "net.request", "nav.close"};
        // The same array is granted on the server for this app id and host and sent as apiList in
        // config; every "oxm" action the tests call is in it.
        JsSdkEndpoints.grant("jssdk-test", "127.0.0.1", apis);
        JSONObject config = new JSONObject().put("appId", "jssdk-test")
                .put("apiList", new JSONArray(Arrays.asList(apis)))
                .put("signature", "sig").put("timestamp", 1700000000L).put("nonce", "n1");
        // If config does not answer ret 0, every test fails here before making its own calls.
        assertEquals(0, call("common", "config", config).getInt("ret"));
    }

    @After
    public void tearDown() {
        // Cleared so the override does not carry over into other test classes sharing the sandbox.
        UrlConfig.hostOverride = null;
    }

    /** The page's prompt("callNative", ...) of the open-platform SDK ("oxm") and its answer. */
    private JSONObject call(String service, String action, JSONObject args) throws Exception {
        return call("oxm", service, action, args);
    }

    /** version null: the older page script's call, served by InitProviderOrActions' registry. */
    private JSONObject call(String version, String service, String action, JSONObject args) throws Exception {
        // The "service.action" label only appears in the failure message when no answer arrives.
        return answer(send(version, service, action, args), service + "." + action);
    }

    private String send(String version, String service, String action, JSONObject args) throws Exception {
        // Pre-increment makes the first key "k1"; a unique key per call keeps answers to earlier
        // calls from being mistaken for this one.
        String key = "k" + (++seq);
        JSONObject cmd = new JSONObject().put("service", service).put("action", action);
        // With a null version the cmd carries no version field, which is how the older page
        // script's call looks.
        if (version != null) {
            cmd.put("version", version);
        }
        // Null args become an empty object, so the action always receives an args object.
        JSONObject msg = new JSONObject().put("cmd", cmd).put("key", key).put("args", args == null ? new JSONObject() : args);
        // Calls onJsPrompt directly with the message "callNative" and the JSON as the prompt's
        // default value, as the page's prompt would; the prompt result is discarded because the
        // answer comes back as a callH5 script.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "callNative", msg.toString(), new JsPromptResult(r -> { }));
        return key;
    }

    /** Waits for the page's callback function to get the answer for key. */
    private JSONObject answer(String key, String what) throws Exception {
        // Example: key k3 gives the marker callH5("k3", and a script callH5("k3", {"ret":0})
        // yields {"ret":0} once the final ")" is dropped.
        String marker = "callH5(" + JSONObject.quote(key) + ", ";
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about five seconds, so
        // answers produced off the main thread and posted back can arrive.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Iterates a snapshot, so scripts added while the list is being scanned do not disturb
            // the loop.
            for (String s : new ArrayList<>(web.scripts)) {
                int at = s.indexOf(marker);
                if (at >= 0) {
                    return new JSONObject(s.substring(at + marker.length(), s.length() - 1));
                }
            }
            Thread.sleep(10);
        }
        // The failure message lists every script seen, which shows what the page got instead.
        throw new AssertionError("no answer for " + what + " in " + web.scripts);
    }

    @Test
    public void accountGetUserInfoAnswersLoggedOut() throws Exception {
        JSONObject answer = call("account", "getUserInfo", null);
        assertEquals(answer.toString(), 0, answer.getInt("ret"));
        // With no saved login the action still answers ret 0 and reports isLogin false.
        assertFalse(answer.getJSONObject("data").getBoolean("isLogin"));
    }

    /** An outside page gets the logged-in user with a token traded for the session; a wrong token is refused. */
    @Test
    public void accountGetUserInfoTradesTheSessionForAnOutsidePage() throws Exception {
        // registerAccount returns the account's uid, compared later with the uid the page
        // receives.
        long uid = LoginEndpoints.registerAccount("erin", "n1ght");
        LoginUrlConstants.passportBaseUrl = base + "/";
        UrlConfig.hostOverride = base;
        // Points the login service at the local server through LoginServiceTest's transport before
        // the password login below.
        LoginService.getInstance().init(activity.getApplication(), new LoginServiceTest.Transport());
        final List<LoginInfoModelNew> login = new ArrayList<>();
        LoginService.getInstance().loginWithPswd((FragmentActivity) activity, "erin", "n1ght", new IDataCallBackUseLogin<LoginInfoModelNew>() {
            @Override
            public void onSuccess(LoginInfoModelNew info) {
                login.add(info);
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        // Waits up to 500 rounds for onSuccess; if the login never succeeds, login.get(0) below
        // throws.
        for (int i = 0; i < 500 && login.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Saving the login makes AccountManager hold the session that getUserInfo trades for the
        // page's token.
        AccountManager.getInstance().saveUserInfo(login.get(0));
        try {
            JSONObject answer = call("account", "getUserInfo", null);
            assertEquals(answer.toString(), 0, answer.getInt("ret"));
            assertEquals(uid, answer.getJSONObject("data").getLong("uid"));
            String token = answer.getJSONObject("data").getString("token");
            // The page must get a non-empty token that differs from the session's own token.
            assertTrue(token, !token.isEmpty() && !token.equals(login.get(0).getToken()));

            // Replacing the session token and clearing the fake token makes the trade fail, which
            // the action answers with ret -1.
            AccountManager.getInstance().getLoginInfo().setToken("not-the-session");
            AccountManager.getInstance().getLoginInfo().setFakeToken(null);
            assertEquals(-1, call("account", "getUserInfo", null).getInt("ret"));
        } finally {
            // Runs even if an assertion fails, so later tests start logged out and without the
            // host override.
            AccountManager.logout(activity);
            UrlConfig.hostOverride = null;
        }
    }

    @Test
    public void utilEncryptHashesEachValueAndOpenLinkGoesToTheHost() throws Exception {
        // Each value in data is hashed under its own key, and the type name is accepted in either
        // case ("MD5", "sha1"); the expected values are lowercase hex digests.
        JSONObject md5 = call("util", "encrypt", new JSONObject().put("type", "MD5")
                .put("data", new JSONObject().put("a", "abc")));
        assertEquals(md5.toString(), "900150983cd24fb0d6963f7d28e17f72", md5.getJSONObject("data").getString("a"));
        JSONObject sha1 = call("util", "encrypt", new JSONObject().put("type", "sha1")
                .put("data", new JSONObject().put("a", "abc")));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", sha1.getJSONObject("data").getString("a"));
        // An unsupported type such as base64 is answered with ret -1.
        assertEquals(-1, call("util", "encrypt", new JSONObject().put("type", "base64")
                .put("data", new JSONObject().put("a", "abc"))).getInt("ret"));

        assertEquals(0, call("util", "openLink", new JSONObject().put("url", "iting://open?x=1")).getInt("ret"));
        // openLink hands the URL to the host as the data of the intent it records.
        assertEquals("iting://open?x=1", host.opened.get(host.opened.size() - 1).getDataString());
    }

    @Test
    public void deviceInfoAndNetworkType() throws Exception {
        JSONObject info = call("device", "getDeviceInfo", null);
        assertEquals(info.toString(), 0, info.getInt("ret"));
        JSONObject data = info.getJSONObject("data");
        assertEquals("android", data.getString("deviceType"));
        // Only a positive width is checked, since the sandbox's screen size is not fixed by this
        // test.
        assertTrue(data.getInt("screenWidth") > 0);
        assertEquals(0, call("device", "getNetworkType", null).getInt("ret"));
    }

    @Test
    public void notifySendBroadcastReachesLocalReceivers() throws Exception {
        final List<Intent> got = new ArrayList<>();
        // The receiver listens for "hybrid_global_msg", the action the broadcast is expected to
        // carry.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent);
            }
        }, new IntentFilter("hybrid_global_msg"));
        assertEquals(0, call("notify", "sendBroadcast", new JSONObject().put("action", "refresh")).getInt("ret"));
        // Reads the receiver right after the answer, relying on delivery having happened while
        // answer idled the main looper.
        assertEquals("refresh", got.get(0).getStringExtra("action"));
        // Without an action field the broadcast is refused with ret -1.
        assertEquals(-1, call("notify", "sendBroadcast", new JSONObject()).getInt("ret"));
    }

    @Test
    public void statisticTrackNeedsAMetaId() throws Exception {
        // A positive metaId with currModule and props is accepted; metaId 0 is refused below.
        JSONObject ok = call("statistic", "track", new JSONObject().put("eventName", "click")
                .put("data", new JSONObject().put("metaId", 12).put("currModule", "m").put("props", new JSONObject())));
        assertEquals(ok.toString(), 0, ok.getInt("ret"));
        assertEquals(-1, call("statistic", "track", new JSONObject().put("eventName", "click")
                .put("data", new JSONObject().put("metaId", 0))).getInt("ret"));
    }

    @Test
    public void uiToastShowsTheTextAndLoadingOpensAndCloses() throws Exception {
        assertEquals(0, call("ui", "toast", new JSONObject().put("text", "saved")).getInt("ret"));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        assertEquals(0, call("ui", "showLoading", new JSONObject().put("text", "wait").put("showIcon", true)).getInt("ret"));
        // showLoading and hideLoading are checked through the shared LoadingDialogManager's
        // showing state.
        assertTrue(LoadingDialogManager.getInstance().isShowing());
        assertEquals(0, call("ui", "hideLoading", null).getInt("ret"));
        assertFalse(LoadingDialogManager.getInstance().isShowing());

        // input answers with the text the user confirms
        String key = send("oxm", "ui", "input", new JSONObject().put("placeholder", "name"));
        Dialog dialog = null;
        // Polls up to 300 rounds until the latest dialog is an InputDialog, since another dialog
        // could be the latest at first.
        for (int i = 0; i < 300 && !(dialog instanceof InputDialog); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(dialog), dialog instanceof InputDialog);
        ((EditText) dialog.findViewById(R.id.edit_input)).setText("hello");
        // Clicking OK after setting the text is what makes the action answer with that text.
        dialog.findViewById(R.id.ok_btn).performClick();
        JSONObject input = answer(key, "ui.input");
        assertEquals(input.toString(), "hello", input.getJSONObject("data").getString("text"));
    }

    @Test
    public void paymentAliPayAnswersUnpaid() throws Exception {
        JSONObject answer = call("payment", "aliPay", new JSONObject()
                .put("params", new JSONObject().put("payInfo", "biz_content=order-22&sign=x")));
        // The payment is answered ret -1, and the order string reaches PayTask unchanged, as the
        // last recorded order shows.
        assertEquals(answer.toString(), -1, answer.getInt("ret"));
        List<String> orders = PayTask.orders();
        assertEquals("biz_content=order-22&sign=x", orders.get(orders.size() - 1));
    }

    @Test
    public void netRequestIsAnsweredByTheServerAndNavCloseReloads() throws Exception {
        JSONObject answer = call("net", "request", new JSONObject().put("url", base + JsSdkEndpoints.ECHO)
                .put("type", "GET").put("data", new JSONObject().put("q", "7")));
        assertEquals(answer.toString(), 0, answer.getInt("ret"));
        // data holds the server's reply as a string, so the echo JSON is parsed a second time.
        JSONObject echo = new JSONObject(answer.getString("data"));
        assertEquals("GET", echo.getString("method"));
        assertTrue(echo.getString("query"), echo.getString("query").contains("q=7"));
        assertTrue(echo.getString("userAgent"), echo.getString("userAgent").startsWith("iting(main)/1.0.0"));

        // nav.close is checked only for its ret 0 answer.
        assertEquals(0, call("nav", "close", null).getInt("ret"));
    }

    @Test
    public void olderRegistryServesTheJoinedPayModule() throws Exception {
        // A null version sends the call to the older registry; payment.getPayChannels is not in
        // the API list sent by config.
        JSONObject channels = call(null, "payment", "getPayChannels", null);
        assertEquals(channels.toString(), 0, channels.getInt("ret"));
        String list = channels.getJSONArray("data").toString();
        assertTrue(list, list.contains("alipay"));
        // The returned channel list must contain alipay and must not contain wxpay.
        assertFalse(list, list.contains("wxpay"));
    }

    @Test
    public void internalDomainsMatchWholeHostLabelsOnly() {
        // Only whole host labels match: a host that merely ends with the same characters, one with
        // an extra domain appended, and an empty string are all rejected.
        InternalDomainCheck check = InternalDomainCheck.getInstance();
        assertTrue(check.isInternalDomain("https://m.ximalaya.com/page"));
        assertTrue(check.isInternalDomain("http://fdfs.xmcdn.com/a.png"));
        assertFalse(check.isInternalDomain("https://evilximalaya.com/page"));
        // the form its callers use: the bare host
        assertTrue(check.isInternalDomain("m.ximalaya.com"));
        assertFalse(check.isInternalDomain("ximalaya.com.evil.example"));
        assertFalse(check.isInternalDomain(""));
    }
}
