/*
 * Connects the hybrid view's JsSdkReporter interface to this platform's network layer. The
 * ConfigArgs overload reduces the page domain to its host and delegates to the string overload.
 * That overload builds a signed form and posts it to the check-api-list URL, parses the JSON reply
 * with Gson into an AuthorizedResult, and passes success or error to the caller's Callback.
 * isInternalUrl decides whether a page origin counts as internal. It accepts localhost in debug
 * builds, file-scheme pages in a HybridPage that has a component, and hosts equal to or under a
 * fixed set of domains. The class keeps no instance state.
 */
package com.ximalaya.ting.android.openplatform.jssdk;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.hybridview.Callback;
import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.JsSdkReporter;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JsSdkNetworkAdapter implements JsSdkReporter {

    public static final String ASSET_JS_FILE_PATH = "ya/ly.js";

    public void requestCheckJsSdkApiList(String packageName, String ak, String apiList, final Callback iJsSdkCallback) {
        AppMethodBeat.i(40753);
        // An empty or null package name fails at once with code -1 and sends no request; ak and
        // apiList go into the form as given, even if null.
        if (TextUtils.isEmpty(packageName)) {
            if (iJsSdkCallback != null) {
                iJsSdkCallback.onError(-1, "get domain error is empty");
            }
            AppMethodBeat.o(40753);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("app_key", ak);
        params.put("domain", packageName);
        params.put("js_api_list", apiList);
        OpenPlatform.getApplication();
        EncryptUtil encryptUtil = EncryptUtil.getInstance();
        OpenPlatform.getApplication();
        // sig is added last, so kkNJCCObKx sees only the three fields already in the map and never
        // its own entry.
        params.put("sig", encryptUtil.kkNJCCObKx(encryptUtil.context, params));

        UrlConfig.init();
        CommonRequestM.basePostRequest(UrlConfig.getCheckApiListUrl(),
                params,
                new IDataCallBack<AuthorizedResult>() {
                    @Override
                    public void onSuccess(AuthorizedResult authorizedResult) {
                        AppMethodBeat.i(40707);
                        // Both outcomes check for null, so a null callback turns the call into a
                        // request whose result is dropped.
                        if (iJsSdkCallback != null) {
                            iJsSdkCallback.onSuccess(authorizedResult);
                        }
                        AppMethodBeat.o(40707);
                    }

                    @Override
                    public void onError(int i, String s) {
                        AppMethodBeat.i(40708);
                        if (iJsSdkCallback != null) {
                            iJsSdkCallback.onError(i, s);
                        }
                        AppMethodBeat.o(40708);
                    }
                },
                new CommonRequestM.ResponseParser<AuthorizedResult>() {
                    @Override
                    public AuthorizedResult success( String response) throws Exception {
                        AppMethodBeat.i(40467);
                        // Nothing is caught here; a malformed response body leaves any Gson
                        // exception to the request layer.
                        AuthorizedResult result = new Gson().fromJson(response, AuthorizedResult.class);
                        AppMethodBeat.o(40467);
                        return result;
                    }
                });

        AppMethodBeat.o(40753);
    }

    @Override
    public void requestCheckJsSdkApiList(ConfigArgs domain, Callback<AuthorizedResult> callback) {
        AppMethodBeat.i(40754);
        requestCheckJsSdkApiList(Uri.parse(domain.domain).getHost(), domain.appKey, domain.jsApiList, callback);
        AppMethodBeat.o(40754);
    }

    @Override
    public String getAssetJsFilePath() {
        return ASSET_JS_FILE_PATH;
    }

    @Override
    public void postJsSdkActionError(String host, String reason) {
    }

    @Override
    public boolean isInternalUrl(HybridHost hybridHost, String originFile) {
        AppMethodBeat.i(40755);
        if (!TextUtils.isEmpty(originFile)){
            // The match is a plain substring test on the whole string, so "localhost" in a path or
            // query also passes, but only in debug builds.
            if (ConstantsOpenSdk.isDebug && originFile.contains("localhost")){
                AppMethodBeat.o(40755);
                return true;
            }
            Uri uri = Uri.parse(originFile);
            if (hybridHost instanceof HybridPage){
                Component instance = ((HybridPage) hybridHost).getComponent();
                boolean isLocal = uri != null && uri.getScheme() != null && uri.getScheme().contains("file");
                if (isLocal && instance != null){
                    AppMethodBeat.o(40755);
                    return true;
                }
            }
            // The uri is parsed without a scheme check, so a relative or opaque value can give a
            // null host, which the emptiness test below rejects.
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                boolean internalUrl = host != null && ("component.xm".equals(host)
                        || hostMatches(host, "xmcdn.com")
                        || hostMatches(host, InternalDomainCheck.XIMALAYA_INTERNAL_DOMAIN));
                if (internalUrl) {
                    AppMethodBeat.o(40755);
                    return true;
                }
            }
        }

        AppMethodBeat.o(40755);
        return false;
    }

    /**
     * The match ignores case and requires a dot boundary: for "xmcdn.com", "XMCDN.com" and
     * "img.xmcdn.com" match, but "fakexmcdn.com" does not.
     */
    private static boolean hostMatches(String host, String domain) {
        String d = domain.trim().toLowerCase(Locale.ROOT);
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals(d) || h.endsWith("." + d);
    }

    @Override
    public void doStaticUpload(HybridHost hybridHost, String originFile, String fileName, String type, long sessionId
            , final NativeResponse responseCallback) {
    }
}
