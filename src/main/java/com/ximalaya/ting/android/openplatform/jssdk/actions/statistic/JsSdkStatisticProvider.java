/*
 * Pairs the JS-SDK action name "track" with TrackerStatisticAction, the only statistics action
 * offered.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.statistic;

import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkProvider;

/**
 * 统计行为 事件
 */
public class JsSdkStatisticProvider extends BaseJsSdkProvider {

    public JsSdkStatisticProvider() {
        addAction("track", TrackerStatisticAction.class);
    }
}
