/*
 * Process-wide registry and dispatcher for share destinations, created lazily through
 * SingletonHolder. It keeps a list of AbstractShareType entries that init fills with five built-in
 * types, addShareType extends and queryShareType searches by enName. Sharing by name looks a type
 * up and delegates to the typed share. The typed share releases the previous destination's data,
 * records the new destination as current and calls its doShareAction. init with a ShareConfig
 * rewrites titles and icons on the CommonShareType values before it rebuilds the list.
 */
package com.ximalaya.ting.android.shareservice;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.shareservice.base.IShareDstType;
import com.ximalaya.ting.android.shareservice.base.IShareDstType.CommonShareType;
import com.ximalaya.ting.android.shareservice.base.IShareResultCallBack;
import com.ximalaya.ting.android.shareservice.base.IShareService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 第三方分享功能实现类
 */
public final class ShareServiceImpl implements IShareService{

    /**
     * 延时加载器
     */
    public static final class SingletonHolder {
        /**
         * 单例工具类对象
         */
        public static ShareServiceImpl INSTANCE;

        static {
            // The holder defers construction until INSTANCE is first read; the JVM runs this
            // static block once per class loader.
            AppMethodBeat.i(12475);
            // Runs the private constructor, which fills the list with the built-in types before
            // INSTANCE is assigned.
            INSTANCE = new ShareServiceImpl();
            AppMethodBeat.o(12475);
        }
    }

    /**
     * Destination of the most recent typed share call; its data is released at the start of the
     * next call.
     */
    private IShareDstType currentShareType;
    /**
     * 分享的类型
     */
    private List<AbstractShareType> shareDstTypes;

    /**
     * 是否已经初始化过
     */
    private boolean initialized;

    /**
     * 第一次初始化
     */
    private ShareServiceImpl() {
        AppMethodBeat.i(12477);
        // The list must exist before init runs below, because init clears and fills it.
        shareDstTypes = new ArrayList<AbstractShareType>();
        // A new instance always has initialized false here, so init(null, null) runs and adds the
        // five built-in types.
        if(!initialized){ // 没初始化过
            init(null, null);
            // Set after init, so later init calls without a config return early and keep the
            // current list, including types added through addShareType.
            initialized = true;
        }
        AppMethodBeat.o(12477);
    }

    @Override
    public final void share(IShareDstType shareDstType, Activity activity, ShareModel shareModel, IShareResultCallBack shareResultCallBack
    ) {
        AppMethodBeat.i(12478);
        // Releasing first stops the previous destination from forwarding results, even when the
        // same type object is shared again; a null shareDstType still replaces currentShareType
        // with null.
        releaseShareTypeCallback(currentShareType);
        currentShareType = shareDstType;
        if(shareDstType != null){
            // With a null type nothing is shared and the callback is never called.
            shareDstType.doShareAction(activity, shareModel, shareResultCallBack);
        }
        AppMethodBeat.o(12478);
    }

    @Override
    public final void releaseShareTypeCallback(IShareDstType type){
        AppMethodBeat.i(12479);
        if (type == null) {
            AppMethodBeat.o(12479);
            return;
        }

        type.releaseData();
        AppMethodBeat.o(12479);
    }

    @Override
    public final void share(String shareDesc, Activity activity, ShareModel shareModel, IShareResultCallBack shareResultCallBack) {
        AppMethodBeat.i(12480);
        if (shareDesc == null) {
            AppMethodBeat.o(12480);
            return;
        }
        // Looks the name up; on a miss it runs init(null, null) and retries only while initialized
        // is false, otherwise it stops without calling the callback. Because the constructor sets
        // initialized, a miss on the singleton ends after one lookup.
        while (true){
            AbstractShareType shareType = queryShareType(shareDesc);
            if (shareType != null) {
                share(shareType, activity, shareModel, shareResultCallBack);
                break;
            } else {
                if(initialized){
                    break;
                }
                init(null, null);
            }
        }

        AppMethodBeat.o(12480);
    }

    /**
     * 获得所有分享目标
     */
    @Override
    public final List<AbstractShareType> getShareDstTypes() {
        // Returns the live list, so callers' changes, including sortShareDstType applied to it,
        // alter the registry directly.
        return shareDstTypes;
    }

    /**
     * 添加自定义分享目标
     */
    @Override
    public final void addShareType(AbstractShareType type) {
        AppMethodBeat.i(12481);
        // contains uses AbstractShareType.equals, so a second type with the same enName is ignored
        // and the first one stays.
        if (shareDstTypes.contains(type)) {
            AppMethodBeat.o(12481);
            return;
        }
        shareDstTypes.add(type);
        AppMethodBeat.o(12481);
    }


    /**
     * 通过分享名称查询分享目标
     */
    @Override
    public final AbstractShareType queryShareType(String enName) {
        AppMethodBeat.i(12482);
        AbstractShareType shareType = null;
        for (int i = 0; i < shareDstTypes.size(); i++) {
            // Linear scan that returns the first match or null; each entry needs a non-null enName
            // here, since equals is called on it.
            if (shareDstTypes.get(i).getEnName().equals(enName)) {
                shareType = shareDstTypes.get(i);
                break;
            }
        }
        AppMethodBeat.o(12482);
        return shareType;
    }

    @Override
    public final void init(Context context) {
        AppMethodBeat.i(12483);
        init(context, null);
        AppMethodBeat.o(12483);
    }

    @Override
    public final synchronized void init(Context context, ShareConfig shareConfig) {
        AppMethodBeat.i(12484);
        // Without a config, any call after the first does nothing. With a config the list is
        // always rebuilt, which drops types added through addShareType.
        if (initialized && shareConfig == null) {
            AppMethodBeat.o(12484);
            return;
        }

        if (shareConfig != null) {
            shareDstTypes.clear();
            if (shareConfig.wxCircleTitle != null) {
                // These overrides are applied before the types below are constructed from the same
                // CommonShareType values.
                CommonShareType.TYPE_WX_CIRCLE.setTitle(shareConfig.wxCircleTitle);
            }
            // Only positive ids override an icon, so a ShareConfigData field left at 0 keeps the
            // default; a null title likewise keeps its default.
            if (shareConfig.wxCircleIconResId > 0) {
                CommonShareType.TYPE_WX_CIRCLE.setIconResId(shareConfig.wxCircleIconResId);
            }

            if (shareConfig.wxTitle != null) {
                CommonShareType.TYPE_WX.setTitle(shareConfig.wxTitle);
            }
            if (shareConfig.wxIconResId > 0) {
                CommonShareType.TYPE_WX.setIconResId(shareConfig.wxIconResId);
            }

            if (shareConfig.sinaTitle != null) {
                CommonShareType.TYPE_SINA_WB.setTitle(shareConfig.sinaTitle);
            }
            if (shareConfig.sinaIconResId > 0) {
                CommonShareType.TYPE_SINA_WB.setIconResId(shareConfig.sinaIconResId);
            }

            if (shareConfig.qqTitle != null) {
                CommonShareType.TYPE_QQ.setTitle(shareConfig.qqTitle);
            }
            if (shareConfig.qqIconResId > 0) {
                CommonShareType.TYPE_QQ.setIconResId(shareConfig.qqIconResId);
            }

            if (shareConfig.qzoneTitle != null) {
                CommonShareType.TYPE_QZONE.setTitle(shareConfig.qzoneTitle);
            }
            if (shareConfig.qzoneIconResId > 0) {
                CommonShareType.TYPE_QZONE.setIconResId(shareConfig.qzoneIconResId);
            }
        }
        // Clearing keeps the list at exactly the five built-in types after every rebuild.
        if (shareDstTypes.size() > 0) {
            shareDstTypes.clear();
        }
        // Insertion order gives the default order TYPE_WX_CIRCLE, TYPE_WX, TYPE_SINA_WB, TYPE_QQ,
        // TYPE_QZONE until sortShareDstType reorders the list.
        shareDstTypes.add(new WeChatShareSubtype(CommonShareType.TYPE_WX_CIRCLE));
        shareDstTypes.add(new WeChatShareType(CommonShareType.TYPE_WX));
        shareDstTypes.add(new WeiboShareType(CommonShareType.TYPE_SINA_WB));
        shareDstTypes.add(new QQShareType(CommonShareType.TYPE_QQ));
        shareDstTypes.add(new QQShareSubtype(CommonShareType.TYPE_QZONE));

        AppMethodBeat.o(12484);
    }

    @Override
    public final void sortShareDstType(List<AbstractShareType> shareDstTypes) {
        AppMethodBeat.i(12485);
        // A null list is left alone.
        if (shareDstTypes == null){
            AppMethodBeat.o(12485);
            return;
        }

        // Sorts in place by ascending getIndex; for indexes 3 and 1, compare(1, 3) gives -1 and
        // compare(3, 1) gives 1, so the entry with index 1 comes first.
        Collections.sort(shareDstTypes, new Comparator(){
            @Override
            public int compare(Object arg0, Object arg1) {
                AppMethodBeat.i(12468);
                AbstractShareType type1 = (AbstractShareType) arg0;
                AbstractShareType type2 = (AbstractShareType) arg1;

                if (type1 == null) {
                    AppMethodBeat.o(12468);
                    return -1;
                }
                if (type2 != null && type1.getIndex() < type2.getIndex()) {
                    AppMethodBeat.o(12468);
                    return -1;
                }

                AppMethodBeat.o(12468);
                return 1;
            }
        });
        AppMethodBeat.o(12485);
    }
}
