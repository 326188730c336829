/*
 * Runs JavaScript in a WebView and injects a bridge script read from the app's assets.
 * injectAssetScript takes the asset path from the HybridEnvironment2 instance and reads the file
 * as UTF-8 through readToString. It then prefixes the script and hands it to evaluateJs, which
 * picks the API the running Android version supports.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.HybridEnvironment2;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

public final class WebUtils {

    /**
     * Matches text such as version: '1.2.3' or version:"10.0.2", allowing at most one whitespace
     * character after the colon.
     */
    private static Pattern VERSION_PATTERN = Pattern.compile("version:\\s?('|\")[0-9]+\\.[0-9]+\\.[0-9]+('|\")");

    public static void evaluateJs(WebView webView, final String js) {
        AppMethodBeat.i(39020);
        if (webView != null) {
            // evaluateJavascript exists from API 19. Older versions, and an IllegalStateException
            // from it, fall back to loadUrl, which needs a javascript: prefix to run the string as
            // script.
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    webView.evaluateJavascript(js, null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // fall back to loading the script as a URL
                    webView.loadUrl(js);
                }
            } else {
                webView.loadUrl(js);
            }
        }
        AppMethodBeat.o(39020);
    }

    public static void injectAssetScript(WebView wv) {
        AppMethodBeat.i(39021);
        String path = HybridEnvironment2.InstanceHolder.getInstance().bridgeHost.getAssetJsFilePath();
        if (TextUtils.isEmpty(path)) {
            AppMethodBeat.o(39021);
            return;
        }

        InputStream in = null;
        try {
            long startTime = System.currentTimeMillis();
            in = HybridEnvironment2.InstanceHolder.getInstance().context.getAssets().open(path);
            String js = IoUtils.readToString(in);
            long endTime = System.currentTimeMillis();
            Log.e("WebUtils"," read time : " + (endTime - startTime));
            // In JavaScript a leading javascript: parses as a statement label, so the same
            // prefixed string also runs under evaluateJavascript.
            String script = "javascript:" + js;
            WebUtils.evaluateJs(wv, script);
            Log.e("WebUtils","inject time: " + (System.currentTimeMillis() - startTime));
        } catch (IOException e) {
            Log.e("WebUtils", "inject script:'" + path + "' failed", e);
        } finally {
            IoUtils.closeQuietly(in);
            AppMethodBeat.o(39021);
        }
    }
}
