/*
 * Hooks page loading for the hybrid host. One fixed URL injects the asset script instead of
 * navigating, and page starts notify the host's listeners.
 */
package com.ximalaya.ting.android.hybridview;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.hybridview.util.WebUtils;

import java.util.Set;

public final class JsSdkWebViewClient extends WebViewClient {
    private HybridHost host;

    public JsSdkWebViewClient(HybridHost host) {
        this.host = host;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true consumes that URL; every other URL loads normally in the WebView.
        if ("iting://inject.component.oxm".equals(url)) {
            WebUtils.injectAssetScript(view);
            return true;
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Covers file pages, component.xm addresses, http or https pages other than .apk
        // downloads, and about:blank.
        if (url.startsWith("file://") || url.contains("//component.xm")
                || (url.startsWith("http") && !url.endsWith(".apk")) || url.startsWith("about:blank")) {
            Set<HybridListener> listeners = host.getListeners();
            if (listeners != null) {
                // One try surrounds the whole loop, so a listener that throws stops the ones after
                // it.
                try {
                    for (HybridListener listener : listeners) {
                        listener.onAttach(host);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }


    }
}
