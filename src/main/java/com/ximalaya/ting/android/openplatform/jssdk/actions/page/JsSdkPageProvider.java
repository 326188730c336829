/*
 * Pairs six page-related JS-SDK action names with their action classes, covering pause and resume
 * listeners, page starts, message passing and broadcasts.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.page;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;
import com.ximalaya.ting.android.hybridview.provider.page.PostMessageAction;
import com.ximalaya.ting.android.hybridview.provider.page.StartPageForResultAction;
import com.ximalaya.ting.android.openplatform.jssdk.actions.broadcast.SendBroadcastAction;

public class JsSdkPageProvider extends BaseJsSdkProvider {

    public JsSdkPageProvider() {
        addAction("onPagePause", PagePauseAction.class);
        addAction("onPageResume", PageResumeAction.class);
        addAction("startPage", JsSdkStartPageAction.class);
        // startPageForResult and passMessage use classes from the hybridview provider package,
        // while startPage uses this package's JsSdkStartPageAction.
        addAction("startPageForResult", StartPageForResultAction.class);
        addAction("passMessage", PostMessageAction.class);
        addAction("sendBroadcast", SendBroadcastAction.class);
    }
}
