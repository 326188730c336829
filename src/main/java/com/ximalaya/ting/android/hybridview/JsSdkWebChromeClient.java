/*
 * Receives the bridge calls that pages make through prompt(), passes each to
 * JsSdkBridge.invokeService and answers the prompt with a NativeResponse JSON string. A message of
 * "callNative" is an asynchronous call whose command and arguments sit in the default value; any
 * other message is itself the JSON command of a synchronous call. Calls from a file page other
 * than the one loaded, or from a host whose view or activity is gone, are answered with fail.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.error.ActionException;

import java.util.HashMap;

import org.json.JSONObject;

public final class JsSdkWebChromeClient extends WebChromeClient {
    private HybridHost host;

    public JsSdkWebChromeClient(HybridHost host) {
        this.host = host;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message,
                              String defaultValue, JsPromptResult result) {
        // A mismatch between the calling and loaded URLs is only logged here; the file-page check
        // below is what rejects one.
        if (url != null && view != null && !url.equals(view.getUrl())) {
            Log.e("JsSdkWebChromeClient", "当前链接和打开链接不相同!");
        }
        if (HybridEnvironment2.InstanceHolder.getInstance() != null) {
            HybridEnvironment2.InstanceHolder.getInstance().initService();
        }

        if (url != null && view != null && url.startsWith("file") && view.getUrl() != null
                && view.getUrl().startsWith("file") && !url.equals(view.getUrl())
                && url.length() > 8 && view.getUrl().length() > 8) {
            result.confirm(NativeResponse.fail().toString());
            return true;
        }

        if (!isViewAlive(host.getView(), host.getActivity())) {
            result.confirm(NativeResponse.fail().toString());
            return true;
        }
        try {
            JSONObject args = null;
            // Empty, "{}" and "undefined" count as no arguments, and unparsable text is logged and
            // also leaves args null.
            if (defaultValue != null && !defaultValue.equals("") && !defaultValue.equals("{}") && !defaultValue.equals("undefined")) {
                try {
                    args = new JSONObject(defaultValue);
                } catch (Exception e) {
                    Log.w("JsSdkWebChromeClient", "read args fail, defaultValue: " + defaultValue, e);
                }
            }

            JsSdkBridge bridge = JsSdkBridge.InstanceHolder.instance;

            String service, action, prefix;
            boolean synchronous = false;
            if ("callNative".equals(message)) {
                // For example
                // {"cmd":{"service":"ui","action":"toast","version":"v2"},"key":"1","args":{}}
                // names an async call, and a missing version gives an empty prefix. Null args
                // throw here and end in the fail response below.
                JSONObject cmd = args.getJSONObject("cmd");
                service = cmd.getString("service");
                action = cmd.getString("action");
                prefix = cmd.optString("version");
            } else {
                JSONObject cmd = new JSONObject(message);
                service = cmd.getString("service");
                action = cmd.getString("action");
                prefix = cmd.optString("version");
                synchronous = true;
            }

            NativeResponse resp = bridge.invokeService(host, prefix, service, action, args, url, synchronous);

            // A non-null response is returned as it is. Null comes from a synchronous action that
            // exists; it is confirmed as success and the call then falls through to the
            // superclass.
            if (resp != null) {
                result.confirm(resp.toString());
                return true;
            }
            result.confirm(NativeResponse.success().toString());
        } catch (ActionException e) {
            HashMap<String, String> extInfo = new HashMap<String, String>();
            extInfo.put("note", e.getMessage());
            extInfo.put("function", e.getAction());
            result.confirm(NativeResponse.fail().toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            result.confirm(NativeResponse.fail().toString());
            return true;
        }

        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    private static boolean isViewAlive(View view, Activity activity) {
        if (view == null) return false;
        if (activity == null) return false;
        if (activity.isFinishing()) return false;
        if (activity.isRestricted()) return false;

        // isDestroyed and isAttachedToWindow need newer API levels. Any throwable from them is
        // logged, and the view then counts as alive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (activity.isDestroyed()) return false;
                if (!view.isAttachedToWindow()) return false;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
