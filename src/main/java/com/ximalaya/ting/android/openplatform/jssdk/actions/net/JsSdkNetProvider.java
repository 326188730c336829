/*
 * Pairs the JS-SDK action name "request" with RequestAction, a class from the http package rather
 * than this net package.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.net;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;
import com.ximalaya.ting.android.openplatform.jssdk.actions.http.RequestAction;

public class JsSdkNetProvider extends BaseJsSdkProvider {

    public JsSdkNetProvider() {
        addAction("request", RequestAction.class);
    }
}
