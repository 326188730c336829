/*
 * Hosts a web verification page in a WebView supplied by the caller and reports the outcome
 * through WebVerifyCallback. setupView must run first, because it stores the WebView and installs
 * the settings and the inner client that loadUrl and the later callbacks depend on. A cookie
 * string given to setCookies is written into CookieManager for the page's host when loadUrl runs.
 * On Lollipop and later it is written again for each resource request to that host. The client
 * reads a fixed callback scheme as the verdict and reports load errors as failures, and destroy
 * detaches the WebView and tears it down.
 */
package com.ximalaya.ting.android.tool.risk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.MalformedURLException;
import java.net.URL;

public class RiskVerifyWebView {

    private WebView mWebView;
    private String cookies;
    private WebVerifyCallback mWebVerifyCallback;
    /**
     * Host of the last URL given to loadUrl. It is volatile because shouldInterceptRequest, which
     * compares request hosts against it, is called on a WebView worker thread rather than the UI
     * thread.
     */
    private volatile String mPageHost;
    /**
     * Set by loadUrl so that the next cookie write first removes session cookies, then cleared by
     * that write. This makes the clear happen once per page load, not on every intercepted
     * request.
     */
    private volatile boolean mClearSessionCookies;

    public RiskVerifyWebView() {
    }

    public void setWebVerifyCallback(WebVerifyCallback callback) {
        this.mWebVerifyCallback = callback;
    }

    public void setupView(WebView webView) {
        AppMethodBeat.i(2970);
        // Color 0 is fully transparent, so the views behind the WebView show through, and
        // rendering is forced into a software layer.
        webView.setBackgroundColor(0);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebView = webView;
        setupWebSettings(mWebView);

        AppMethodBeat.o(2970);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebSettings(WebView webView) {
        AppMethodBeat.i(2971);
        if (webView == null) {
            AppMethodBeat.o(2971);
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(false);
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setSupportZoom(true);

        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDatabaseEnabled(true);
        settings.setGeolocationEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted, so frames embedded from other hosts can keep their
            // own cookies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Web contents debugging follows the isDebug flag of the manager's config and stays
            // off when no config is set.
            boolean isIgnoreSSLError = RiskVerifyManager.getInstance().getRiskVerifyConfig() != null ?
                    RiskVerifyManager.getInstance().getRiskVerifyConfig().isDebug : false;
            WebView.setWebContentsDebuggingEnabled(isIgnoreSSLError);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //移除部分系统JavaScript接口
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Detaches these three named JavaScript interfaces, which some system WebViews
            // register on their own, so page scripts cannot call into them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the WebView load some insecure subresources on a secure page
            // instead of blocking all of them.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Installing the inner client connects interception, the callback scheme and error
        // reporting to this object's fields.
        webView.setWebViewClient(new RiskVerifyWebViewClient());

        AppMethodBeat.o(2971);
    }

    public void destroy() {
        AppMethodBeat.i(2972);
        if (mWebView != null) {
            try {
                // The view is removed from its parent before it is destroyed. All steps share one
                // try, so an exception skips the rest of the teardown and is only printed.
                if (mWebView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) (mWebView.getParent())).removeView(mWebView);
                }
                mWebView.loadUrl("about:blank");
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.setDownloadListener(null);
                mWebView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cleared even when teardown threw, so setupView must be called again before another
        // loadUrl.
        mWebView = null;

        AppMethodBeat.o(2972);
    }

    public void loadUrl(String url) {

        AppMethodBeat.i(2973);
        // A null or empty URL leaves the host, the clear flag and the page untouched.
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(2973);
            return;
        }
        // The host is recorded and the clear flag set before cookies are written. setCookies reads
        // the flag, and the interceptor compares request hosts with this value.
        mPageHost = getHost(url);
        mClearSessionCookies = true;
        setCookies(mWebView.getContext(), url);
        mWebView.loadUrl(url);
        AppMethodBeat.o(2973);
    }

    /**
     * 设置要写入webView的cookies
     */
    public void setCookies(String cookies) {
        this.cookies = cookies;
    }

    private void setCookies(Context context, String url) {
        AppMethodBeat.i(2974);
        // With no stored cookie string nothing is written, and mClearSessionCookies stays set
        // until a later write happens.
        if (TextUtils.isEmpty(cookies)) {
            AppMethodBeat.o(2974);
            return;
        }
        // Before Lollipop, CookieSyncManager must be created before its sync call at the end of
        // this method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (mClearSessionCookies) {
            mClearSessionCookies = false;
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeSessionCookie();
            } else {
                cookieManager.removeSessionCookies(null);
            }
        }
        StringBuilder cookie = new StringBuilder();
        String domain = getHost(url);
        cookie.append(";domain=").append(domain).append(";path=/;");
        if (!TextUtils.isEmpty(cookies)) {
            // Splitting on ';' makes each piece one cookie. A leading space in a piece is kept,
            // and empty pieces, such as the one after a trailing ';', are skipped.
            String[] xmCookies = cookies.split(";");
            if (xmCookies != null && xmCookies.length > 0) {
                for (String one : xmCookies) {
                    if (!TextUtils.isEmpty(one)) {
                        cookieManager.setCookie(url, one +
                                cookie.toString()
                        );
                    }
                }
            }
        }

        // Persists the written cookies: sync before Lollipop, flush from Lollipop on.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync(); // 同步
        } else {
            cookieManager.flush();
        }
        AppMethodBeat.o(2974);
    }


    public static String getHost(String url) {
        AppMethodBeat.i(2975);
        try {
            String host = new URL(url).getHost();
            if (TextUtils.isEmpty(host)) {
                AppMethodBeat.o(2975);
                return ".media-app.example";
            }
            AppMethodBeat.o(2975);
            return host;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(2975);
        return ".media-app.example";
    }

    /**
     * Handles the page's loading and navigation callbacks, reading mPageHost and
     * mWebVerifyCallback from the enclosing instance.
     */
    class RiskVerifyWebViewClient extends WebViewClient {

        private RiskVerifyWebViewClient() {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AppMethodBeat.i(2931);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    && TextUtils.equals(getHost(url), mPageHost)) {
                // This is called for every resource request, so cookies are refreshed per request
                // to the page's host on Lollipop and later. Returning null lets the WebView load
                // the resource normally.
                setCookies(view.getContext(), url);
            }
            AppMethodBeat.o(2931);
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AppMethodBeat.i(2932);
            // URLs that begin with this fixed scheme prefix carry the verdict in their code and
            // token query parameters.
            if (url != null && url.startsWith("appscheme://sync.captcha.example")) {
                Uri uri = Uri.parse(url);
                if (uri != null) {
                    String code = uri.getQueryParameter("code");
                    String token = uri.getQueryParameter("token");
                    // Only the exact string "0" counts as success, and a missing or different code
                    // calls onFail. The token is passed as found and is null when the parameter is
                    // absent.
                    if ("0".equals(code)) {
                        //success
                        if (mWebVerifyCallback != null) {
                            mWebVerifyCallback.onSuccess(token);
                        }
                    } else {
                        //fail
                        if (mWebVerifyCallback != null) {
                            mWebVerifyCallback.onFail("验证失败");
                        }
                    }
                }
                AppMethodBeat.o(2932);
                // Returning true consumes the callback URL, so the WebView never tries to navigate
                // to it, whether or not a verdict was delivered.
                return true;
            }
            // Any other URL gets the default behaviour, which lets the WebView load it itself.
            boolean b = super.shouldOverrideUrlLoading(view, url);
            AppMethodBeat.o(2932);
            return b;
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            AppMethodBeat.i(2933);
            // Lollipop and later pass a request object. Its URL is routed through the string
            // overload so both paths share the scheme check.
            boolean b = shouldOverrideUrlLoading(view, request.getUrl().toString());
            AppMethodBeat.o(2933);
            return b;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            AppMethodBeat.i(2934);
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (mWebVerifyCallback != null) {
                 // This older callback reports failure for any error it receives, with no
                 // main-frame filter.
                 mWebVerifyCallback.onFail("操作失败");
            }
            AppMethodBeat.o(2934);
        }

        @TargetApi(21)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            AppMethodBeat.i(2935);
            super.onReceivedError(view, request, error);
            // Errors from subresources such as images are ignored; only a failed main page load
            // reports failure.
            if (mWebVerifyCallback != null && request.isForMainFrame()) {
                mWebVerifyCallback.onFail("操作失败");
            }
            AppMethodBeat.o(2935);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            AppMethodBeat.i(2936);
            super.onPageFinished(view, url);
            AppMethodBeat.o(2936);
        }
    }

    /**
     * Receives the outcome: onSuccess gets the token from the callback URL, and onFail gets a
     * short message for a failed verdict or a load error.
     */
    public interface WebVerifyCallback {
        void onSuccess(String token);

        void onFail(String msg);

    }
}
