/*
 * Platform view that shows the web view from a WebViewController, optionally under a native title
 * bar with back and share buttons. createView reads the creation params and builds a FrameLayout
 * holding the web view and, unless the mode is 0, an inflated title bar. Clicks on the title bar
 * pass through the click aspect to handleClick, which sends "back" or "share" to Flutter over the
 * controller's channel. Flutter can call "setTitle" and "showShare" in return, and these arrive in
 * handleMethodCall. Inflation and clicks are routed through AspectJ closures, and each method body
 * is bracketed by paired AppMethodBeat i and o calls.
 */
package com.ximalaya.android.sleeping.flutter.channels.platformview.webview;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.umzid.R;
import com.ximalaya.android.sleeping.PlatformViewHost;
import com.ximalaya.android.sleeping.flutter.channels.platformview.PlatformView;
import com.ximalaya.android.sleeping.flutter.channels.webviewflutter.WebViewController;
import com.ximalaya.commonaspectj.LayoutInflaterAspect;
import com.ximalaya.commonaspectj.ViewClickAspect;
import com.ximalaya.ting.android.openplatform.util.StatusBarUtil;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PlatformWebView extends PlatformView implements
        View.OnClickListener,
        WebViewController.MethodCallHandler {

    // join points for the woven click and inflate aspects
    private static final JoinPoint.StaticPart onClickJoinPoint;
    private static final JoinPoint.StaticPart inflateJoinPoint;

    private WebViewController webViewController;
    private TextView titleView;
    private String title;
    private View backButton;
    private View shareButton;
    /**
     * 0 means no title bar, 1 uses the title_translate layout, and 2 uses the classic layout with
     * a title and pushes the web view below the bar.
     */
    private int titleBarMode = 2;
    /**
     * Applied to the web view only when it differs from white.
     */
    private int backgroundColor = Color.WHITE;

    static {
        // Builds the static join point parts once per class load; the click and inflate paths
        // reuse them for every join point.
        AppMethodBeat.i(1522);
        Factory factory = new Factory("PlatformWebView.java", PlatformWebView.class);
        onClickJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick",
                "com.ximalaya.android.sleeping.flutter.channels.platformview.webview.PlatformWebView",
                "android.view.View", "v", "", "void"), 68);
        inflateJoinPoint = factory.makeSJP("method-call",
                factory.makeMethodSig("1", "inflate", "android.view.LayoutInflater", "int:android.view.ViewGroup:boolean",
                "resource:root:attachToRoot", "", "android.view.View"), 162);
        AppMethodBeat.o(1522);
    }

    public PlatformWebView(PluginRegistry.Registrar registrar, PlatformViewHost viewHost, int viewId, Map<String, Object> params) {
        super(registrar, viewHost, viewId, params);
    }

    @Override
    public final View createView(PluginRegistry.Registrar registrar, int viewId, Map<String, Object> params) {
        try {
            AppMethodBeat.i(1518);
            // With null params every option keeps its field value.
            if (params != null) {
                if (params.containsKey("showTitleBar")) {
                    // The value must be an Integer; any other type throws ClassCastException,
                    // which rethrow passes on.
                    titleBarMode = (int) params.get("showTitleBar");
                }
                // The title is read only in mode 2 and falls back to the app name string when
                // absent.
                if (titleBarMode == 2) {
                    if (params.containsKey("title")) {
                        title = params.get("title").toString();
                    } else {
                        title = getContext().getString(R.string.app_name);
                    }
                }
                if (params.containsKey("backgroundColor")) {
                    Map<String, Object> color = (Map<String, Object>) params.get("backgroundColor");
                    if (color != null) {
                        // Each channel must be an int from 0 to 255; for example, a 255, r 0, g 0,
                        // b 0 gives opaque black, 0xFF000000.
                        backgroundColor = Color.argb((int) color.get("a"), (int) color.get("r"),
                                (int) color.get("g"), (int) color.get("b"));
                    }
                }
            }

            // Passing this as the handler routes "setTitle" and "showShare" calls into
            // handleMethodCall.
            webViewController = new WebViewController(registrar.activity(), registrar.messenger(), viewId, params, registrar, this);
            // This local container shadows the inherited field; it is returned and then placed
            // inside the base container.
            FrameLayout container = new FrameLayout(getContext());
            WebView webView = (WebView) webViewController.getView();
            if (backgroundColor != Color.WHITE) {
                webView.setBackgroundColor(backgroundColor);
            }
            int statusBarHeight = StatusBarUtil.getStatusBarHeight(getContext());
            int titleBarHeight = getResources()
                    .getDimensionPixelSize(com.ximalaya.android.sleep.R.dimen.host_title_bar_height);
            FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            if (titleBarMode == 2) {
                // For example, a 72 px status bar and a 132 px title bar start the web view 204 px
                // from the top.
                webParams.topMargin = titleBarHeight + statusBarHeight;
            }
            container.addView(webView, webParams);

            // Mode 0 returns only the web view and leaves the container background unset.
            if (titleBarMode == 0) {
                AppMethodBeat.o(1518);
                return container;
            }

            container.setBackgroundColor(Color.WHITE);
            int layoutId = titleBarMode == 1
                    ?com.ximalaya.android.sleep.R.layout.layout_webview_title_translate
                      :com.ximalaya.android.sleep.R.layout.layout_webview_title_classic;
            // the inflate call runs through the layout inflater aspect, which calls inflateView
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // The join point arguments are the layout id, this as root and false, and the state
            // array repeats them at the indexes that InflateClosure reads.
            JoinPoint joinPoint = Factory.makeJP(inflateJoinPoint, this, inflater,
                    new Object[]{Integer.valueOf(layoutId), this, Boolean.FALSE});
            LayoutInflaterAspect.getInstance();
            Object[] state = {this, inflater, layoutId, this, Boolean.FALSE, joinPoint};
            // attachToRoot is false, so the bar is not added to this view here; it is added to the
            // container below with its own params.
            View titleBar = (View) LayoutInflaterAspect.aroundLayoutInflate(
                    new InflateClosure(state).linkClosureAndJoinPoint(4112));
            backButton = titleBar.findViewById(com.ximalaya.android.sleep.R.id.back);
            shareButton = titleBar.findViewById(com.ximalaya.android.sleep.R.id.share);
            // Share stays hidden until Flutter calls "showShare" with true.
            shareButton.setVisibility(GONE);
            backButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);

            if (titleBarMode == 2) {
                titleView = (TextView) titleBar.findViewById(com.ximalaya.android.sleep.R.id.title);
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
            FrameLayout.LayoutParams titleParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    titleBarHeight);
            // A mode other than 0, 1 or 2 reaches this point with the classic layout, no title
            // text and no status bar margin.
            if (titleBarMode == 1 || titleBarMode == 2) {
                titleParams.topMargin = statusBarHeight;
            }
            container.addView(titleBar, titleParams);
            AppMethodBeat.o(1518);
            return container;
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged.
            throw rethrow(thrown);
        }
    }

    static final void handleClick(PlatformWebView platformWebView, View v, JoinPoint joinPoint) {
        AppMethodBeat.i(1523);
        // The click is reported to the tracking agent before it is forwarded to Flutter.
        PluginAgent.aspectOf().onClick(joinPoint);
        String tag = null;
        // Only the back and share buttons use this listener, so the tag becomes "back" or "share".
        if (v.getId() == com.ximalaya.android.sleep.R.id.back) {
            tag = "back";
        } else if (v.getId() == com.ximalaya.android.sleep.R.id.share) {
            tag = "share";
        }
        // After dispose the controller is null, so a click then only gets tracked.
        if (platformWebView.webViewController != null && platformWebView.webViewController.methodChannel != null) {
            platformWebView.webViewController.methodChannel.invokeMethod(tag, null);
        }
        AppMethodBeat.o(1523);
    }

    @Override
    public void onClick(View v) {
        try {
            AppMethodBeat.i(1519);
            // the click runs through the click aspect, which calls handleClick
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            ViewClickAspect.getInstance();
            Object[] state = {this, v, joinPoint};
            ViewClickAspect.aroundClick(new OnClickClosure(state).linkClosureAndJoinPoint(69648));
            AppMethodBeat.o(1519);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void dispose() {
        AppMethodBeat.i(1520);
        super.dispose();
        if (webViewController != null) {
            webViewController.dispose();
        }
        webViewController = null;
        AppMethodBeat.o(1520);
    }

    @Override
    public final void handleMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1521);
        switch (methodCall.method) {
            case "setTitle":
                String title = (String) methodCall.arguments;
                // Empty titles are ignored, as is every call when no title view exists (any mode
                // but 2), but Flutter still gets success.
                if (!TextUtils.isEmpty(title) && titleView != null) {
                    titleView.setText(title);
                }
                result.success(null);
                break;
            case "showShare":
                if (shareButton != null) {
                    // The argument must be a Boolean; null or another type throws.
                    boolean visible = (boolean)methodCall.arguments();
                    shareButton.setVisibility(visible ? VISIBLE : GONE);
                }
                result.success(null);
                break;
            default:
                result.notImplemented();
        }
        AppMethodBeat.o(1521);
    }

    static final View inflateView(LayoutInflater inflater, int layoutId, ViewGroup root, boolean attachToRoot) {
        AppMethodBeat.i(1524);
        View view = inflater.inflate(layoutId, root, attachToRoot);
        AppMethodBeat.o(1524);
        return view;
    }

    // rethrows a checked throwable without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
