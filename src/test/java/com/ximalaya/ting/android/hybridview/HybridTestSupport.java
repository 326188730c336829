/*
 * Builds the hybrid container the way a host starts it, then drives one page in it from a test.
 * start calls freshProcess first, then initializes HybridEnvironment with the host's provider list
 * and HybridEnvironment2 with its API list, network adapter and tag engine; HybridViewTest runs it
 * before making an instance. Each instance owns one activity, a recording Host and a PageWebView
 * that a HybridView is attached to. call pushes a prompt message through the WebView's chrome
 * client and returns its key, and answer idles the main looper until a script given to the WebView
 * carries that key's callback payload.
 */
package com.ximalaya.ting.android.hybridview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.jsapi.JsApi;
import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;
import com.ximalaya.ting.android.hybridview.jsapi.keyboard.HideKeyboardAction;
import com.ximalaya.ting.android.hybridview.jsapi.navigation.GetPageDataAction;
import com.ximalaya.ting.android.hybridview.jsready.JsReadyModule;
import com.ximalaya.ting.android.openplatform.jssdk.JsSdkNetworkAdapter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** What the tests share: the host's start-up, a page in HybridView, and the page's prompt calls. */
public final class HybridTestSupport {

    /** The host's registry-1 initializer, as the open platform's adds "env" for env.jsReady. */
    public static class HostInitializer extends HybridInitializer {
        /**
         * Adds JsReadyModule under the name "env" on top of whatever the base initializer sets up;
         * HybridEnvironment.init receives this class, not an instance.
         */
        public HostInitializer(Application application) {
            super(application);
            addProvider("env", JsReadyModule.class);
        }
    }

    /** The host's registry-2 API list, as the open platform's adds its modules to "common". */
    public static class HostApi extends JsApi {
        /**
         * Two modules are added, "ui" with hideKeyboard and "page" with getPageData; start passes
         * this class to HybridEnvironment2's init.
         */
        public HostApi(Application application) {
            super(application);
            addProvider("ui", UiModule.class);
            addProvider("page", PageModule.class);
        }
    }

    /**
     * The action name is mapped in the no-argument constructor, so every new instance carries the
     * hideKeyboard mapping.
     */
    public static class UiModule extends JsProvider {
        public UiModule() {
            registerActionClass("hideKeyboard", HideKeyboardAction.class);
        }
    }

    /**
     * Same pattern as UiModule, for the single action "getPageData".
     */
    public static class PageModule extends JsProvider {
        public PageModule() {
            registerActionClass("getPageData", GetPageDataAction.class);
        }
    }

    /** The container's host (the Flutter web view's handler): keeps listeners and requests. */
    static final class Host implements ViewStateChecker.BridgeHandler {
        /**
         * A set, so registering one listener twice keeps a single entry; getListeners hands out a
         * copy, so a caller can unregister while iterating it.
         */
        final Set<HybridListener> listeners = new HashSet<>();
        /**
         * Every intent passed to createResponse, in order; tests read opened.get(0) as the first
         * link handed to the host.
         */
        final List<Intent> opened = new ArrayList<>();
        /**
         * started and waiting stay index-aligned: dispatchRequest appends to both, so
         * waiting.get(i) is the interceptor for started.get(i).
         */
        final List<Intent> started = new ArrayList<>();
        final List<HybridPage.ResultInterceptor> waiting = new ArrayList<>();
        /**
         * Scripts sent through evaluateScript, kept in order; nothing is run.
         */
        final List<String> messages = new ArrayList<>();

        @Override
        public void dispatchRequest(Intent intent, HybridPage.ResultInterceptor interceptor) {
            started.add(intent);
            waiting.add(interceptor);
        }

        @Override
        public NativeResponse createResponse(Intent req) {
            // Every request is accepted: the intent is recorded and success is returned without
            // starting anything.
            opened.add(req);
            return NativeResponse.success();
        }

        @Override
        public void evaluateScript(String script) {
            messages.add(script);
        }

        @Override
        public boolean back() {
            // Always reports the back press as handled.
            return true;
        }

        @Override
        public void registerListener(HybridListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterListener(HybridListener listener) {
            listeners.remove(listener);
        }

        @Override
        public Set<HybridListener> getListeners() {
            return new HashSet<>(listeners);
        }

        /**
         * Nothing is freed, so the recorded lists stay readable after release.
         */
        @Override
        public void release() {
        }
    }

    /** The page's WebView, keeping every URL and script it is given. */
    static final class PageWebView extends ScrollWebView {
        /**
         * Both loadUrl overloads append here before the real load, so calls with and without
         * headers land in one ordered list.
         */
        final List<String> loaded = new ArrayList<>();
        /**
         * Everything passed to evaluateJavascript; answer scans this list for callback scripts.
         */
        final List<String> scripts = new ArrayList<>();

        PageWebView(Context context) {
            super(context);
        }

        @Override
        public void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }

        @Override
        public void loadUrl(String url, java.util.Map<String, String> headers) {
            loaded.add(url);
            super.loadUrl(url, headers);
        }

        @Override
        public void evaluateJavascript(String script, android.webkit.ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    /** The start-up that OpenPlatform.initialize runs for the hybrid container. */
    static Application start() {
        // freshProcess runs first so the inits below start from a cleared registry and an unbuilt
        // HybridEnvironment2 rather than from what another test left.
        Application app = RuntimeEnvironment.getApplication();
        freshProcess();
        HybridEnv.setApplication(app);
        // HybridViewTest expects the user agent to end with a space and this string, and
        // HybridEnv.getVersion to give "1.0.0".
        HybridEnv.setAppName("iting(main)/1.0.0/android_1/dk");
        HybridEnvironment.init(app, HostInitializer.class);
        // InstanceHolder returns one shared instance, so this init and the tag engine binding
        // after it both act on the object whose initialized flag freshProcess cleared.
        HybridEnvironment2.InstanceHolder.getInstance().init(app, HostApi.class, new JsSdkNetworkAdapter());
        HybridEnvironment2.InstanceHolder.getInstance().bindTagParseEngine(new UrlHostExtractor());
        return app;
    }

    /**
     * The hybrid start runs once a process, but test classes share one sandbox: each test starts
     * from no registry and unbuilt services, so the host's own classes register (not another test's).
     */
    public static void freshProcess() {
        try {
            // The registry's static is cleared directly; the other two are reached by reflection:
            // HybridEnvironment's static instance is set to null and the shared
            // HybridEnvironment2's initialized flag to false.
            ProviderRegistry.instance = null;
            Field env = HybridEnvironment.class.getDeclaredField("instance");
            env.setAccessible(true);
            env.set(null, null);
            Field built = HybridEnvironment2.class.getDeclaredField("initialized");
            built.setAccessible(true);
            built.set(HybridEnvironment2.InstanceHolder.getInstance(), false);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field is a setup error, so it surfaces as an assertion failure
            // instead of a checked exception.
            throw new AssertionError(e);
        }
    }

    /**
     * Field initializers run in order before the constructor body: activity, then host, then the
     * view, whose createWebView override makes the PageWebView that web reads back.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final Host host = new Host();
    final HybridView view = new HybridView(activity) {
        @Override
        protected WebView createWebView(Context context) {
            return new PageWebView(context);
        }
    };
    /**
     * The cast holds because the anonymous HybridView above returns a PageWebView from
     * createWebView.
     */
    final PageWebView web = (PageWebView) view.getWebView();
    /**
     * Counter for call keys, per instance.
     */
    private int seq;

    HybridTestSupport() {
        // The WebView is put on screen before attach hands it, the activity and the recording host
        // to the view.
        activity.setContentView(web);
        view.attach(web, activity, host);
    }

    /** A page's prompt("callNative", ...); version "oxm" is the open-platform SDK's call. */
    String call(String version, String service, String action, JSONObject args) throws Exception {
        // Pre-increment, so keys start at "k1", then "k2", and never repeat within one instance.
        String key = "k" + (++seq);
        JSONObject cmd = new JSONObject().put("service", service).put("action", action);
        // A null version leaves the field out of cmd entirely instead of sending a null value.
        if (version != null) {
            cmd.put("version", version);
        }
        // For call("oxm", "page", "getPageData", null) the message holds cmd with service page,
        // action getPageData and version oxm, key k1, and args {}, since null args become an empty
        // object.
        JSONObject msg = new JSONObject().put("cmd", cmd).put("key", key).put("args", args == null ? new JSONObject() : args);
        // The result's callback does nothing; the answer is read later from evaluated scripts, not
        // from this result.
        JsPromptResult result = new JsPromptResult(r -> { });
        // Goes through the chrome client the view installed on the WebView, with "callNative" as
        // the message argument, as a page's prompt call would arrive.
        shadowOf(web).getWebChromeClient().onJsPrompt(web, web.getUrl(), "callNative", msg.toString(), result);
        return key;
    }

    /** Waits for the page's callback function to get the answer for key and returns it. */
    JSONObject answer(String key) throws Exception {
        // The key is matched in its JSON-quoted form, so k1 is looked for as callH5("k1", followed
        // by a space.
        String quoted = JSONObject.quote(key);
        // Up to 500 rounds of idle plus a 10 ms sleep, about five seconds, before failing with the
        // scripts seen so far.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // A snapshot is scanned so the list can grow without disturbing this loop.
            for (String s : new ArrayList<>(web.scripts)) {
                int at = s.indexOf("callH5(" + quoted + ", ");
                if (at >= 0) {
                    // The payload runs from after the prefix to one character before the end,
                    // dropping the closing parenthesis: for javascript:Q.callH5("k1", {"ret":0})
                    // json is {"ret":0} and _via is "Q.", the text between the scheme and callH5.
                    String json = s.substring(at + ("callH5(" + quoted + ", ").length(), s.length() - 1);
                    return new JSONObject(json).put("_via", s.substring("javascript:".length(), at));
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer for " + key + " in " + web.scripts);
    }

    /**
     * Same polling budget as answer, but it returns silently when time runs out, so the caller
     * must check its own condition afterwards.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
