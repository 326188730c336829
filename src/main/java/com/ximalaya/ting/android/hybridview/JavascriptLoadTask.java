/*
 * Runs on the main thread, queued by JsSdkBridge.loadJavascript, and loads a script into the
 * host's WebView as a javascript: URL. It skips the load when the host is detached or has no
 * WebView.
 */
package com.ximalaya.ting.android.hybridview;

import android.util.Log;

class JavascriptLoadTask implements Runnable {
    final JsSdkBridge bridge;
    final HybridHost host;
    final String script;

    JavascriptLoadTask(JsSdkBridge bridge, HybridHost host, String script) {
        this.bridge = bridge;
        this.host = host;
        this.script = script;
    }

    @Override
    public void run() {
        try {
            if (host.isAttached() && host.getWebView() != null) {
                String scriptInUse = script;
                // For example "init()" becomes "javascript:init()"; text that already starts with
                // "javascript" is loaded unchanged.
                if (!script.startsWith("javascript")) {
                    scriptInUse = "javascript:" + script;
                }
                host.getWebView().loadUrl(scriptInUse);
            } else {
                Log.w("comp_hybridbridge", "loadJavascript:cannot access WebView now, probably already destroyed..");
            }

        } catch (Exception e) {
            Log.e("comp_hybridbridge", "loadJavascript failed..", e);
        }
    }
}
