/*
 * Registers the sendBroadcast bridge action so pages can post app-local broadcasts.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.broadcast;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

public class JsSdkNotifyProvider extends BaseJsSdkProvider{
    public JsSdkNotifyProvider()
    {
        addAction("sendBroadcast", SendBroadcastAction.class);
    }
}
