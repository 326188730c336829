package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsPromptResult;

import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.JsApi;
import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;
import com.ximalaya.ting.android.hybridview.jsapi.keyboard.HideKeyboardAction;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;

import backend.BackendServer;
import backend.JsSdkEndpoints;

/** The bridge of a page in HybridView: prompt → registry → action → answer, and the JS API check of the host's reporter. */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    private HybridTestSupport page;
    /**
     * Base URL of the local server; pages loaded from it must pass config with a signature, unlike
     * internal pages.
     */
    private String base;

    @Before
    public void setUp() {
        HybridTestSupport.start();
        page = new HybridTestSupport();
        base = BackendServer.start().baseUrl();
        // the app's server, which checks a page's JS API list
        UrlConfig.hostOverride = base;
        JsSdkEndpoints.grant("app-granted", "127.0.0.1", "ui.hideKeyboard");
    }

    @After
    public void tearDown() {
        // hostOverride is static, so it is cleared to keep the override from reaching other test
        // classes.
        UrlConfig.hostOverride = null;
    }

    private JSONObject config(String appId, String... apis) throws Exception {
        // Builds the config call's parameters; signature, timestamp and nonce are fixed, and
        // whether config succeeds depends on the server's grant for the app id.
        return new JSONObject().put("appId", appId).put("apiList", new JSONArray(java.util.Arrays.asList(apis)))
                .put("signature", "sig").put("timestamp", 1700000000L).put("nonce", "n1");
    }

    @Test
    public void startRegistersBothRegistries() {
        // registry 1 from the host's initializer, registry 2 ("oxm_") from its JsApi, built on first use
        HybridEnvironment.getInstance().initService();
        HybridEnvironment2.InstanceHolder.getInstance().initService();
        assertTrue(ProviderRegistry.instance.getProvider("localStorage") != null);
        assertTrue(ProviderRegistry.instance.getProvider("env") != null);
        assertTrue(ProviderRegistry.instance.getProvider("oxm_common") != null);
        assertTrue(ProviderRegistry.instance.getProvider("oxm_ui") != null);
    }

    @Test
    public void grantedActionAnswersAndUngrantedAnswers401() throws Exception {
        page.view.loadUrl(base + "/h5/granted.html?from=test");

        // Before any config call, even an action the server would grant answers 401, and the
        // answer records that it came through the _xmJsBridge. path.
        JSONObject before = page.answer(page.call("oxm", "ui", "hideKeyboard", null));
        assertEquals(401, before.getInt("ret"));
        assertEquals("_xmJsBridge.", before.getString("_via"));

        JSONObject config = page.answer(page.call("oxm", "common", "config", config("app-granted", "ui.hideKeyboard")));
        // The answer itself is the failure message, so a non-zero ret shows what came back.
        assertEquals(config.toString(), 0, config.getInt("ret"));

        assertEquals(0, page.answer(page.call("oxm", "ui", "hideKeyboard", null)).getInt("ret"));
        // Only listed APIs pass: page.getPageData was never listed in config and still answers
        // 401.
        JSONObject notListed = page.answer(page.call("oxm", "page", "getPageData", null));
        assertEquals(401, notListed.getInt("ret"));
    }

    @Test
    public void configOfAnAppKeyTheServerDoesNotGrantIsRefused() throws Exception {
        page.view.loadUrl(base + "/h5/ungranted.html");
        JSONObject config = page.answer(page.call("oxm", "common", "config", config("app-not-granted", "ui.hideKeyboard")));
        // The server holds no grant for this app id, so config answers -1 and the action stays
        // blocked with 401.
        assertEquals(config.toString(), -1, config.getInt("ret"));
        assertEquals(401, page.answer(page.call("oxm", "ui", "hideKeyboard", null)).getInt("ret"));
    }

    @Test
    public void syncCallOfAnActionTheServiceLacksIsAnsweredFail() throws Exception {
        page.view.loadUrl(base + "/h5/page.html");
        String[] answer = new String[1];
        // The listener copies the confirmed string into answer[0], which is read right after
        // onJsPrompt returns, so the answer must be confirmed synchronously.
        JsPromptResult result = new JsPromptResult(r -> answer[0] = ((JsPromptResult) r).getStringResult());
        String cmd = new JSONObject().put("service", "localStorage").put("action", "nothing").toString();
        // Goes straight to the WebChromeClient's onJsPrompt with a command naming an existing
        // service and an unknown action; -1 is the failure answer.
        shadowOf(page.web).getWebChromeClient().onJsPrompt(page.web, page.web.getUrl(), cmd, "{}", result);
        assertEquals(-1, new JSONObject(answer[0]).getInt("ret"));
    }

    @Test
    public void internalPagesAreGrantedWithoutASignature() throws Exception {
        // JsSdkNetworkAdapter counts ximalaya.com pages as internal: no signature is asked of them
        page.view.loadUrl("https://m.ximalaya.com/h5/internal.html");
        // No signature, timestamp or nonce is given here, unlike in config().
        JSONObject config = new JSONObject().put("appId", "app-internal").put("apiList", new JSONArray().put("ui.hideKeyboard"));
        assertEquals(0, page.answer(page.call("oxm", "common", "config", config)).getInt("ret"));
        assertEquals(0, page.answer(page.call("oxm", "ui", "hideKeyboard", null)).getInt("ret"));
    }

    @Test
    public void actionAddedUnderANewServiceKeepsThePermissionCheck() throws Exception {
        // Registering an existing action under a new service name must not bypass the check: the
        // call answers 401 until media.hideKeyboard is listed in a config.
        JsApi.addAction("media", "hideKeyboard", new HideKeyboardAction());
        page.view.loadUrl("https://m.ximalaya.com/h5/internal.html");
        assertEquals(401, page.answer(page.call("oxm", "media", "hideKeyboard", null)).getInt("ret"));
        JSONObject config = new JSONObject().put("appId", "app-internal").put("apiList", new JSONArray().put("media.hideKeyboard"));
        assertEquals(0, page.answer(page.call("oxm", "common", "config", config)).getInt("ret"));
        assertEquals(0, page.answer(page.call("oxm", "media", "hideKeyboard", null)).getInt("ret"));
    }

    @Test
    public void configWithoutAppIdOrApiListIsRefused() throws Exception {
        page.view.loadUrl(base + "/h5/bad.html");
        // The three calls show each field message in turn: appId missing, then apiList missing,
        // then, with both present, the missing signature.
        JSONObject noApp = page.answer(page.call("oxm", "common", "config", new JSONObject().put("apiList", new JSONArray().put("ui.hideKeyboard"))));
        assertEquals("appId is required", noApp.getString("msg"));
        JSONObject noList = page.answer(page.call("oxm", "common", "config", new JSONObject().put("appId", "a")));
        assertEquals("apiList is required", noList.getString("msg"));
        JSONObject noSig = page.answer(page.call("oxm", "common", "config", new JSONObject().put("appId", "a")
                .put("apiList", new JSONArray().put("ui.hideKeyboard"))));
        assertEquals("signature is required", noSig.getString("msg"));
    }

    /** A host that an action handled, with a callback that holds the host as JsProvider's does. */
    private static WeakReference<HybridHost> handled(JsAction action) throws Exception {
        // A proxy whose methods all return null except hashCode, which answers the identity hash,
        // since a null from a method returning int would fail when unboxed.
        HybridHost host = (HybridHost) Proxy.newProxyInstance(HybridHost.class.getClassLoader(),
                new Class<?>[]{HybridHost.class}, (proxy, method, args) -> "hashCode".equals(method.getName()) ? System.identityHashCode(proxy) : null);
        action.handle(host, new JSONObject(), new JsAction.Callback() {
            // This field makes the callback hold the host strongly, so the host can be collected
            // only once the action lets go of the callback.
            final HybridHost owner = host;

            @Override
            protected void onResult(NativeResponse result) {
            }
        }, "k1");
        // Only a weak reference leaves this method, so no frame of the test keeps the host.
        return new WeakReference<>(host);
    }

    @Test
    public void anActionDoesNotKeepAGoneHostThroughItsCallback() throws Exception {
        JsAction action = new HideKeyboardAction();
        WeakReference<HybridHost> host = handled(action);
        // Up to 20 rounds of GC with 20 ms pauses, about 400 ms at most, stopping as soon as the
        // host is collected.
        for (int i = 0; i < 20 && host.get() != null; i++) {
            System.gc();
            Thread.sleep(20);
        }
        assertTrue("the action still holds the gone host", host.get() == null);
        Reference.reachabilityFence(action); // the registry keeps its actions
    }
}
