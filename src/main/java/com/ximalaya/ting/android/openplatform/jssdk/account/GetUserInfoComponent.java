/*
 * Answers the getUserInfo JS call with the logged-in user's profile as JSON, always delivered
 * through the JS callback. When nobody is logged in, it replies at once with only isLogin false.
 * Pages whose URL host passes InternalDomainCheck or equals component.xm get a fresh user-info
 * request, and the reply falls back to the cached login info if that request fails. Every other
 * host gets an access token fetched through AccountUtils in place of the stored login token. The
 * uid, isNew and, on the internal path, the token all come from the loginInfo read at entry, which
 * the callbacks capture.
 */
package com.ximalaya.ting.android.openplatform.jssdk.account;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.openplatform.jssdk.InternalDomainCheck;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.AccountUtils;
import com.ximalaya.ting.android.openplatform.manager.account.UserBaseInfoModel;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoComponent extends AccountComponentBase {

    @Override
    public final void handlePage(final HybridPage hybridPage, JSONObject args,
                                 final JsAction.Callback callback, Component component,
                                 String action) {
        AppMethodBeat.i(40813);
        super.handlePage(hybridPage, args, callback, component, action);

        try {
            // If the page URL has no host, host is null and the call takes the external token
            // branch below.
            Uri uri = Uri.parse(hybridPage.getUrl());
            String host = uri.getHost();
            final LoginInfoModelNew loginInfo = AccountManager.getInstance().getLoginInfo();
            // Either failure counts as logged out, because every field read below needs a non-null
            // loginInfo; the reply is then just {"isLogin":false}.
            if (!AccountManager.isLogin() || loginInfo == null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("isLogin", false);
                callback.invoke(NativeResponse.successWithData(jsonObject));
                // This early return skips the final closing call, so the pair opened at entry is
                // closed here.
                AppMethodBeat.o(40813);
                return;
            }

            // 内部域名返回用户信息及登录 token，其他域名换取 token 后返回
            if (host != null && (InternalDomainCheck.getInstance().isInternalDomain(host)
                    || "component.xm".equals(host))) {
                // withNew is a constant true, so isLogin and isNew are always added by both
                // callbacks.
                final boolean withNew = true;
                // The result arrives through this callback, so the reply to JS is sent from
                // onSuccess or onError, not from handlePage itself.
                CommonRequestM.getUserInfo(new IDataCallBack() {

                    @Override
                    public void onSuccess(Object object) {
                        AppMethodBeat.i(40043);
                        // The untyped callback hands back an Object, which is cast to
                        // UserBaseInfoModel.
                        UserBaseInfoModel userInfoModel = (UserBaseInfoModel) object;
                        if (userInfoModel != null) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // uid and token come from the stored login info, while nickname
                                // and avatar come from the freshly fetched model.
                                jsonObject.put("uid", loginInfo.getUid());
                                // The first non-empty size wins, trying large, then middle, then
                                // small. For example, an empty large URL with a set middle URL
                                // sends the middle one. A missing avatar object leaves imgUrl out
                                // entirely.
                                if (userInfoModel.getAvatar() != null) {
                                    String imgUrl = userInfoModel.getAvatar().getLarge();
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        imgUrl = userInfoModel.getAvatar().getMiddle();
                                    }
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        imgUrl = userInfoModel.getAvatar().getSmall();
                                    }
                                    jsonObject.put("imgUrl", imgUrl);
                                }

                                jsonObject.put("token", loginInfo.getToken());
                                jsonObject.put("nickName", userInfoModel.getNickname());
                                if (withNew) {
                                    jsonObject.put("isLogin", true);
                                    jsonObject.put("isNew", loginInfo.isFirst());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Sent even if a put threw, so JS can receive an object that lacks the
                            // fields after the failing one.
                            callback.invoke(NativeResponse.successWithData(jsonObject));
                        }
                        AppMethodBeat.o(40043);
                    }

                    @Override
                    public void onError(int i, String msg) {
                        AppMethodBeat.i(40042);
                        // When the request fails, the reply is built from the cached login info
                        // alone, with its small mobile logo as imgUrl, so the page still gets a
                        // logged-in result instead of an error.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("uid", loginInfo.getUid());
                            jsonObject.put("imgUrl", loginInfo.getMobileSmallLogo());
                            jsonObject.put("token", loginInfo.getToken());
                            jsonObject.put("nickName", loginInfo.getNickname());
                            if (withNew) {
                                jsonObject.put("isLogin", true);
                                jsonObject.put("isNew", loginInfo.isFirst());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.invoke(NativeResponse.successWithData(jsonObject));
                        AppMethodBeat.o(40042);
                    }
                });
            } else {

                final boolean withNew = true;
                // External hosts never receive the stored login token. A token is fetched for the
                // current login info and uid, while the other JSON fields below still use the
                // loginInfo captured at entry.
                AccountUtils.fetchAccessToken(AccountManager.getInstance().getLoginInfo(), AccountManager.getUid(), new IDataCallBack<String>() {

                    @Override
                    public void onSuccess(String object) {
                        AppMethodBeat.i(40561);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("uid", loginInfo.getUid());
                            jsonObject.put("imgUrl", loginInfo.getMobileSmallLogo());
                            if (withNew) {
                                jsonObject.put("isLogin", true);
                                jsonObject.put("isNew", loginInfo.isFirst());
                            }
                            // A null or empty token is left out, so JS sees no token key at all.
                            if (!TextUtils.isEmpty(object)) {
                                jsonObject.put("token", object);
                            }
                            jsonObject.put("nickName", loginInfo.getNickname());
                            callback.invoke(NativeResponse.successWithData(jsonObject));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        AppMethodBeat.o(40561);
                    }

                    @Override
                    public void onError(int i, String s) {
                        AppMethodBeat.i(40560);
                        // A failed token fetch reaches JS as code -1 with the error message,
                        // unlike the internal branch, which falls back to cached data.
                        callback.invoke(NativeResponse.withCode(-1L, s));
                        AppMethodBeat.o(40560);
                    }
                });
            }
        } catch (JSONException e) {
            // Only the synchronous logged-out reply can throw into this catch; the callbacks
            // handle their own JSONExceptions.
            e.printStackTrace();
            callback.invoke(NativeResponse.withCode(-1L, "JSONException"));
        }
        // Reached after the request or token fetch has been started, and after a caught
        // JSONException, closing the pair opened at entry.
        AppMethodBeat.o(40813);
    }
}
