/*
 * Adapts the shared ShareServiceImpl instance to the route-service IService and IShareService
 * interfaces, so other code can fetch it through ServiceManager and share either by destination
 * type or by channel string. One of the two init methods must run first: each stores
 * ShareServiceImpl.SingletonHolder.INSTANCE in shareManager and initializes it. Every other method
 * passes its arguments to that instance unchanged and returns its result. Each method body is
 * bracketed by AppMethodBeat.i and AppMethodBeat.o calls that carry the same number.
 */
package com.ximalaya.ting.android.openplatform.share;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.openplatform.R;
import com.ximalaya.ting.android.openplatform.config.AppConfig;
import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.shareservice.AbstractShareType;
import com.ximalaya.ting.android.shareservice.ShareConfig;
import com.ximalaya.ting.android.shareservice.ShareModel;
import com.ximalaya.ting.android.shareservice.ShareServiceImpl;
import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.IShareService;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.ShareLoginConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public class OpenShareService  implements IService, IShareService{

    /**
     * Null until an init runs. The share, sort, release, query and add methods dereference it, so
     * calling any of them before init throws NullPointerException. Both inits read the same static
     * holder field, so every OpenShareService points at whatever object that field holds.
     */
    ShareServiceImpl shareManager;

    @Override
    public void init(Context context) {
        // Default setup. It puts share icons for the QQ, Qzone, Sina, WeChat and WeChat-moments
        // targets into a ShareConfig and initializes the manager with it. It then registers the
        // WeChat, QQ and Weibo ids and keys from AppConfig with ShareLoginConfig.
        AppMethodBeat.i(40760);
        shareManager = ShareServiceImpl.SingletonHolder.INSTANCE;
        ShareConfig.ShareConfigData shareConfigData = new ShareConfig.ShareConfigData();
        shareConfigData.qqIconResId = R.drawable.host_icon_share_qq;
        shareConfigData.qzoneIconResId = R.drawable.host_icon_share_qzone;
        shareConfigData.sinaIconResId = R.drawable.host_icon_share_sina;
        shareConfigData.wxIconResId = R.drawable.host_icon_share_weixin;
        shareConfigData.wxCircleIconResId = R.drawable.host_icon_share_weixin_circle;
        ShareConfig shareConfig = new ShareConfig(shareConfigData);
        // The manager is initialized before the credentials are set. Of the two overloads, only
        // this one touches ShareLoginConfig.
        shareManager.init(context, shareConfig);
        ShareLoginConfig.setWxCredentials(AppConfig.weixinAppId, "");
        ShareLoginConfig.setQqAppId(AppConfig.qqAppId);
        ShareLoginConfig.setWeiboCredentials(AppConfig.sinaConsumerKey, "https://www.audio-share.example");
        AppMethodBeat.o(40760);
    }

    @Override
    public void init(Context context, ShareConfig shareConfig) {
        // Uses the caller's ShareConfig as given and leaves ShareLoginConfig untouched.
        AppMethodBeat.i(40761);
        shareManager = ShareServiceImpl.SingletonHolder.INSTANCE;
        shareManager.init(context,shareConfig);
        AppMethodBeat.o(40761);
    }

    @Override
    public void share(IShareDstType iShareDstType, Activity activity, ShareModel shareContent, IShareResultCallBack iShareResultCallBack) {
        AppMethodBeat.i(40762);
        // Takes the destination as an IShareDstType object. The string overload below is the one
        // ShareHelper and WeChatShareHelper reach through ServiceManager, passing content.channel.
        shareManager.share(iShareDstType, activity, shareContent, iShareResultCallBack);
        AppMethodBeat.o(40762);
    }

    @Override
    public void share(String s, Activity activity, ShareModel shareContent, IShareResultCallBack iShareResultCallBack) {
        AppMethodBeat.i(40763);
        shareManager.share(s, activity, shareContent, iShareResultCallBack);
        AppMethodBeat.o(40763);
    }

    @Override
    public void sortShareDstType(List<AbstractShareType> list) {
        AppMethodBeat.i(40764);
        shareManager.sortShareDstType(list);
        AppMethodBeat.o(40764);
    }

    @Override
    public void releaseShareTypeCallback(IShareDstType iShareDstType) {
        AppMethodBeat.i(40765);
        shareManager.releaseShareTypeCallback(iShareDstType);
        AppMethodBeat.o(40765);
    }

    @Override
    public List<AbstractShareType> getShareDstTypes() {
        AppMethodBeat.i(40766);
        List<AbstractShareType> shareDstTypes = shareManager.getShareDstTypes();
        AppMethodBeat.o(40766);
        return shareDstTypes;
    }

    @Override
    public void addShareType(AbstractShareType abstractShareType) {
        AppMethodBeat.i(40767);
        shareManager.addShareType(abstractShareType);
        AppMethodBeat.o(40767);
    }

    @Override
    public AbstractShareType queryShareType(String s) {
        AppMethodBeat.i(40768);
        AbstractShareType shareType = shareManager.queryShareType(s);
        AppMethodBeat.o(40768);
        return shareType;
    }
}
