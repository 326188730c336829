/*
 * Callback that receives each CPU statistics record from the sampler.
 */
package com.ximalaya.ting.android.cpumonitor;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

public interface StatDataListener {
    void onStatData(AbsStatData absStatData);
}
