/*
 * Holds the page and return URL of a WeChat auto-renew signing. When WeChat answers with extra
 * "from=weixin_papay", it posts a LaunchUriRunnable to the page activity's UI thread to open that
 * URL.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.payment;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.WXCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class WeixinPayCallback extends WXCallback {
    final AutoRenewAction owner;
    final HybridPage page;
    final String url;

    WeixinPayCallback(AutoRenewAction autoRenewAction, String str, HybridPage hybridPage, String str2) {
        super(str);
        this.owner = autoRenewAction;
        this.page = hybridPage;
        this.url = str2;
    }

    @Override
    public final void onResult(boolean success, String extra, int code) {
        AppMethodBeat.i(40039);
        // Any other extra, or a page with no activity, is ignored; the success flag and code are
        // never read.
        if ("from=weixin_papay".equals(extra)) {
            if (this.page.getActivity() != null) {
                this.page.getActivity().runOnUiThread(new LaunchUriRunnable(this));
            }
        }
        AppMethodBeat.o(40039);
    }
}
