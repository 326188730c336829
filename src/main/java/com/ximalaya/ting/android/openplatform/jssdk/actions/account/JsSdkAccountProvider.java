/*
 * Registers the account bridge actions by name, mapping getUserInfo and watchAccountChange to the
 * classes that handle them.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.account;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkAccountProvider extends BaseJsSdkProvider{
    public JsSdkAccountProvider(){
    	addAction("getUserInfo", JsSdkGetUserInfoAction.class);
		addAction("watchAccountChange", WatchAccountAction.class);
    }
}
