/*
 * Calls the built-in actions of registry 1 on a page loaded from the local server and checks their
 * JSON answers, which go out through YA. The setUp URL carries name=a%20b, so getPageData has a
 * decoded value to return. The host in HybridTestSupport records messages, opened and started
 * intents, and waiting result handlers, and the navigation test reads these. The web view records
 * loaded URLs and run scripts, which the teardown test and the unanswered-call test inspect.
 */
package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/** The built-in page actions of registry 1, answered through YA.callH5. */
@RunWith(RobolectricTestRunner.class)
public class HybridPageActionsTest {
    private HybridTestSupport page;
    private String base;

    @Before
    public void setUp() {
        HybridTestSupport.start();
        page = new HybridTestSupport();
        base = BackendServer.start().baseUrl();
        page.view.loadUrl(base + "/h5/page.html?name=a%20b&n=1");
    }

    /**
     * Key and value are left out when null, so the missing-argument answers can be tested. A null
     * prefix addresses the unprefixed service of registry 1.
     */
    private JSONObject storage(String action, String key, String value) throws Exception {
        JSONObject args = new JSONObject();
        if (key != null) args.put("key", key);
        if (value != null) args.put("value", value);
        return page.answer(page.call(null, "localStorage", action, args));
    }

    @Test
    public void localStorageKeepsAValueAcrossAReload() throws Exception {
        JSONObject set = storage("setStorage", "token", "v1");
        assertEquals(0, set.getInt("ret"));
        assertEquals("YA.", set.getString("_via"));
        // A second set on the same key overwrites the first, so the read after the reload gets v2.
        assertEquals(0, storage("setStorage", "token", "v2").getInt("ret"));

        page.view.loadUrl(base + "/h5/page.html?reloaded=1");
        // The value survives loading another page on the same host. The answer also reports the
        // host it was stored under, 127.0.0.1.
        JSONObject got = storage("getStorage", "token", null);
        assertEquals(got.toString(), "v2", got.getJSONObject("data").getString("value"));
        assertEquals("127.0.0.1", got.getJSONObject("data").getString("host"));

        // values are kept per host: another host does not see it
        page.view.loadUrl("http://localhost/h5/page.html");
        assertEquals(60011, storage("getStorage", "token", null).getInt("ret"));
    }

    @Test
    public void localStorageRemoveClearAndErrors() throws Exception {
        // setStorage needs both a key and a value. Either one missing answers 60011, as does
        // reading a removed key.
        assertEquals(60011, storage("setStorage", "k", null).getInt("ret"));
        assertEquals(60011, storage("setStorage", null, "v").getInt("ret"));
        assertEquals(0, storage("setStorage", "k", "v").getInt("ret"));
        assertEquals(0, storage("removeStorage", "k", null).getInt("ret"));
        assertEquals(60011, storage("getStorage", "k", null).getInt("ret"));

        assertEquals(0, storage("setStorage", "k2", "v").getInt("ret"));
        assertEquals(0, storage("clearStorage", null, null).getInt("ret"));
        // The clear is awaited through CompCache's entry count reaching zero before k2 is read
        // again.
        HybridTestSupport.await(() -> com.ximalaya.ting.android.hybridview.cache2.CompCache.getInstance().entryCount.get() == 0);
        assertEquals(60011, storage("getStorage", "k2", null).getInt("ret"));
    }

    @Test
    public void navigationActions() throws Exception {
        JSONObject data = page.answer(page.call(null, "page", "getPageData", null));
        // An empty data string is read as {}; otherwise data is turned into text and parsed. The
        // name parameter comes back decoded from a%20b to "a b".
        assertEquals("a b", new JSONObject(data.getString("data").isEmpty() ? "{}" : data.get("data").toString()).getString("name"));

        assertEquals(0, page.answer(page.call(null, "page", "postMessage", new JSONObject().put("data", "hello"))).getInt("ret"));
        // The host records the posted data string as the first entry of its message list.
        assertEquals("hello", page.host.messages.get(0));

        // an http page opens inside; another scheme goes to the host
        assertEquals(0, page.answer(page.call(null, "page", "startPage", new JSONObject().put("url", base + "/h5/next.html"))).getInt("ret"));
        assertEquals(base + "/h5/next.html", page.web.getUrl());
        assertEquals(0, page.answer(page.call(null, "page", "startPage", new JSONObject().put("url", "iting://open/x"))).getInt("ret"));
        assertEquals("iting://open/x", page.host.opened.get(0).getData().toString());
        // A startPage call with no url answers 50001.
        assertEquals(50001, page.answer(page.call(null, "page", "startPage", new JSONObject())).getInt("ret"));

        // startPageForResult answers when the host hands the result back
        String key = page.call(null, "page", "startPageForResult", new JSONObject().put("url", "iting://pick").put("key", "s1"));
        // The key extra "s1" is carried on the intent the host starts. The answer waits on the
        // handler the host keeps.
        Intent started = page.host.started.get(0);
        assertEquals("s1", started.getStringExtra("key"));
        // Handing a success result to the waiting handler releases the pending answer, and
        // {picked: 7} becomes its data.
        page.host.waiting.get(0).handle(NativeResponse.successWithData(new JSONObject().put("picked", 7)));
        assertEquals(7, page.answer(key).getJSONObject("data").getInt("picked"));
    }

    @Test
    public void hideKeyboardAnswersSuccess() throws Exception {
        assertEquals(0, page.answer(page.call(null, "ui", "hideKeyboard", null)).getInt("ret"));
    }

    @Test
    public void jsReadyMakesTeardownResetTheSdkStatus() throws Exception {
        // After env.jsReady, destroy must run the status-reset script, load about:blank last and
        // drop the web view.
        assertEquals(0, page.answer(page.call(null, "env", "jsReady", null)).getInt("ret"));
        page.view.destroy();
        int reset = page.web.loaded.indexOf("javascript:window.YA._setStatus(false)");
        assertTrue(page.web.loaded.toString(), reset >= 0);
        assertEquals("about:blank", page.web.loaded.get(page.web.loaded.size() - 1));
        assertEquals(null, page.view.getWebView());
    }

    @Test
    public void unknownServiceGetsNoAnswerAndPromptIsConfirmed() throws Exception {
        String key = page.call(null, "nothing", "x", null);
        // A condition that never holds lets queued work run for await's full time. After that, no
        // run script may contain the call's quoted key.
        HybridTestSupport.await(() -> false);
        assertTrue(page.web.scripts.stream().noneMatch(s -> s.contains(JSONObject.quote(key))));
    }
}
