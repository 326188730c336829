/*
 * Pairs the JS-SDK action name "close" with JssdkCloseAction, the only action this provider
 * offers.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.nav;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkNavProvider extends BaseJsSdkProvider {


    public JsSdkNavProvider() {
        addAction("close", JssdkCloseAction.class);
    }
}
