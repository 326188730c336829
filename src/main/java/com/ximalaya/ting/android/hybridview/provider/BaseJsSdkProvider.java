/*
 * Puts an authorization check and call logging in front of the actions of one JS SDK provider.
 * exec resolves the page URL and asks AuthRegistry whether this SDK and action may run there. On
 * success it wraps the caller's callback in an ActionCallback that carries the timing and URLs for
 * reporting. A denied call gets a 401 response; then, only when AuthRegistry holds saved URLs for
 * the context, the call is either reported through report or written as a diagnostic log line.
 * report and the static reportForProvider write the elapsed time and result through the
 * FileLogger.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.text.TextUtils;
import android.util.Pair;

import lib.hybrid.base.core.bridge.provider.auth.AuthRegistry;
import lib.hybrid.base.core.bridge.provider.ActionCallback;
import lib.hybrid.base.core.bridge.HybridContext;
import lib.hybrid.base.core.bridge.LogSink;
import lib.hybrid.base.core.bridge.Services;
import lib.hybrid.base.core.log.file.FileLogger;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.constant.ErrorCode;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseJsSdkProvider extends ActionProvider{

    @Override
    public void exec(final HybridContext context, String actionName, JSONObject jsonObject, String version, BaseJsSdkAction.ResponseCallback callback) {
        long callStartTime = System.currentTimeMillis();

        String sdkName = getSdkName();
        // context.getWebView() is dereferenced, so it must be non-null here; the raw url is what
        // gets logged, while resolveUrl is what authorization checks.
        String url = context.getWebView().getUrl();
        String resolveUrl = Services.Locator.INSTANCE.urlResolver.resolveCheckUrl(context, url);

        boolean authorized = AuthRegistry.Holder.INSTANCE.isAuthorized(context, resolveUrl, sdkName, actionName);
        if (authorized) {
            final String authKey;
            // Only common.config carries an auth key, taken from the appId argument:
            // {"appId":"a1"} gives a1, and a missing appId gives an empty string.
            if("common".equals(sdkName) && "config".equals(actionName)){
                authKey = jsonObject.optString("appId");
            }else{
                authKey = "";
            }
            BaseJsSdkAction action = getAction(actionName);

            // An authorized but unknown action does nothing and leaves the callback unanswered.
            if (action != null) {

                final String finalSdkName = sdkName;
                final NativeResponse[] delivered = new NativeResponse[1];
                try {
                    action.doAction(context, jsonObject, new ActionCallback(this, callback, delivered, context, authKey, finalSdkName, actionName, callStartTime, url, resolveUrl), url);
                } catch (Throwable e) {
                    e.printStackTrace();
                    LogSink logSink = Services.Locator.INSTANCE.logSink;
                    ((FileLogger) logSink).log("JSSDK", "action[" + finalSdkName + "." + actionName + "], Error " + e.toString());
                }
            }
            return;
        }

        String message = "jsApi " + getSdkName() + "." + actionName + " not authorized";
        NativeResponse response = new NativeResponse(ErrorCode.CODE_ERROR_NO_PERMISSION, message);

        // Same check as ResponseCallback.deliver: a callback disabled by reset gets nothing.
        if (callback.enabled) {
            callback.onResponse(response);
        }

        AuthRegistry authRegistry = AuthRegistry.Holder.INSTANCE;

        boolean observedByGhostHook = authRegistry.savedUrls.get(context) != null;



        if(observedByGhostHook){
            boolean urlSavedInGhostHook = authRegistry.hasSavedUrl(context, resolveUrl);

            // An empty statType goes in the authKey slot, so report looks the key up with
            // findSavedUrl.
            if(urlSavedInGhostHook){
                String statType = "";

                report(response, context, statType, sdkName, actionName, callStartTime, url, resolveUrl);
            }else{
                // The log line lists the saved URL keys back to back with no separator, then the
                // checked URL, the API name, and the option records joined by commas.
                LogSink logSink = Services.Locator.INSTANCE.logSink;
                StringBuilder builder = new StringBuilder();
                builder.append("url=")
                        .append(url)
                        .append(",savedUrl=");
                Map<String, Pair<String, String>> savedUrl = authRegistry.savedUrls.get(context);
                if(savedUrl!=null && savedUrl.keySet()!=null && savedUrl.keySet().size()>0){
                    for(String s:savedUrl.keySet()){
                        builder.append(s);
                    }
                }else{
                    builder.append("noUrl");
                }
                builder.append(",checkUrl=")
                        .append(resolveUrl)
                        .append(",api=")
                        .append(sdkName+"."+actionName)
                        .append(",optRecord=");
                List<String> hasOptRecord = authRegistry.optRecords.get(context);
                if(hasOptRecord != null && hasOptRecord.size()>0){
                    builder.append(TextUtils.join(",", hasOptRecord));
                }else{
                    builder.append("noOptRecord");
                }
                ((FileLogger) logSink).log("JSSDK_CONFIG", builder.toString());
            }
        }
    }

    /**
     * Strips the oxm_ prefix that JsSdkInitProviderOrActions adds: oxm_common gives common, while
     * a null or unprefixed name gives an empty string.
     */
    public final String getSdkName() {
        String currentProvider = getProviderName();
        if(currentProvider !=null && currentProvider.startsWith("oxm_")){
            currentProvider = currentProvider.substring(4);
        }else{
            currentProvider = "";
        }
        return currentProvider;
    }

    public final void report(NativeResponse response, HybridContext context, String authKey, String finalSdkName, String actionName, long callStartTime, String url, String savedUrl) {
        if(TextUtils.isEmpty(authKey)){
            authKey = (AuthRegistry.Holder.INSTANCE.findSavedUrl(context, savedUrl));
        }
        String statType = (finalSdkName + "." + actionName);
        // Measured from the callStartTime taken at the start of exec; a call begun at 1000 ms and
        // reported at 1035 ms records 35.
        long callElapsed = System.currentTimeMillis() - callStartTime;
        LogSink logSink = Services.Locator.INSTANCE.logSink;
        ((FileLogger) logSink).record(context, authKey, url, statType, callElapsed, response);
    }

    public static void reportForProvider(BaseJsSdkProvider provider, NativeResponse response, HybridContext context, String authKey, String finalSdkName, String actionName, long callStartTime, String url, String savedUrl) {
        provider.report(response, context, authKey, finalSdkName, actionName, callStartTime, url, savedUrl);
    }
}
