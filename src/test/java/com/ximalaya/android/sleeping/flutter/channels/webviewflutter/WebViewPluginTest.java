/*
 * Sets up the hybrid web environment and registers WebViewPlugin on an activity-backed DartSide.
 * It then creates a "plugins.flutter.io/webview" view with id 5 and drives it over
 * "plugins.flutter.io/webview_5". The checks cover four things: the first page loads only once the
 * view is attached, the listed JavaScript channel name becomes a JavaScriptChannel interface,
 * methods the controller lacks are still answered, and the cookie manager channel clears cookies.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.ximalaya.android.sleeping.flutter.DartSide;
import com.ximalaya.android.sleeping.flutter.channels.ChannelRegistrar;
import com.ximalaya.ting.android.hybridview.HybridEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;
import io.flutter.plugin.platform.PlatformView;

/** WebViewPlugin as MainActivity registers it: the web view type and the cookie manager. */
@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {

    @Test
    public void aWebViewLoadsItsPageAndTheCookieManagerClears() {
        // What the app's start does for the hybrid web container.
        HybridEnv.setApplication(RuntimeEnvironment.getApplication());
        HybridEnv.setAppName("iting(main)/1.0.0/android_1/dk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DartSide dart = new DartSide(activity);
        ChannelRegistrar channels = new ChannelRegistrar();
        channels.registrar = dart.view.getPluginRegistry().registrarFor("xm");
        channels.register(new WebViewPlugin(channels.registrar));

        // A fresh server is started, and only its base url is used.
        String url = BackendServer.start().baseUrl() + "/web/page.html";
        Map<String, Object> params = new HashMap<>();
        params.put("initialUrl", url);
        params.put("javascriptChannelNames", Collections.singletonList("Toaster"));
        // View id 5 gives the controller's channel its "_5" suffix.
        PlatformView view = dart.view.getPluginRegistry().getPlatformViewRegistry()
                .createView("plugins.flutter.io/webview", 5, params);
        WebView webView = (WebView) view.getView();
        // Nothing is loaded while the view is not yet attached.
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // the host puts the view on screen; the first page loads then
        activity.setContentView(webView);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Each name in javascriptChannelNames is added as a JavaScriptChannel interface under that
        // name.
        assertTrue(shadowOf(webView).getJavascriptInterface("Toaster") instanceof JavaScriptChannel);
        // currentUrl answers with the page loaded on attach.
        assertEquals(url, dart.call("plugins.flutter.io/webview_5", "currentUrl", null));
        // calls the controller does not take go to the factory, which answers them
        assertNull(dart.call("plugins.flutter.io/webview_5", "setTitle", "t"));
        String next = BackendServer.start().baseUrl() + "/web/next.html";
        // loadUrl takes a map with a "url" key, and the view then loads that url.
        assertNull(dart.call("plugins.flutter.io/webview_5", "loadUrl", Collections.singletonMap("url", next)));
        assertEquals(next, shadowOf(webView).getLastLoadedUrl());

        CookieManager.getInstance().setCookie(url, "k=v");
        // clearCookies answers true, and the cookie set just before is gone afterwards.
        assertEquals(true, dart.call("plugins.flutter.io/cookie_manager", "clearCookies", null));
        assertNull(CookieManager.getInstance().getCookie(url));
        // Disposes the platform view at the end of the test.
        view.dispose();
    }
}
