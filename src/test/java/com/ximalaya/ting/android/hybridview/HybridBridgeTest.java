package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import backend.HybridEndpoints;

/** The bridge of a page in HybridView: prompt → registry → action → answer, and the JS API check. */
@RunWith(RobolectricTestRunner.class)
public class HybridBridgeTest {
    private HybridTestSupport page;
    private String base;

    @Before
    public void setUp() {
        HybridTestSupport.start();
        page = new HybridTestSupport();
        base = BackendServer.start().baseUrl();
    }

    private JSONObject config(String appId, String... apis) throws Exception {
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
        HybridEndpoints.grant("app-granted", "ui.hideKeyboard");
        page.view.loadUrl(base + "/h5/granted.html?from=test");

        JSONObject before = page.answer(page.call("oxm", "ui", "hideKeyboard", null));
        assertEquals(401, before.getInt("ret"));
        assertEquals("_xmJsBridge.", before.getString("_via"));

        JSONObject config = page.answer(page.call("oxm", "common", "config", config("app-granted", "ui.hideKeyboard")));
        assertEquals(config.toString(), 0, config.getInt("ret"));
        assertEquals(1, BackendServer.start().received(HybridEndpoints.CHECK_API_LIST).stream()
                .filter(r -> "app-granted".equals(r.param("app_key"))).count());

        assertEquals(0, page.answer(page.call("oxm", "ui", "hideKeyboard", null)).getInt("ret"));
        JSONObject notListed = page.answer(page.call("oxm", "page", "getPageData", null));
        assertEquals(401, notListed.getInt("ret"));
    }

    @Test
    public void serverRefusalKeepsTheApiClosed() throws Exception {
        page.view.loadUrl(base + "/h5/refused.html");
        JSONObject config = page.answer(page.call("oxm", "common", "config", config("app-refused", "ui.hideKeyboard")));
        assertEquals(403, config.getInt("ret"));
        assertEquals(401, page.answer(page.call("oxm", "ui", "hideKeyboard", null)).getInt("ret"));
    }

    @Test
    public void internalPagesAreGrantedWithoutTheServerAndChecksAreCachedFor30s() throws Exception {
        int asked = BackendServer.start().received(HybridEndpoints.CHECK_API_LIST).size();
        page.view.loadUrl("http://localhost/h5/internal.html");
        assertEquals(0, page.answer(page.call("oxm", "common", "config", config("app-internal", "ui.hideKeyboard"))).getInt("ret"));
        assertEquals(0, page.answer(page.call("oxm", "ui", "hideKeyboard", null)).getInt("ret"));
        assertEquals(asked, BackendServer.start().received(HybridEndpoints.CHECK_API_LIST).size());

        HybridEndpoints.grant("app-cached", "page.getPageData");
        page.view.loadUrl(base + "/h5/cached.html");
        assertEquals(0, page.answer(page.call("oxm", "common", "config", config("app-cached", "page.getPageData"))).getInt("ret"));
        HybridTestSupport other = new HybridTestSupport();
        other.view.loadUrl(base + "/h5/cached.html");
        assertEquals(0, other.answer(other.call("oxm", "common", "config", config("app-cached", "page.getPageData"))).getInt("ret"));
        assertEquals(0, other.answer(other.call("oxm", "page", "getPageData", null)).getInt("ret"));
        assertEquals(asked + 1, BackendServer.start().received(HybridEndpoints.CHECK_API_LIST).size());
    }

    @Test
    public void configWithoutAppIdOrApiListIsRefused() throws Exception {
        page.view.loadUrl(base + "/h5/bad.html");
        JSONObject noApp = page.answer(page.call("oxm", "common", "config", new JSONObject().put("apiList", new JSONArray().put("ui.hideKeyboard"))));
        assertEquals("appId is required", noApp.getString("msg"));
        JSONObject noList = page.answer(page.call("oxm", "common", "config", new JSONObject().put("appId", "a")));
        assertEquals("apiList is required", noList.getString("msg"));
        JSONObject noSig = page.answer(page.call("oxm", "common", "config", new JSONObject().put("appId", "a")
                .put("apiList", new JSONArray().put("ui.hideKeyboard"))));
        assertEquals("signature is required", noSig.getString("msg"));
    }
}
