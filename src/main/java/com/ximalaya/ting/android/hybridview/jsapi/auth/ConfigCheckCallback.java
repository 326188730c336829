/*
 * Turns the result of the remote check started by ConfigHandler into a response for the page's
 * JavaScript callback. When ret is 0 it resolves href, stamps the url, appKey and apiList key in
 * the manager's recentChecks so that a repeat within 30 seconds skips the remote call, and records
 * the success in ConfigStateCache for the host before it reports success. A nonzero ret passes its
 * code and msg through, and a transport error becomes code -1 with ret and msg in the data.
 */
package com.ximalaya.ting.android.hybridview.jsapi.auth;

import android.util.Log;

import com.ximalaya.ting.android.hybridview.Callback;
import com.ximalaya.ting.android.hybridview.HybridEnvironment2;
import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

final class ConfigCheckCallback implements Callback {
    /**
     * Shared singleton whose recentChecks map this callback writes on success.
     */
    final JsSdkConfigManager manager;
    final HybridHost hybridHost;
    final String href;
    final ConfigArgs configArgs;
    /**
     * The JavaScript callback of the original config call; each branch below invokes it at most
     * once.
     */
    final JsAction.Callback outerCallback;

    ConfigCheckCallback(JsSdkConfigManager jsSdkConfigManager, HybridHost hybridHost, String href, ConfigArgs configArgs, JsAction.Callback callback) {
        this.manager = jsSdkConfigManager;
        this.hybridHost = hybridHost;
        this.href = href;
        this.configArgs = configArgs;
        this.outerCallback = callback;
    }

    @Override
    public final void onSuccess(Object result) {
        AppMethodBeat.i(39009);
        // When result is null, neither branch runs and no response is sent.
        AuthorizedResult authorizedResult = (AuthorizedResult) result;
        if (authorizedResult != null) {
            if (authorizedResult.ret == 0) {
                String configUrl = HybridEnvironment2.InstanceHolder.getInstance().engine.resolve(this.href);
                // 此URL和appkey、jsapi 已经验证完毕
                JsSdkConfigManager jsSdkConfigManager = this.manager;
                String checkKey = configUrl + this.configArgs.appKey + this.configArgs.jsApiList;
                jsSdkConfigManager.recentChecks.put(checkKey, Long.valueOf(System.currentTimeMillis()));
                // recentChecks is a LinkedHashMap in insertion order, so the first key is the
                // oldest inserted; writing a 31st distinct key evicts that first one. Putting an
                // existing key again keeps its original place.
                if (jsSdkConfigManager.recentChecks.size() > 30) {
                    jsSdkConfigManager.recentChecks.remove(jsSdkConfigManager.recentChecks.keySet().toArray()[0]);
                }
                // Stored under the resolved URL, so ConfigStateCache lookups must use the resolved
                // form as well.
                JsSdkConfigManager.recordSuccess(this.hybridHost, configUrl, this.configArgs.appKey, this.configArgs.jsApiList);
                this.outerCallback.invoke(NativeResponse.success());
            } else {
                // The server's ret becomes the response code, e.g. ret 403 with msg "denied" is
                // passed on as is.
                this.outerCallback.invoke(NativeResponse.withCode((long) authorizedResult.ret, authorizedResult.msg));
            }
        }
        AppMethodBeat.o(39009);
    }

    @Override
    public final void onError(int code, String msg) {
        AppMethodBeat.i(39008);
        Log.e("JsSdkConfigManager", "getCheckJsApiHost onError " + code + " " + msg);
        JSONObject errorData = new JSONObject();
        try {
            errorData.put("ret", code);
            errorData.put("msg", msg);
            // The JSON data gives the page the raw code and msg, and the top-level code is always
            // -1.
            this.outerCallback.invoke(new NativeResponse(-1, " verify failed code:" + code + " msg : " + msg, errorData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(39008);
    }
}
