/*
 * Shares a ShareModel.ShareDestContent to QQ through the Tencent SDK, either to a friend chat or
 * to Qzone, and turns the SDK's outcome into shareSuccess or shareFail. One IUiListener, built in
 * the constructor, is the single route for results: it is given to the model's SDK lifecycle
 * listener and to each SDK call, and local validation failures call its onError directly. The
 * friend path passes the caller's bundle straight to the SDK. The Qzone path first checks and
 * rewrites the bundle (type, app name, target URL, title, summary, image list) and then picks one
 * of three delivery routes by QQ version checks. The first failed check reports an error, logs it
 * and returns without sending anything.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.connect.c.b_2$1;
import com.tencent.connect.c.c$3;
import com.tencent.connect.c.c$4;
import com.tencent.open.d.j;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.ShareFailMsg;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.ShareLoginConfig;
import com.ximalaya.ting.android.xmtrace.PluginAgent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;

public class QQShareType extends AbstractShareType {
    public QQShareType(IShareDstType.IShareTypeEnum typeEnum) {
        super(typeEnum);
        AppMethodBeat.i(12487);
        // Created once per instance, so repeated doShare calls on the same object reuse this
        // listener, and each callback reports through this object's shareSuccess or shareFail.
        uiListener = new IUiListener() {
            @Override
            public final void onComplete(Object response) {
                AppMethodBeat.i(12489);
                shareSuccess();
                AppMethodBeat.o(12489);
            }

            @Override
            public final void onError(UiError e) {
                AppMethodBeat.i(12490);
                // SDK errors and the local validation failures below all surface as fail code 1,
                // with e.b passed through as the fail text; only cancellation uses code 2.
                shareFail(new ShareFailMsg(1, e.b));
                AppMethodBeat.o(12490);
            }

            @Override
            public final void onCancel() {
                AppMethodBeat.i(12491);
                shareFail(new ShareFailMsg(2, "分享取消！"));
                AppMethodBeat.o(12491);
            }
        };
        AppMethodBeat.o(12487);
    }

    /**
     * Has no initializer, so the value assigned in the constructor is not overwritten even though
     * this declaration comes after the constructor.
     */
    private IUiListener uiListener;

    @Override
    public void doShare(Activity activity) {
        AppMethodBeat.i(12488);
        // A Tencent instance is created on each call from the configured QQ app id, and only its
        // tencent.a.a value is passed on to the share helpers.
        Tencent tencent = Tencent.createInstance(ShareLoginConfig.qqAppId, activity.getApplicationContext());


        // shareModel must be a ShareDestContent; any other model type throws ClassCastException
        // here before anything is sent.
        ShareModel.ShareDestContent shareDestContent = (ShareModel.ShareDestContent) shareModel;
        // Gives the model's lifecycle listener the same uiListener the SDK calls receive; skipped
        // when the model has none.
        if (shareDestContent.getSdkShareLifeCycleListener() != null) {
            shareDestContent.getSdkShareLifeCycleListener().setTencentIUIListener(uiListener);
        }
        // Any destType other than 0, not just 1, takes the Qzone branch.
        if (shareDestContent.getDestType() == 0) {
            // 分享到QQ好友
            Bundle bundle = shareDestContent.getBundle();
            com.tencent.open.a.f.c("openSDK_LOG.Tencent", "shareToQQ()");
            // The bundle goes to the SDK unchecked; only the Qzone branch validates first.
            new com.tencent.connect.c.a_2(tencent.a.a).a(activity, bundle, uiListener);
        } else {
            // 分享到QQ空间
            Bundle bundle = shareDestContent.getBundle();
            com.tencent.open.a.f.c("openSDK_LOG.Tencent", "shareToQzone()");
            com.tencent.connect.c.b_2 qzoneShare = new com.tencent.connect.c.b_2(tencent.a.a);
            com.tencent.open.a.f.c("openSDK_LOG.QzoneShare", "shareToQzone() -- start");
            // A null bundle is rejected with code -6 before any key is read, since every later
            // step reads from it.
            if (bundle == null) {
                uiListener.onError(new UiError(-6, "传入参数不可以为空", null));
                com.tencent.open.a.f.e("openSDK_LOG.QzoneShare", "shareToQzone() params is null");
                com.tencent.open.b.d.a();
                com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                        SystemClock.elapsedRealtime(), "传入参数不可以为空");
                AppMethodBeat.o(12488);
                return;
            }
            String title = bundle.getString("title");
            String summary = bundle.getString("summary");
            String targetUrl = bundle.getString("targetUrl");
            ArrayList<String> imageUrls = bundle.getStringArrayList("imageUrl");
            // The name from j.a(activity) wins over the bundle's appName, and a name over 20
            // characters is cut: a 25-character name becomes its first 20 characters plus "..."
            // (23 in total).
            String appName = j.a(activity);
            if (appName == null) {
                appName = bundle.getString("appName");
            } else if (appName.length() > 20) {
                appName = appName.substring(0, 20) + "...";
            }
            // Bundle.getInt yields 0 when req_type is absent, so a missing type behaves like any
            // unlisted type.
            int reqType = bundle.getInt("req_type");
            // Maps the type onto qzoneShare.a: 1 gives "1", 5 gives "2", 6 gives "4", and anything
            // else, including 0, gives "1".
            if (reqType != 1) {
                if (reqType != 5) {
                    if (reqType != 6) {
                        qzoneShare.a = "1";
                    } else {
                        qzoneShare.a = "4";
                    }
                } else {
                    qzoneShare.a = "2";
                }
            } else {
                qzoneShare.a = "1";
            }
            // Sets the flags read further down: b makes targetUrl required, j_3 makes a title
            // required when c is false, and k makes an image list required.
            if (reqType != 1) {
                // Type 5 never reaches the SDK from this method; it is rejected here with -5.
                if (reqType == 5) {
                    uiListener.onError(new UiError(-5, "请选择支持的分享类型", null));
                    com.tencent.open.a.f.e("openSDK_LOG.QzoneShare",
                            "shareToQzone() error--end请选择支持的分享类型");
                    com.tencent.open.b.d.a();
                    com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                            SystemClock.elapsedRealtime(), "shareToQzone() 请选择支持的分享类型");
                    AppMethodBeat.o(12488);
                    return;
                }
                // Type 6 must first pass the "5.0.0" check, then its targetUrl is replaced, in the
                // local variable and in the bundle, by a URL whose appid parameter is
                // qzoneShare.e_3.a; this branch leaves the b, c, j_3 and k flags as qzoneShare
                // already holds them.
                if (reqType == 6) {
                    if (j.f(activity, "5.0.0")) {
                        uiListener.onError(new UiError(-15,
                                "手Q版本过低，应用分享只支持手Q5.0及其以上版本", null));
                        com.tencent.open.a.f.e("openSDK_LOG.QzoneShare",
                                "-->shareToQzone, app share is not support below qq5.0.");
                        com.tencent.open.b.d.a();
                        com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                                SystemClock.elapsedRealtime(),
                                "shareToQzone, app share is not support below qq5.0.");
                        AppMethodBeat.o(12488);
                        return;
                    }
                    targetUrl = String.format("http://fusion.qq.com/cgi-bin/qzapps/unified_jump?appid=%1$s&from=%2$s&isOpenAppID=1",
                            qzoneShare.e_3.a, "mqq");
                    bundle.putString("targetUrl", targetUrl);
                } else {
                    // targetUrl stays optional (b false) only when j.e holds for both title and
                    // summary and at least one image URL is given; with neither text nor images
                    // the local title becomes a default built from appName and targetUrl becomes
                    // required.
                    if (j.e(title) && j.e(summary)) {
                        if (imageUrls != null && imageUrls.size() != 0) {
                            qzoneShare.b = false;
                        } else {
                            title = "来自" + appName + "的分享";
                            qzoneShare.b = true;
                        }
                    } else {
                        qzoneShare.b = true;
                    }
                    qzoneShare.c = false;
                    qzoneShare.j_3 = true;
                    qzoneShare.k = false;
                }
            } else {
                // Type 1 requires both targetUrl and a title, and does not require images.
                qzoneShare.b = true;
                qzoneShare.c = false;
                qzoneShare.j_3 = true;
                qzoneShare.k = false;
            }
            // Applies to every Qzone type that got this far: fails with -6 when j.b() is false and
            // the "4.5.0" check holds, before any URL or text check runs.
            if (!j.b() && j.f(activity, "4.5.0")) {
                uiListener.onError(new UiError(-6, "分享图片失败，检测不到SD卡!", null));
                com.tencent.open.a.f.e("openSDK_LOG.QzoneShare", "shareToQzone() sdcard is null--end");
                com.tencent.open.b.d.a();
                com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                        SystemClock.elapsedRealtime(), "分享图片失败，检测不到SD卡!");
                AppMethodBeat.o(12488);
                return;
            }
            // targetUrl must be non-empty and then pass j.g; both checks are skipped when b is
            // false.
            if (qzoneShare.b) {
                if (TextUtils.isEmpty(targetUrl)) {
                    uiListener.onError(new UiError(-5, "targetUrl为必填项，请补充后分享", null));
                    com.tencent.open.a.f.e("openSDK_LOG.QzoneShare", "shareToQzone() targetUrl null error--end");
                    com.tencent.open.b.d.a();
                    com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                            SystemClock.elapsedRealtime(), "targetUrl为必填项，请补充后分享");
                    AppMethodBeat.o(12488);
                    return;
                }
                if (!j.g(targetUrl)) {
                    uiListener.onError(new UiError(-5, "targetUrl有误", null));
                    com.tencent.open.a.f.e("openSDK_LOG.QzoneShare", "shareToQzone() targetUrl error--end");
                    com.tencent.open.b.d.a();
                    com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                            SystemClock.elapsedRealtime(), "targetUrl有误");
                    AppMethodBeat.o(12488);
                    return;
                }
            }
            if (qzoneShare.c) {
                bundle.putString("title", "");
                bundle.putString("summary", "");
            } else {
                // Checks the local title, so a default title set above satisfies this check.
                if (qzoneShare.j_3 && j.e(title)) {
                    uiListener.onError(new UiError(-6, "title不能为空!", null));
                    com.tencent.open.a.f.e("openSDK_LOG.QzoneShare", "shareToQzone() title is null--end");
                    com.tencent.open.b.d.a();
                    com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                            SystemClock.elapsedRealtime(), "shareToQzone() title is null");
                    AppMethodBeat.o(12488);
                    return;
                }
                // Only text over the limit is rewritten in the bundle, 200 characters for title
                // and 600 for summary; shorter text is left as given.
                if (!j.e(title) && title.length() > 200) {
                    bundle.putString("title", j.a(title, 200));
                }
                if (!j.e(summary) && summary.length() > 600) {
                    bundle.putString("summary", j.a(summary, 600));
                }
            }
            // Written back only when non-empty, so when neither source yields a name the bundle's
            // own appName entry is kept.
            if (!TextUtils.isEmpty(appName)) {
                bundle.putString("appName", appName);
            }
            // True exactly when imageUrls is non-null and non-empty; an empty list is treated like
            // no list.
            if (imageUrls != null && (imageUrls == null || imageUrls.size() != 0)) {
                for (int index = 0; index < imageUrls.size(); index++) {
                    String imageUrl = imageUrls.get(index);
                    if (!j.g(imageUrl) && !j.h(imageUrl)) {
                        // After a removal the index steps back so the element that shifted into
                        // this slot is checked next; with [bad, good], bad is removed at 0, index
                        // goes to -1 then 0, and good is read.
                        imageUrls.remove(index);
                        index--;
                    }
                }
                // If every URL failed both j.g and j.h, the share fails with -6 rather than going
                // out without images.
                if (imageUrls.size() == 0) {
                    uiListener.onError(new UiError(-6, "非法的图片地址!", null));
                    com.tencent.open.a.f.e("openSDK_LOG.QzoneShare", "shareToQzone() MSG_PARAM_IMAGE_URL_FORMAT_ERROR--end");
                    com.tencent.open.b.d.a();
                    com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                            SystemClock.elapsedRealtime(), "shareToQzone() 非法的图片地址!");
                    AppMethodBeat.o(12488);
                    return;
                }
                bundle.putStringArrayList("imageUrl", imageUrls);
            } else if (qzoneShare.k) {
                // Reached with no usable image list only when k is true; type 1 and the other
                // non-6 branches set k false.
                uiListener.onError(new UiError(-6, "纯图分享，imageUrl 不能为空", null));
                com.tencent.open.a.f.e("openSDK_LOG.QzoneShare", "shareToQzone() imageUrl is null -- end");
                com.tencent.open.b.d.a();
                com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                        SystemClock.elapsedRealtime(), "shareToQzone() imageUrl is null");
                AppMethodBeat.o(12488);
                return;
            }
            // 按手Q版本选择分享方式
            if (!j.f(activity, "4.6.0")) {
                // Reached when the "4.6.0" check is false, which the log reports as QQ newer than
                // 4.6.0.
                com.tencent.open.a.f.c("openSDK_LOG.QzoneShare", "shareToQzone() qqver greater than 4.6.0");
                com.tencent.open.d.d callback = new b_2$1(qzoneShare, uiListener, bundle, activity);
                com.tencent.open.a.f.b("openSDK_LOG.AsynScaleCompressImage", "batchScaleCompressImage");
                // A null image list skips the background thread and calls the b_2$1 callback
                // directly with (1, null); otherwise imageUrls is handed to c$4 on a new thread
                // together with a c$3 handler bound to the main looper.
                if (imageUrls == null) {
                    callback.a(1, null);
                } else {
                    c$3 handler = new c$3(activity.getMainLooper(), callback);
                    new Thread(new c$4(imageUrls, handler)).start();
                }
            } else if (com.tencent.open.d.h.c(activity, "4.2.0") >= 0 && com.tencent.open.d.h.c(activity, "4.6.0") < 0) {
                // Entered when h.c against "4.2.0" is non-negative and against "4.6.0" is
                // negative; this route sends the edited bundle through the same a_2 helper the
                // friend path uses.
                com.tencent.open.a.f.d("openSDK_LOG.QzoneShare",
                        "shareToQzone() qqver between 4.2.0 and 4.6.0, will use qqshare");
                com.tencent.connect.c.a_2 qqShare = new com.tencent.connect.c.a_2(qzoneShare.e_3);
                // Only the first remaining image is passed on, under imageLocalUrl.
                if (imageUrls != null && imageUrls.size() > 0) {
                    String firstImageUrl = imageUrls.get(0);
                    if (reqType == 5 && !j.h(firstImageUrl)) {
                        uiListener.onError(new UiError(-6, "手Q版本过低，纯图分享不支持网路图片", null));
                        com.tencent.open.a.f.e("openSDK_LOG.QzoneShare",
                                "shareToQzone()手Q版本过低，纯图分享不支持网路图片");
                        com.tencent.open.b.d.a();
                        com.tencent.open.b.d.a(1, "SHARE_CHECK_SDK", "1000", qzoneShare.e_3.a, "4",
                                SystemClock.elapsedRealtime(),
                                "shareToQzone()手Q版本过低，纯图分享不支持网路图片");
                        AppMethodBeat.o(12488);
                        return;
                    }
                    bundle.putString("imageLocalUrl", firstImageUrl);
                }
                // cflag is set to 1 only when the "4.5.0" check is false.
                if (!j.f(activity, "4.5.0")) {
                    bundle.putInt("cflag", 1);
                }
                qqShare.a(activity, bundle, uiListener);
            } else {
                // Below 4.2.0 per the log, a dialog is shown instead of sharing, and this route
                // passes no uiListener on.
                com.tencent.open.a.f.d("openSDK_LOG.QzoneShare",
                        "shareToQzone() qqver below 4.2.0, will show download dialog");
                com.tencent.open.a_2 dialog = new com.tencent.open.a_2(activity, "", qzoneShare.a(""), qzoneShare.e_3);
                org.aspectj.lang.JoinPoint joinPoint = org.aspectj.runtime.reflect.Factory.makeJP(com.tencent.connect.c.b_2.l, qzoneShare, dialog);
                // afterDialogShow runs whether show succeeds or throws; on a throw
                // AppMethodBeat.o(12488) is also called before rethrowing, because the call at the
                // end of the method would be skipped.
                try {
                    dialog.show();
                } catch (Throwable throwable) {
                    PluginAgent.aspectOf().afterDialogShow(joinPoint);
                    AppMethodBeat.o(12488);
                    throw throwable;
                }
                PluginAgent.aspectOf().afterDialogShow(joinPoint);
            }
            com.tencent.open.a.f.c("openSDK_LOG.QzoneShare", "shareToQzone() --end");
        }
        AppMethodBeat.o(12488);
    }
}
