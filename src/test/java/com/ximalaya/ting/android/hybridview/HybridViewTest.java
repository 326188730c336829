/*
 * Robolectric tests of HybridView as a host uses it, with HybridTestSupport supplying the view,
 * its WebView, the activity and a host that records the Intents it opens. Pages come from a local
 * BackendServer. The tests drive the WebViewClient's callbacks directly to check the settings and
 * user agent, the Referer header and the handing of other schemes to the host. They also check JS
 * SDK injection when a page finishes, link routing, visited history, and going back through a
 * Flutter MethodChannel handler.
 */
package com.ximalaya.ting.android.hybridview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebViewClient;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.webviewflutter.HybridViewChannelHandler;

import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import backend.BackendServer;

/** HybridView as a host uses it: settings, loading, SDK injection, link routing, back. */
@RunWith(RobolectricTestRunner.class)
public class HybridViewTest {
    private HybridTestSupport page;
    private String base;

    @Before
    public void setUp() {
        HybridTestSupport.start();
        page = new HybridTestSupport();
        base = BackendServer.start().baseUrl();
    }

    @Test
    public void settingsAndUserAgent() {
        assertTrue(page.web.getSettings().getJavaScriptEnabled());
        assertTrue(page.web.getSettings().getDomStorageEnabled());
        // The user agent ends with the app marker carrying version 1.0.0, the same version
        // HybridEnv reports below.
        assertTrue(page.web.getSettings().getUserAgentString().endsWith(" iting(main)/1.0.0/android_1/dk"));
    }

    @Test
    public void loadsHttpWithRefererAndHandsOtherSchemesToTheHost() {
        page.view.loadUrl(base + "/h5/a.html");
        assertEquals(base + "/h5/a.html", page.web.getUrl());
        shadowOf(page.web).pushEntryToHistory(base + "/h5/a.html"); // the engine's history once a.html shows
        page.view.loadUrl(base + "/h5/b.html");
        // The Referer of the b.html load is the page shown before it, taken from the engine's
        // history.
        assertEquals(base + "/h5/a.html", shadowOf(page.web).getLastAdditionalHttpHeaders().get("Referer"));

        // A non-http scheme is not loaded: the host gets an ACTION_VIEW Intent and the WebView
        // stays on b.html.
        page.view.loadUrl("weixin://pay?x=1");
        assertEquals(Intent.ACTION_VIEW, page.host.opened.get(0).getAction());
        assertEquals("weixin://pay?x=1", page.host.opened.get(0).getData().toString());
        assertEquals(base + "/h5/b.html", page.web.getUrl());
    }

    @Test
    public void injectsTheJsSdkWhenThePageFinishes() {
        page.view.loadUrl(base + "/h5/a.html");
        WebViewClient client = shadowOf(page.web).getWebViewClient();
        client.onPageStarted(page.web, base + "/h5/a.html", null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        client.onPageFinished(page.web, base + "/h5/a.html");
        // Exactly one script runs, a javascript: URL whose source holds callH5 and callNative.
        assertEquals(1, page.web.scripts.size());
        String sdk = page.web.scripts.get(0);
        assertTrue(sdk.startsWith("javascript:"));
        assertTrue(sdk.contains("callH5") && sdk.contains("\"callNative\""));
        assertEquals("1.0.0", HybridEnv.getVersion());
    }

    @Test
    public void routesLinks() {
        page.view.loadUrl(base + "/h5/a.html");
        WebViewClient client = shadowOf(page.web).getWebViewClient();
        // An apk link and a link tagged external both go to the host, giving two opened Intents.
        assertTrue(client.shouldOverrideUrlLoading(page.web, base + "/app.apk"));
        assertTrue(client.shouldOverrideUrlLoading(page.web, base + "/x.html?tag=external"));
        assertEquals(2, page.host.opened.size());
        // A plain page link also returns true, yet the WebView's URL becomes c.html, so the view
        // loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(page.web, base + "/h5/c.html"));
        assertEquals(base + "/h5/c.html", page.web.getUrl());
        assertTrue(client.shouldOverrideUrlLoading(page.web, "tel:123"));
        // The tel: link reaches the host as the third Intent, at index 2.
        assertEquals("tel:123", page.host.opened.get(2).getData().toString());
    }

    @Test
    public void backHistoryFollowsTheWebView() {
        page.view.loadUrl(base + "/h5/a.html");
        WebViewClient client = shadowOf(page.web).getWebViewClient();
        client.doUpdateVisitedHistory(page.web, base + "/h5/a.html", false);
        // History is read at each doUpdateVisitedHistory: with canGoBack false there is no back
        // history, and after it is set true there is.
        assertFalse(page.view.hasBackHistory());
        shadowOf(page.web).setCanGoBack(true);
        client.doUpdateVisitedHistory(page.web, base + "/h5/b.html", false);
        assertTrue(page.view.hasBackHistory());
    }

    @Test
    public void goBackOnTheAppsBridgeStepsTheWebViewBack() {
        MethodChannel channel = new MethodChannel(new DartSide(page.activity).messenger, "plugins.flutter.io/webview_1");
        // The handler ties the view and WebView to the channel named webview_1, which carries the
        // app's goBack call.
        page.view.attach(page.web, page.activity, new HybridViewChannelHandler(page.view, page.web, channel));
        page.view.loadUrl(base + "/h5/a.html");
        shadowOf(page.web).setCanGoBack(true);
        shadowOf(page.web).getWebViewClient().doUpdateVisitedHistory(page.web, base + "/h5/b.html", false);
        page.view.goBack();
        // goBack reaches the WebView exactly once.
        assertEquals(1, shadowOf(page.web).getGoBackInvocations());
    }
}
