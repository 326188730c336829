/*
 * Hosts a WebView that loads either plain web pages or packaged component pages, and wires it to a
 * JS bridge, offline resource interception and load statistics. A load starts in loadUrl or
 * loadUrlWithComp. Component URLs are resolved through ComponentLoader into onComponentLoaded, and
 * every path ends in loadUrlDirect, which hands the final URL to the WebView. The inner
 * HybridWebViewClient and HybridChromeClient then follow page start, progress, finish and error.
 * They forward each callback to the optional webViewClient and chromeClient delegates. Both
 * rewrite the shared url, pageId, pageUrl and component fields, and use jsInjected, injectFlag and
 * injectOnAttach to decide when the JS SDK script is injected.
 */
package com.ximalaya.ting.android.hybridview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.ximalaya.android.resource.offline.intercept.ResourceInterceptor;
import com.ximalaya.android.resource.offline.model.ResourceStream;
import com.ximalaya.ting.android.hybridview.cache.ComponentCache;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.component.CompPage;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.ComponentLoader;
import com.ximalaya.ting.android.hybridview.error.ActionException;
import com.ximalaya.ting.android.hybridview.resource.ResourceResponses;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;
import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;
import com.ximalaya.ting.android.hybridview.state.ComponentRecord;
import com.ximalaya.ting.android.hybridview.statistics.StatisticsManager;
import com.ximalaya.ting.android.hybridview.view.FadeCallback;
import com.ximalaya.ting.android.hybridview.view.WarnTipViewManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class HybridView extends HybridContainerBase {

    public static final String TAG = HybridView.class.getSimpleName();

    /**
     * The single WebView owned by this container. It is created in the constructor and set to null
     * by destroy(), so callers must not use it after destroy().
     */
    public WebView webView;

    /**
     * Load-time record for the current page. It is bound in loadUrlDirect and reset before every
     * new load, and onPageFinished fills in its finish time to compute the run time.
     */
    public ComponentRecord loadMonitor = new ComponentRecord();

    /**
     * Component behind the current page, or null for plain http pages. Set in onComponentLoaded or
     * onPageStarted, and cleared whenever an http URL is loaded.
     */
    public Component component;

    private WarnTipViewManager tipView;

    /**
     * Master switch for SDK injection. When false, onProgressChanged and onPageFinished never
     * inject the script.
     */
    private boolean jsInjectEnabled = true; // 配置是否在加载网页的时候加载JS SDK代码

    /**
     * True once the SDK script has been injected into the current page. Every new load in loadData
     * and loadUrlDirect clears it, so each page gets its own injection.
     */
    protected boolean jsInjected = false;

    /**
     * When true, destroy() first tells the page its status is false through the JS bridge.
     * onDestroy sets it, and any new load or an ordinary page start clears it.
     */
    public boolean needsStatusReset = false;

    private boolean injectFlag = false;

    /**
     * Set when progress passed the injection point before the view was attached. attach() then
     * injects the script and clears this flag.
     */
    protected boolean injectOnAttach = false;

    /**
     * is our webview can goBack.
     */
    private boolean canGoBack = false;

    /**
     * Mirrors the WebView's forward-history state. It is updated in doUpdateVisitedHistory.
     */
    private boolean canGoForward = false;

    /**
     * The URL as requested, component-scheme form included. retry() and reportError() reuse it,
     * and onPageStarted rewrites it to follow the URL actually shown.
     */
    String url;

    private String compId;

    /**
     * pageId and pageUrl are mutually exclusive: a component page sets pageId and clears pageUrl,
     * and a plain web page does the reverse. getCurrentUrl and addBaseParams rely on that split.
     */
    String pageId;

    String pageUrl;

    /**
     * flag for reload
     */
    boolean reloadWithComp = false;

    /**
     * System user agent captured once in the constructor. The app name is always appended to it,
     * and onComponentLoaded can drop it for components whose config asks for the app agent only.
     */
    String baseUserAgent;

    /**
     * Optional delegates supplied by the host. The inner clients forward their callbacks to these
     * first, and for URL loading, SSL errors and request interception a delegate can take over the
     * result.
     */
    public DelegateChromeClient chromeClient = null;

    public WebViewClient webViewClient = null;

    /**
     * Told about every URL that is about to load, from loadData and loadUrlDirect.
     */
    protected UrlChangeListener listener;

    /**
     * When true, a new load first calls getClickHandler().
     */
    boolean clearOnLoad = true;

    /**
     * Attached as a listener in attach() and removed in destroy(). On attach it asks a HybridPage
     * host for its event handler.
     */
    private HybridListener lifecycleListener = new HybridListener.NoOpListener() {

        private long timestamp = -1;

        @Override
        public void onAttach(HybridHost host) {
            super.onAttach(host);
            if (host != null && host instanceof HybridPage) {
                ((HybridPage) host).getEventHandler();
            }
        }
    };

    /**
     * Base class for the host-supplied chromeClient delegate. Each override only calls the
     * platform default, so subclasses change just the callbacks they need.
     */
    public static class DelegateChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
    }

    /**
     * Callback for hosts that need to know the URL each load is about to open.
     */
    public interface UrlChangeListener {
        public void onUrlChanged(String url);
    }

    /**
     * Last URL seen by onProgressChanged and the highest progress reached for it. A lower value
     * for the same URL is read as a fresh load of that page.
     */
    final class ProgressState {
        String url;
        int progress;
    }

    private ProgressState progressState = null;

    /**
     * Builds and configures the WebView, then registers this view with the shared in-memory
     * component cache. A null WebView from createWebView skips all setup but the registration.
     */
    public HybridView(Context context) {
        super(context);
        webView = createWebView(this.context);
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            // baseUserAgent is null on first construction, so this captures the platform agent
            // before the app name is appended below.
            if (baseUserAgent == null)
                baseUserAgent = settings.getUserAgentString();
            settings.setBuiltInZoomControls(false);
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setDatabaseEnabled(true);// 启用数据库
            settings.setGeolocationEnabled(true);// 启用地理定位
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // Third-party cookies can only be set per WebView from API 21 onward.
            if (Build.VERSION.SDK_INT >= 21) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            String userAgent = HybridEnv.getAppName();
            settings.setUserAgentString((baseUserAgent + " " + userAgent));
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            // Removes these built-in JavaScript interfaces on API 11 and above so page scripts
            // cannot reach them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
            if (HybridEnv.isDebug() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                WebView.setWebContentsDebuggingEnabled(true);
            webView.setWebChromeClient(new HybridChromeClient());
            webView.setWebViewClient(new HybridWebViewClient());
        }
        // The cache keeps observers as weak references, so it never keeps this view reachable.
        // Unregistering first stops the same view from being listed twice.
        ComponentCache componentCache = ComponentManager.SingletonHolder.getInstance().memoryCache;
        if (componentCache.observers == null) {
            componentCache.observers = new HashSet<>();
        }
        componentCache.unregister(this);
        componentCache.observers.add(new WeakReference<>(this));
    }

    /**
     * Factory hook so subclasses can supply a different WebView type. The default is a
     * ScrollWebView bound to the container's context.
     */
    protected WebView createWebView(Context context) {
        return new ScrollWebView(this.context);
    }

    @Override
    public final WebView getWebView() {
        return webView;
    }

    @Override
    public final void attach(View view, Activity refActivity, ViewStateChecker.BridgeHandler adapter) {
        // inject js on attach
        if (injectOnAttach) {
            HybridInjecter.injectScript(this);
            Log.i(TAG, "timeline inject js interface completely on attach");
            this.jsInjected = true;
            this.injectOnAttach = false;
        }
        super.attach(view, refActivity, adapter);
        addListener(lifecycleListener);
    }

    @Override
    protected void retry() {
        loadMonitor.reset();
        if (reloadWithComp)
            loadUrlWithComp(url, compId);
        else
            webView.reload();
    }

    @Override
    public final void loadUrl(String url) {
        // 无条件reload
        loadMonitor.reset();
        swapInjectFlag(true);
        loadUrlWithComp(url, null);
    }

    @Override
    public final String getOriginUrl() {
        return webView.getUrl();
    }

    /**
     * Load the data into the webview.
     */
    public final void loadData(String baseUrl, String data, String mimeType, String encoding,
                               String historyUrl) {
        if (!isAttached())
            return;
        this.url = baseUrl;
        this.compId = null;
        if (clearOnLoad) {
            getClickHandler();
        }
        this.pageUrl = baseUrl;
        this.pageId = null;
        if (listener != null)
            listener.onUrlChanged(baseUrl);
        getEventHandler();
        webView.stopLoading();
        needsStatusReset = false;
        jsInjected = false;
        webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Load the url into the webview.
     */
    @TargetApi(11)
    public void loadUrlWithComp(String url, String compId) {
        if (!isAttached())
            return;

        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url is null");
        }
        if (HybridEnv.isDebug())
            Log.d(TAG, "load url:" + url + ", compId:" + compId);
        this.url = url;
        this.compId = compId;

        // 外部协议跳转
        final Uri uri = Uri.parse(url);
        final String scheme = uri.getScheme();
        // Goes external when the URI is opaque (for example mailto:x), or when its scheme is not
        // http or https and its host is not component.xm. A hierarchical URL on host component.xm
        // with any scheme stays in the component path below.
        if (uri.isOpaque() || !"http".equals(scheme) & !"https".equals(scheme) & !"component.xm".equals(uri.getHost())) {
            startActivityForResult(new Intent(Intent.ACTION_VIEW, uri));
            // After handing off, stay put if the WebView already shows a real page. Otherwise step
            // back so the container is not left empty.
            String rootUrl = webView.getUrl();
            if (!TextUtils.isEmpty(rootUrl) && !"about:blank".equals(rootUrl))
                return;
            goBack();
            return;
        }

        // Loading app data
        if (!url.toLowerCase().startsWith("http")) {
            // reset warn tip view
            if (tipView != null) {
                // Resets the warning tip before a new component load, so a tip from the previous
                // page is not carried over.
                tipView.shown = false;
                tipView.animating = true;
            }
            String cpId = uri.getQueryParameter("compId");
            String cpPage = uri.getQueryParameter("compPage");
            String fallbackUrl = uri.getQueryParameter("degradeUrl");
            String directUrl = uri.getQueryParameter("url");

            // load url without component
            if (TextUtils.isEmpty(cpId) || TextUtils.isEmpty(cpPage)) {
                if (!TextUtils.isEmpty(directUrl)) {
                    loadUrlWithComp(directUrl, cpId);
                }
                else {
                    reportError(413, "compId or compPage is null", 0, fallbackUrl);
                }
                return;
            }

            // load with component
            // compute fallback page url
            if (TextUtils.isEmpty(fallbackUrl)) {
                ComponentManager manager = ComponentManager.SingletonHolder.getInstance();
                if (!TextUtils.isEmpty(cpId)) {
                    Component debug = manager.debugCache.getComponent(cpId);
                    fallbackUrl = (debug == null ? null : debug.degradeUrl);
                    if (TextUtils.isEmpty(fallbackUrl)) {
                        Component release = manager.assetCache.getComponent(cpId);
                        fallbackUrl = (release == null ? null : release.degradeUrl);
                    }
                }
            }

            if (TextUtils.isEmpty(cpId) || TextUtils.isEmpty(cpPage)) {
                throw new IllegalArgumentException("compId or compPage is null");
            }

            if (clearOnLoad) {
                getClickHandler();
            }

            // Loading is asynchronous. The callback passes the resolved fallback along, so
            // onComponentLoaded can report an error and fall back if the component or page cannot
            // be found.
            ComponentLoader loader = new ComponentLoader();
            final String degradeUrl = fallbackUrl;
            ComponentLoader.LoadCallback cb = new ComponentLoader.LoadCallback() {
                @Override
                public void onResult(Component loaded, CompPage page, int status) {
                    onComponentLoaded(loaded, page, degradeUrl);
                }
            };
            loader.load(cpId, cpPage, cb, null, null);
        } else {
            // Load external http
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url is null");
            }
            if (clearOnLoad) {
                getClickHandler();
            }
            if (!TextUtils.isEmpty(compId)) {

            }
            // A plain web page: record it as pageUrl with no pageId so statistics and
            // getCurrentUrl report the URL itself.
            this.pageUrl = url;
            this.pageId = null;
            loadUrlDirect(url);
        }
    }

    /**
     * Completes a component load. It records the component and page and builds the local page URL
     * with the original query. It may change the user agent, and may require login before calling
     * loadUrlDirect. A missing component or page reports error 413 as retryable, with the
     * fallback.
     */
    private void onComponentLoaded(Component loaded, CompPage page, String fallbackUrl) {
        if (!isAttached())
            return;
        if (loaded == null || page == null) {
            reportError(413, "页面有些问题，请稍后再试", 1, fallbackUrl);
            return;
        }
        this.component = loaded;
        this.pageId = page.getName();
        this.pageUrl = null;
        final String compPageUrl = page.getUrl() + "?" + Uri.parse(this.url).getEncodedQuery();
        if (component != null) {
            Log.i("domain", "Stoken set cookie when comp is load");
            if (webView != null) {
                WebSettings settings = webView.getSettings();
                // uaType 1 keeps only the app agent, without the system one
                boolean appAgentOnly = component.config != null && component.config.defaultUa == 1;
                // With defaultUa 1 the agent becomes a single space plus the app name. Otherwise
                // it is the captured system agent, a space and the app name.
                settings.setUserAgentString((appAgentOnly ? " " : baseUserAgent + " ") + HybridEnv.getAppName());
            }
        }
        // Pages marked needLogin run the account provider's login action first. After it answers,
        // the page loads only if the user is now logged in; otherwise, or on any exception,
        // refresh() runs instead.
        if (page.needLogin && !HybridEnvironment.isLoggedIn()) {
            try {
                if (HybridEnvironment.getInstance() != null)
                    HybridEnvironment.getInstance().initService();
                ActionRouter router = ProviderRegistry.instance.getProvider("account");
                String currentUrl = getWebView().getUrl();
                if (router == null) {
                    throw new ActionException(String.format("No suitable service: %1$s, %2$s", "account", "login"),
                            "login", "account");
                }
                router.dispatch(this, "login", null, currentUrl, new JsAction.Callback() {
                    @Override
                    protected void onResult(NativeResponse response) {
                        if (HybridEnvironment.isLoggedIn())
                            loadUrlDirect(compPageUrl);
                        else
                            refresh();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                refresh();
            }
            return;
        }
        loadUrlDirect(compPageUrl);
    }

    /**
     * Handles a load that went nowhere. If the WebView already shows a real page it stays there.
     * If it is empty or on about:blank, it goes back.
     */
    final void refresh() {
        if (!isAttached())
            return;
        String rootUrl = webView.getUrl();
        if (!TextUtils.isEmpty(rootUrl) && !"about:blank".equals(rootUrl)) {
            getClickHandler();
            return;
        }
        goBack();
    }

    /**
     * The single place that hands a URL to the WebView. It notifies the listener and binds the
     * load monitor to either the component page or the plain URL. It then stops any load in
     * progress and clears the injection state, so the new page is injected afresh.
     */
    final void loadUrlDirect(String directUrl) {
        if (!isAttached())
            return;
        if (listener != null) {
            listener.onUrlChanged(directUrl);
        }
        // start monitor
        if (!TextUtils.isEmpty(pageId))
            loadMonitor.bind(this.component, pageId);
        else if (!TextUtils.isEmpty(pageUrl))
            loadMonitor.bind(null, pageUrl);

        getEventHandler();
        webView.stopLoading();
        needsStatusReset = false;
        jsInjected = false;
        // http loads drop the component and send the current history entry as Referer, but only
        // when that entry is itself http. Component pages loaded from local files always get a
        // fixed Referer.
        if (directUrl.toLowerCase().startsWith("http")) {
            component = null;
            WebBackForwardList backforward = webView.copyBackForwardList();
            String lastUrl = "";
            if (backforward != null && backforward.getCurrentItem() != null) {
                lastUrl = backforward.getCurrentItem().getUrl();
            }
            if (!TextUtils.isEmpty(lastUrl) && lastUrl.startsWith("http")) {
                Map<String, String> headers = new HashMap<>();
                headers.put("Referer", lastUrl);
                webView.loadUrl(directUrl, headers);
            } else {
                webView.loadUrl(directUrl);
            }
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put("Referer", "http://m.mediahost.example");
            webView.loadUrl(directUrl, headers);
        }
    }

    /**
     * Reports a load failure. With a fallback URL it resets the monitor and loads the fallback in
     * place of an error, and error and msg then go only into the stat map. Without one, the click
     * handler shows the error, with canRetry telling it whether retrying is offered.
     */
    final void reportError(int error, String msg, int canRetry, String fallbackUrl) {
        if (!isAttached())
            return;
        HashMap<String, Object> map = new HashMap<>();
        map.put("scheme", this.url);
        map.put("type", error);
        map.put("note", msg);
        if (!TextUtils.isEmpty(fallbackUrl))
            map.put("redirect", 1);
        addBaseParams(map);
        if (!TextUtils.isEmpty(fallbackUrl)) {
            // release resource
            loadMonitor.reset();
            loadUrlWithComp(fallbackUrl, null);
            return;
        }
        String logMsg = new StringBuilder().append(msg).append(" (").append(error).append(")").toString();
        FadeCallback cb = getClickHandler();
        cb.onLoadError(canRetry);
    }

    @Override
    public final void onDestroy() {
        needsStatusReset = true;
    }

    @Override
    public final Component getComponent() {
        return component;
    }

    /**
     * Sets injectFlag and returns its previous value. Callers use the pair to read and clear the
     * flag, then put back what they decide.
     */
    private boolean swapInjectFlag(boolean flag) {
        boolean old = this.injectFlag;
        this.injectFlag = flag;
        return old;
    }

    @Override
    public final String getCurrentUrl() {
        return !TextUtils.isEmpty(pageId) ? pageId : pageUrl;
    }

    /**
     * Tears down the WebView. It first swaps in inert clients, so late callbacks cannot reach this
     * object: prompts get a failure response. It then navigates to about:blank before destroying.
     * When WebViewPatchChecker says a patch is needed, destruction waits until about:blank has
     * finished loading; otherwise it happens at once.
     */
    public void destroy() {
        if (needsStatusReset) {
            JsSdkBridge.InstanceHolder.instance.loadJavascript(HybridView.this, "javascript:window.YA._setStatus(false)");
        }
        WebView v = webView;
        if (v != null) {
            v.stopLoading();
            final WebView currentWebView = webView;
            v.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    if (WebViewPatchChecker.isWebViewPatchNeeded(currentWebView.getContext())) {
                        if (!TextUtils.isEmpty(url) && url.contains("about:blank")) {
                            try {
                                currentWebView.destroy();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            v.setWebChromeClient(new WebChromeClient() {

                @Override
                public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                          android.webkit.JsPromptResult result) {
                    result.confirm(NativeResponse.fail().toString());
                    return true;
                }
            });
            v.removeAllViews();

            try {
                v.loadUrl("about:blank");
                if (!WebViewPatchChecker.isWebViewPatchNeeded(v.getContext())) {
                    v.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            webView = null;
        }
        if (lifecycleListener != null)
            handler.unregisterListener(lifecycleListener);

        // Removes this view from the shared cache's observers. If the set was never created there
        // is nothing to remove.
        ComponentCache componentCache = ComponentManager.SingletonHolder.getInstance().memoryCache;
        if (null == componentCache.observers) {
            return;
        }

        componentCache.unregister(this);
    }

    /**
     * if the webview can goBack.
     *
     * @return true if can goback.
     */
    public final boolean hasBackHistory() {
        // Needs both the flag kept in doUpdateVisitedHistory and the WebView's live answer, and is
        // false once the WebView has been destroyed.
        return canGoBack && webView != null && webView.canGoBack();
    }

    /**
     * Adds component id, page id and version, or only the page URL for web pages, plus the JS root
     * path, to a stat map. The caller's map is filled in place.
     */
    private void addBaseParams(HashMap<String, Object> map) {
        if (map == null)
            map = new HashMap<>();
        if (component != null && !TextUtils.isEmpty(pageId)) {
            map.put("compid", component.id);
            map.put("pageid", pageId);
            map.put("compv", component.version);
        } else if (!TextUtils.isEmpty(pageUrl)) {
            map.put("pageid", pageUrl);
        }
        map.put("jsv", HybridEnvironment.getRootPath());
        StatisticsManager.SingletonHolder.getInstance();
    }

    @Override
    public final String getUrl() {
        return url;
    }

    /**
     * Main WebViewClient. It runs the JS SDK handler and the external delegate before its own
     * logic, keeps the page-identity fields in step with what the WebView actually loads, injects
     * the SDK script, and finishes load statistics.
     */
    final class HybridWebViewClient extends WebViewClient {
        /**
         * Uptime at the last page start and at the last error, used for the elapsed-time log and
         * to ignore a finish event that follows an error.
         */
        private long pageStartTime = 0;

        private long lastErrorTime = 0;

        private boolean hasError = false;

        /**
         * JSSDK 拦截处理
         */
        private JsSdkWebViewClient navigationHandler = new JsSdkWebViewClient(HybridView.this);

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
            if (navigationHandler != null) {
                navigationHandler.onPageStarted(view, url, bitmap);
            }
            if (null != webViewClient) {
                webViewClient.onPageStarted(view, url, bitmap);
            }
            // A new page clears the error state and the component-reload request, so retry() after
            // this page reloads the WebView directly.
            hasError = false;
            reloadWithComp = false;
            pageStartTime = SystemClock.uptimeMillis();
            Log.i(TAG, "WEB: " + url);

            final Uri uri = Uri.parse(url);
            // A file page reached without a known component, such as one opened from history, is
            // matched to a stored component by its compId query parameter. On a match, url is
            // rebuilt in component form from the query; on a miss the page counts as unidentified.
            if (!uri.isOpaque() && "file".equals(uri.getScheme())) {
                if (component == null) {
                    // prefix component
                    String cpId = uri.getQueryParameter("compId");
                    String cpPage = uri.getQueryParameter("compPage");
                    if (!TextUtils.isEmpty(cpId)) {
                        component = ComponentManager.SingletonHolder.getInstance().getDbComponent(cpId);
                    }
                    pageId = (component == null ? null : cpPage);
                    HybridView.this.url = (component == null ? url : "iting://component.xm?" + uri.getEncodedQuery());
                    pageUrl = null;
                }
            } else {
                // prefix http
                pageUrl = url;
                component = null;
                pageId = null;
                HybridView.this.url = url;
            }
            // Ordinary web, file, component and blank pages cancel a pending status reset. Links
            // ending in .apk leave it in place.
            if (url.startsWith("file://") || url.contains("//component.xm") || (url.startsWith("http") && !url.endsWith(".apk"))
                    || url.startsWith("about:blank")) {
                needsStatusReset = false;
            }

            super.onPageStarted(view, url, bitmap);
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            progressState = null;
            if (null != webViewClient) {
                webViewClient.onPageFinished(view, url);
            }

            if (!isAttached()) {
                return;
            }
            getEventHandler();

            // 加载出错后，可能再次onPageFinished
            long ts = SystemClock.uptimeMillis() - lastErrorTime;
            // The WebView can report a finish right after onReceivedError. That finish is ignored
            // so the failed page is not injected or counted as a success.
            if (ts > 0 && ts < 200) {
                return;
            }

            // progress not trigger
            getEventHandler();
            boolean flag = false;
            if (jsInjectEnabled) {
                // Injects when injectFlag was set, or when nothing has injected yet and no
                // injection is waiting for attach. For example, after loadUrl() the flag is true,
                // so injection always happens here even if progress had passed 10.
                flag = swapInjectFlag(false) || !jsInjected && !injectOnAttach;
                if (flag) {
                    HybridInjecter.injectScript(HybridView.this);
                    jsInjected = true;
                    Log.i(TAG, "timeline inject js interface completely on pagefinish");
                }
            }
            // Leaves injectFlag equal to whether this call injected.
            swapInjectFlag(flag);

            // stop monitor
            if (!TextUtils.isEmpty(url) && url.toLowerCase().startsWith("http")) {
                ComponentRecord record = loadMonitor;
                record.finishTime = System.currentTimeMillis();
                Log.d("comp_monitor", "page load success");
                // A load time is sent only when the monitor was bound and both times were set. The
                // record is then cleared to -1 so the next finish without a fresh bind is not
                // counted twice.
                if ((record.component != null || !TextUtils.isEmpty(record.source)) && record.startTime > 0
                        && record.finishTime > 0) {
                    HashMap<String, Object> params = new HashMap<>();
                    if (record.component != null) {
                        params.put("compid", record.component.id);
                        params.put("compv", record.component.version);
                    }
                    params.put("pageid", record.source);
                    params.put("directload", record.active);
                    params.put("jsv", HybridEnvironment.getRootPath());
                    params.put("runloop", (record.finishTime - record.startTime));
                    StatisticsManager.SingletonHolder.getInstance();
                }
                record.startTime = -1;
                record.finishTime = -1;
                record.active = true;
                FadeCallback cb = getClickHandler();

                // A tip flagged for display is shown once, after a successful http load. Its stub
                // is inflated on first use, and a message 2000 ms later goes to the tip handler.
                if (tipView != null && tipView.shown) {
                    tipView.shown = false;
                    if (null == tipView.warnView && null != tipView.warnStub) {
                        tipView.warnView = tipView.warnStub.inflate().findViewWithTag("component_tip_warn");
                    }
                    if (null != tipView.warnView) {
                        tipView.warnView.setVisibility(View.VISIBLE);
                    }
                    if (tipView.handler != null) {
                        tipView.handler.sendEmptyMessageDelayed(0, 2000l);
                    }
                }
            }

            long elapsed = SystemClock.uptimeMillis() - pageStartTime;

            Log.i(TAG, "WEB ELAPSE: " + elapsed + "ms");
            super.onPageFinished(view, url);
        }

        @Override
        public final void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            if (null != webViewClient) {
                webViewClient.doUpdateVisitedHistory(view, url, isReload);
            }
            canGoBack = view.canGoBack();
            canGoForward = view.canGoForward();

            if (!TextUtils.isEmpty(lastHistoryUrl)) {
                WebBackForwardList backforward = view.copyBackForwardList();
                // A repeat of the last URL, with exactly two history entries and back possible, is
                // ignored. lastHistoryUrl stays unchanged in that case.
                if (lastHistoryUrl.equals(url) && view.canGoBack() && backforward != null && backforward.getSize() == 2) {
                    return;
                }
            }

            lastHistoryUrl = url;
            getEventHandler();
            boolean canBack = canGoBack;
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (null != webViewClient) {
                webViewClient.onReceivedError(view, errorCode, description, failingUrl);
            }
            if (!isAttached()) {
                return;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
            lastErrorTime = SystemClock.uptimeMillis();

            hasError = true;
            FadeCallback cb = getClickHandler();
            StringBuilder errbuf = new StringBuilder("加载失败");
            errbuf.append("(").append(errorCode).append(":").append(description).append(")");
            cb.onLoadError(1);
        }

        private String lastHistoryUrl = "";

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 优先让JS SDK处理
            if (navigationHandler != null && navigationHandler.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
            boolean preInterept = null != webViewClient ? webViewClient.shouldOverrideUrlLoading(view, url) : false;
            if (preInterept) {
                return preInterept;
            }
            if (isLegacyWebViewLink(url))
                return false;
            // A detached view blocks the navigation without loading anything.
            if (!isAttached())
                return true;

            if (url.startsWith("about:blank")) {
                // do not resolve
                return true;
            } else if (url.startsWith("file://")) {
                swapInjectFlag(true);
                loadUrlDirect(url);
                return true;
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.startsWith("http://maps.google.com/") ||
                        url.startsWith("http://www.youtube.com/") ||
                        url.toLowerCase().startsWith("http://market.android.com/") ||
                        url.endsWith(".apk")) {
                    openExternal(url);
                    return true;
                } else if (url.contains("&tag=external") || url.contains("?tag=external")) {
                    openExternal(url);
                    return true;
                } else if (url.startsWith("http://") || url.startsWith("https://")) {
                    loadUrl(url);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else {
                // Any other scheme is handed to the system, or loaded as a component when its host
                // is component.xm.
                openExternal(url);
            }
            return true;
        }

        /**
         * On API 19 only, lets the WebView load a fixed payment host and links tagged
         * loadtag=webview by itself. Any other version or URL returns false.
         */
        private static boolean isLegacyWebViewLink(String url) {
            try {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && url.startsWith("http")) {
                    if (url.startsWith("http://wx.tenpay.com") || url.startsWith("https://wx.tenpay.com")) {
                        return true;
                    }
                    if (url.contains("&loadtag=webview") || url.contains("?loadtag=webview")) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (null != webViewClient) {
                webViewClient.onReceivedSslError(view, handler, error);
            } else {
                handler.cancel();
            }
        }

        /**
         * Component-host URLs are loaded in place. Anything else goes to an ACTION_VIEW activity,
         * and a toast shows the URL if that throws.
         */
        private void openExternal(String url) {
            try {
                Uri uri = Uri.parse(url);
                if ("component.xm".equals(uri.getHost())) {
                    loadUrl(url);
                    return;
                }
                startActivityForResult(new Intent(Intent.ACTION_VIEW, uri));
                return;
            } catch (Exception e) {
                Toast.makeText(context, "无法打开链接\n" + url, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            ResourceResponses.resolveResponse(component, url);
            ResourceStream offline = ResourceInterceptor.intercept(url);
            if (offline != null) {
                return new WebResourceResponse(offline.mimeType, offline.encoding, offline.stream);
            }
            if (null != webViewClient) {
                return webViewClient.shouldInterceptRequest(view, url);
            }
            return null;
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            Component component = HybridView.this.component;
            if (request != null) {
                ResourceResponses.resolveResponse(component, request.getUrl().toString());
                ResourceStream offline = ResourceInterceptor.intercept(request.getUrl().toString());
                if (offline != null) {
                    return new WebResourceResponse(offline.mimeType, offline.encoding, offline.stream);
                }
            }
            if (null != webViewClient) {
                return webViewClient.shouldInterceptRequest(view, request);
            }
            return null;
        }

    }

    /**
     * Main WebChromeClient. It routes JS prompts to the SDK bridge, injects the SDK at the right
     * moment during progress, logs console output, asks the user about location access, and
     * handles fullscreen custom views such as video.
     */
    final class HybridChromeClient extends WebChromeClient {
        /**
         * No-op listener registered while a custom view is shown.
         */
        private HybridListener lifecycle = new HybridListener.NoOpListener() {
        };

        /**
         * The fullscreen view, its platform callback and the parent background saved while it is
         * shown. A non-null callback means fullscreen is active.
         */
        private View customView;

        private CustomViewCallback customViewCallback;

        private Drawable savedBackground;

        private JsSdkWebChromeClient jsPromptHandler = new JsSdkWebChromeClient(HybridView.this);

        @Override
        public final void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (null != chromeClient) {
                chromeClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                               WebChromeClient.FileChooserParams fileChooserParams) {
            if (null != chromeClient) {
                return chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            } else
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            String msg = consoleMessage.message();
            StringBuilder msgbuf = new StringBuilder();
            msgbuf.append(msg).append(",source:").append(consoleMessage.sourceId()).append("(")
                    .append(consoleMessage.lineNumber()).append(")");
            if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                // record console error message
                HashMap<String, Object> map = new HashMap<>();
                map.put("note", msgbuf.toString());
                addBaseParams(map);
            }
            if (HybridEnv.isDebug()) {
                msg = msgbuf.insert(0, "[console]").toString();
                // Hybrid记录错误消息
                switch (consoleMessage.messageLevel()) {
                    case ERROR:
                        Log.e(TAG, msg);
                        break;
                    case DEBUG:
                        Log.d(TAG, msg);
                        break;
                    case LOG:
                    case TIP:
                        Log.d(TAG, msg);
                        break;
                    case WARNING:
                        Log.w(TAG, msg);
                        break;
                    default:
                        Log.d(TAG, msg);
                        break;
                }
            }
            return true;
        }

        @Override
        public final void onConsoleMessage(String message, int lineNumber, String sourceID) {
            StringBuilder msgbuf = new StringBuilder();
            msgbuf.append(message).append(",source:").append(sourceID).append("(").append(lineNumber).append(")");
            String msg = msgbuf.toString();
            // record console error message
            HashMap<String, Object> map = new HashMap<>();
            map.put("note", msgbuf.toString());
            addBaseParams(map);

            msg = msgbuf.insert(0, "[console]").toString();
            // Hybrid记录错误消息
            if (HybridEnv.isDebug()) {
                Log.d(TAG, msg);
            }
            super.onConsoleMessage(message, lineNumber, sourceID);
        }

        @Override
        public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            if (!ViewStateChecker.isViewUsable(getView(), getRefActivity())) {
                return true;
            }
            if (chromeClient != null && chromeClient.onJsAlert(view, url, message, result))
                return true;
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // ximalaya js-sdk
            if (HybridEnvironment.getInstance() != null)
                HybridEnvironment.getInstance().initService();
            boolean handled = jsPromptHandler.onJsPrompt(view, url, message, defaultValue, result);
            return handled || super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            final String requestOrigin = origin;
            final GeolocationPermissions.Callback permissionCallback = callback;
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()
                    || !ViewStateChecker.isViewUsable(getView(), getRefActivity())) {
                permissionCallback.invoke(requestOrigin, false, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                return;
            }
            new AlertDialog.Builder(activity)
                    .setMessage(requestOrigin + " 请求获取您的位置信息")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionCallback.invoke(requestOrigin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            permissionCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            permissionCallback.invoke(requestOrigin, false, false);
                        }
                    })
                    .show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public final void onProgressChanged(WebView view, int progress) {

            Log.i(TAG, "onProgressChanged 加载进度条：" + progress + "," + view.getUrl());

            if (!HybridView.this.jsInjectEnabled) {
                // do noting
            } else if (!jsInjected) {
                /** Sync Inject */
                if (progress > 10) {
                    boolean injectfalg = swapInjectFlag(false);
                    if (!injectfalg) {

                        if (!attached) {
                            injectOnAttach = true;
                            Log.i(TAG, "timeline inject js interface wait for attach" + progress);
                        } else {
                            HybridInjecter.injectScript(HybridView.this);
                            jsInjected = true;
                            Log.i(TAG, "timeline inject js interface completely on progress " + progress);
                        }
                    }
                    swapInjectFlag(injectfalg);
                }
            }

            getEventHandler();

            if (null != chromeClient) {
                chromeClient.onProgressChanged(view, progress);
            }

            // Tracks the highest progress per URL. If the same URL drops back, for example from 80
            // to 10, it is being loaded again, so injectFlag is set to defer injection to
            // onPageFinished. A new URL starts a fresh record.
            if (!TextUtils.isEmpty(view.getUrl())) {
                if (HybridView.this.progressState != null && HybridView.this.progressState.url.equals(view.getUrl())) {
                    if (HybridView.this.progressState.progress > progress) {
                        HybridView.this.swapInjectFlag(true);
                    } else {
                        HybridView.this.progressState.progress = progress;
                    }
                } else {
                    HybridView.this.progressState = new ProgressState();
                    HybridView.this.progressState.url = view.getUrl();
                    HybridView.this.progressState.progress = progress;
                }
            }

            super.onProgressChanged(view, progress);
        }

        @Override
        public final void onShowCustomView(View view, CustomViewCallback callback) {
            if (customViewCallback != null) {
                onHideCustomView();
                callback.onCustomViewHidden();
                return;
            }
            if (!ViewStateChecker.isViewUsable(getView(), getRefActivity())) {
                return;
            }

            Activity activity = getActivity();
            ViewGroup scrollerView = (ViewGroup) webView.getParent();
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
            webView.setVisibility(View.GONE);
            scrollerView.addView(view, layoutParams);
            savedBackground = scrollerView.getBackground();
            scrollerView.setBackgroundColor(Color.BLACK);

            customView = view;
            customViewCallback = callback;

            Window win = activity.getWindow();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            WindowManager.LayoutParams attrs = win.getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(attrs);
            win.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            addListener(lifecycle);
            getEventHandler();
        }

        @Override
        public final void onHideCustomView() {
            if (customView == null) {
                customViewCallback = null;
                getEventHandler();
                return;
            }
            if (!isAttached())
                return;

            Activity activity = getActivity();

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ViewGroup scrollerView = (ViewGroup) customView.getParent();
            if (scrollerView != null) {
                scrollerView.removeView(customView);
                if (savedBackground != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        scrollerView.setBackground(savedBackground);
                    } else {
                        // noinspection deprecation
                        scrollerView.setBackgroundDrawable(savedBackground);
                    }
                    savedBackground = null;
                }
            }
            webView.setVisibility(View.VISIBLE);
            customView = null;

            Window win = activity.getWindow();
            WindowManager.LayoutParams attrs = win.getAttributes();
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            win.setAttributes(attrs);
            win.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (customViewCallback != null)
                customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            getEventHandler();
        }
    }
}
