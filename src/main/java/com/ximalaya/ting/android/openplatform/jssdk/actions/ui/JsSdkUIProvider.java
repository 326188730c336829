/*
 * Registers the four UI actions under the JavaScript names a page calls: toast, showLoading,
 * hideLoading and input.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.ui;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkUIProvider extends BaseJsSdkProvider {

    public JsSdkUIProvider(){
        addAction("toast", ToastAction.class);
        addAction("showLoading", ShowLoadingAction.class);
        addAction("hideLoading", HideLoadingAction.class);
        addAction("input",InputAction.class);
    }
}
