/*
 * Web view for pages shown inside a Flutter container, linked to the Flutter side through
 * FlutterContainerEventHandler. Before a URL loads, an interceptor syncs cookies. Hosts on the
 * HostUtils whitelist get the request layer's cookies plus the UbtSession id written into
 * CookieManager, while other hosts make a logged-in user's session refresh. Below Android Q,
 * keyboard focus runs through an InputProxyView created when the web view asks for an input
 * connection proxy. focusAllowed and the request and restore methods move focus between that proxy
 * and the container view. loadUrl sends http(s) URLs to the page loader, non-http URLs on the
 * component host to ComponentLoader, and any other URI to startPage.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import core.platform.app.sleep.flutter.channel.webview.FlutterTipView;
import core.platform.app.sleep.flutter.channel.webview.FocusRunnable;
import core.platform.app.sleep.flutter.channel.webview.InputProxyView;
import core.platform.app.sleep.flutter.channel.webview.ResultRunnable;
import core.platform.app.sleep.flutter.channel.webview.SessionCallback;
import core.platform.host.base.hybrid.ComponentLoadCallback;
import core.platform.host.base.hybrid.component.ComponentLoader;
import core.platform.host.base.hybrid.degrade.DegradeManager;
import core.platform.host.base.hybrid.view.TipView;
import core.platform.host.base.track.ubt.UbtSession;
import core.platform.host.base.util.account.session.SessionManager;
import core.platform.host.base.util.account.session.UserState;
import core.platform.host.base.util.host.HostUtils;
import core.widget.ui.base.input.keyboard.KeyboardUtils;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import io.flutter.plugin.common.MethodChannel;

public class FlutterHybridView extends HybridView {

    /**
     * Flutter-side view hosting this web view; focus returns here when the proxy is given up.
     */
    public final View containerView;
    public InputProxyView inputProxy;
    public View focusedView;
    public String ubtCookie;
    /**
     * While false, a newly focused view still gets a new proxy, but focus does not move to it and
     * the proxy check returns false.
     */
    public boolean focusAllowed = true;

    public FlutterHybridView(@NonNull final Activity activity, View containerView, MethodChannel channel) {
        super(activity);
        this.containerView = containerView;
        // The interceptor runs syncCookies with the application context and the URL about to load.
        setInterceptor((InterceptBeforeLoadUrl) url -> syncCookies(activity.getApplicationContext(), url));
        // The handler registers itself on the channel, so Flutter's calls on it reach that
        // handler.
        attachHandler(containerView, activity, new FlutterContainerEventHandler(this, containerView, channel));
}

    /**
     * Focus moves at once, and a FocusRunnable for the view is posted on the container's queue so
     * that it runs on a later pass.
     */
    private void setInputConnectionTarget(View view) {
        view.requestFocus();
        containerView.post(new FocusRunnable(this, view));
    }

    /**
     * Below Android Q this re-allows focus, refocuses the current proxy if there is one, and
     * leaves answering the result to a posted ResultRunnable. From Q on, the result is answered
     * with null at once.
     */
    public void requestFocusInput(final MethodChannel.Result result) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final View oldProxyView = inputProxy;
            focusAllowed = true;
            if (null != oldProxyView) {
                oldProxyView.requestFocus();
            }
            containerView.post(new ResultRunnable(this, oldProxyView, result));
        } else {
            result.success(null);
        }
}

    public void requestFocusAsync(final MethodChannel.Result result) {
        // Cleared before the null check, so with no proxy the flag stays false and the result is
        // answered with null. Below Q with a proxy, the flag is set back to true and the container
        // view takes focus. From Q on, the flag stays false.
        focusAllowed = false;
        if (null == inputProxy) {
            result.success(null);
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            final View oldFocused = containerView;
            focusAllowed = true;
            if (null != oldFocused) {
                oldFocused.requestFocus();
            }
            containerView.post(new ResultRunnable(this, oldFocused, result));
        } else {
            result.success(null);
        }
    }

    /**
     * From Q on, the superclass decides alone. Below Q the queried view is remembered in
     * focusedView, and a different view gets a new InputProxyView. That proxy takes focus only
     * when focusAllowed is true; when it is false, false is returned without consulting the
     * superclass.
     */
    @Override
    public boolean checkInputConnectionProxy(View view) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return super.checkInputConnectionProxy(view);
        }
        final View oldFocused = focusedView;
        focusedView = view;
        //操作了同一个view不必要创建新的proxy
        if (oldFocused == view) {
            return super.checkInputConnectionProxy(view);
        } else {
            inputProxy = new InputProxyView(containerView, view, view.getHandler());
            if (!focusAllowed) {
                return false;
            }
            setInputConnectionTarget(inputProxy);
        }
        return super.checkInputConnectionProxy(view);
    }

    @Override
    public void clearFocus() {
        // After clearing, focus returns to the container only if a proxy has been created.
        super.clearFocus();
        if (null != inputProxy) {
            setInputConnectionTarget(containerView);
        }
    }

    /**
     * Resets the page speed monitor first. With backPending set, the last URL and component id go
     * through loadUrl again so the routing repeats; otherwise the web view reloads its current
     * page.
     */
    @Override
    public void reload() {
        getPageSpeedMonitor().reset();
        if (backPending) {
            loadUrl(lastLoadUrl, compId);
        } else {
            webView.reload();
        }
    }

    @Override
    public TipView getTipView() {
        // A new FlutterTipView is made on each call, so every caller gets its own instance.
        return new FlutterTipView(this);
}

    /**
     * Hides the keyboard from the container, then returns focus there if a proxy exists.
     */
    public void restoreFocus() {
        KeyboardUtils.instance.hide(containerView);
        if (null != inputProxy) {
            setInputConnectionTarget(containerView);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The container takes focus once this view is attached, after the superclass has handled
        // attachment.
        containerView.requestFocus();
    }

    public final void syncCookies(Context appContext, String url) {
        // An empty URL does nothing at all, not even a session refresh.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Starts true and turns false only for whitelisted hosts. If parsing throws, it stays true
        // and the refresh below may still run.
        boolean syncCookies = true;
        try {
            Uri uri = Uri.parse(url);
            if (uri.getHost() != null && HostUtils.Whitelist.whitelist.contains(uri.getHost())) {
                syncCookies = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // CookieSyncManager must exist before CookieManager is used on older platforms, so
        // createInstance runs on every call.
        CookieSyncManager.createInstance(appContext);
        CookieManager cookieManager = CookieManager.getInstance();

        // Below API 21, expired cookies are dropped first. From 21 on, flush() persists the
        // changes; below that, CookieSyncManager.sync() does.
        if (Build.VERSION.SDK_INT < 21) {

            cookieManager.removeExpiredCookie();

        }
        cookieManager.setAcceptCookie(true);
        // Cookie writing happens inside syncCookiesForUri, which returns early for hosts off the
        // whitelist.
        syncCookiesForUri(appContext, Uri.parse(url));
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
        // hosts outside the whitelist trigger a session refresh for logged-in users
        if (UserState.isLoggedIn() && syncCookies) {
            SessionManager.refresh(UserState.current.getUser(),
                    UserState.getUid(),
                    new SessionCallback(this),
                    true);
        }
}

    /**
     * Only whitelisted hosts get cookies. A null URI or a host without a match returns before
     * CookieManager is touched.
     */
    public final void syncCookiesForUri(Context appContext, Uri uri) {
        if (uri == null) {
            return;
        }
        String host = uri.getHost();
        boolean whiteForUrl = host != null && (uri.getHost() != null && HostUtils.Whitelist.whitelist.contains(uri.getHost()));

        if (!whiteForUrl) {
            return;
        }
        CookieSyncManager.createInstance(appContext);
        CookieManager cookieManager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT < 21) {

            cookieManager.removeExpiredCookie();

        }
        cookieManager.setAcceptCookie(true);

        try {
            String cookie = CommonRequestM.getInstance().getCookieForH5(uri);
            // The UBT pair is put in front of the request layer's cookie string and the fixed
            // domain and path suffix is stripped. Each ';'-separated pair is then set on its own
            // with that suffix added back, since setCookie takes one cookie per call. For a UBT
            // pair followed by uid=7, two setCookie calls are made.
            cookie = withUbtCookie(cookie).replace(";domain=.audio-host.example;path=/;", "");
            if (!TextUtils.isEmpty(cookie)) {
                String[] cookieArrays = cookie.split(";");
                for (String cookieKey : cookieArrays) {
                    if (!TextUtils.isEmpty(cookieKey)) {
                        cookieManager.setCookie(uri.toString(), cookieKey + ";domain=.audio-host.example;path=/;");
                    }
                }
            }

            boolean loged = UserState.isLoggedIn();
            // A logged-out user gets a _token cookie whose value is the text null.
            if (!loged) {
                String xd = "_token=null" + ";domain=.audio-host.example;path=/;";
                cookieManager.setCookie(uri.toString(), xd);
            }
        } catch (XimalayaException e) {
            e.printStackTrace();
        }
}

    /**
     * The UBT id is fetched once and cached in the field; if it comes back null, it is fetched
     * again on the next call. An empty id adds no prefix. With id u1 and old cookie a=1, the
     * result is the UBT pair for u1, a semicolon, then a=1.
     */
    public final String withUbtCookie(String oldCookie) {
        StringBuilder ubtCookie = new StringBuilder();
        if (this.ubtCookie == null) {
            this.ubtCookie = UbtSession.getUbtId();
        }
        if (!TextUtils.isEmpty(this.ubtCookie)) {
            ubtCookie.append("xmly_ubt=");
            ubtCookie.append(this.ubtCookie);
            ubtCookie.append(";");
        }
        ubtCookie.append(oldCookie);
        return ubtCookie.toString();
    }

    /**
     * Does nothing when canLoad() is false, and throws on an empty URL. The URL and compId are
     * kept for reload(). Hierarchical URIs whose scheme is http or https, or whose host is the
     * component host, are loaded here. Any other URI, including opaque ones such as a mailto link,
     * goes to startPage as a VIEW intent.
     */
    @Override
    public void loadUrl(String url, String compId) {
        if (canLoad()) {
            if (TextUtils.isEmpty(url)) {
                throw new IllegalArgumentException("url is null");
            }
            if (HybridEnv.isDebug()) {
                Log.d(TAG, "load url:" + url + ", compId:" + compId);
            }
            lastLoadUrl = url;
            this.compId = compId;
            Uri uri = Uri.parse(url);
            if (!uri.isOpaque()) {
                String scheme = uri.getScheme();
                boolean isHttp = "http".equals(scheme) || "https".equals(scheme) || "component.xm".equals(uri.getHost());
                if (isHttp) {
                    // URLs that reach this point without an http prefix are component URLs. Their
                    // compId, compPage, degradeUrl and url query parameters drive the load.
                    if (!url.toLowerCase().startsWith("http")) {
                        if (null != this.titleBar) {
                            this.titleBar.reset();
                        }

                        String compId1 = Uri.parse(url).getQueryParameter("compId");
                        String compPage = Uri.parse(url).getQueryParameter("compPage");
                        String degradeUrl = Uri.parse(url).getQueryParameter("degradeUrl");
                        String url1 = Uri.parse(url).getQueryParameter("url");
                        // Without both compId and compPage, the url parameter is loaded instead,
                        // recursively and with the possibly empty compId. Without that parameter,
                        // the error view shows code 413 with the degrade URL.
                        if (TextUtils.isEmpty(compId1) || TextUtils.isEmpty(compPage)) {
                            if (!TextUtils.isEmpty(url1)) {
                                this.loadUrl(url1, compId1);
                            } else {
                                this.showLoadError(413, "compId or compPage is null", 0, degradeUrl);
                            }

                            return;
                        }

                        if (TextUtils.isEmpty(degradeUrl)) {
                            // A missing degrade URL is looked up from the degrade config by
                            // component id.
                            degradeUrl = DegradeManager.Degrade.config.getDegradeUrl(compId1);
                        }

                        if (TextUtils.isEmpty(compId1) || TextUtils.isEmpty(compPage)) {
                            throw new IllegalArgumentException("compId or compPage is null");
                        }

                        // The tip view shows before loading starts. ComponentLoader then loads the
                        // component page and reports to a ComponentLoadCallback that carries the
                        // degrade URL.
                        if (this.showTipOnLoad) {
                            this.getTipView().show();
                        }

                        (new ComponentLoader()).load(compId1, compPage, new ComponentLoadCallback(this, degradeUrl));
                    } else {
                        if (TextUtils.isEmpty(url)) {
                            throw new IllegalArgumentException("url is null");
                        }

                        if (this.showTipOnLoad) {
                            this.getTipView().show();
                        }

                        TextUtils.isEmpty(compId);
                        // Direct web URLs record pageUrl and clear compPage before the page loads.
                        pageUrl = url;
                        compPage = null;
                        loadPageUrl(url);
                    }
                    return;
                }
            }

            startPage(new Intent("android.intent.action.VIEW", uri));
            String loadedUrl = getWebViewLoadedUrl();
            // After the hand-off, reload on blank is turned off when the web view has no loaded
            // URL or shows about:blank.
            if (TextUtils.isEmpty(loadedUrl) || "about:blank".equals(loadedUrl)) {
                setReloadOnBlank(false);
            }
        }
    }
}
