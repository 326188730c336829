/*
 * Adds up the bytes the given uid receives and sends over one or more start/end intervals, keeping
 * running totals that refreshTrafficStatistics logs and then resets. Nothing here reports data
 * beyond the log.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.content.Context;
import android.net.TrafficStats;

import com.ximalaya.ting.android.xmutil.Logger;

public class TrafficStatisticModel {

    private static final String TAG = "TrafficStatisticModel";
    public long startTime;//本次统计的开始时间
    public long endTime;//本次统计的结束时间

    public long mobileRxBytes;//记录流量使用
    public long mobileTxBytes;//记录流量使用

    private long startMobileRxBytes;//开始统计时的收Bytes数量
    private long startMobileTxBytes;//开始统计时的发Bytes数量

    private Context context;
    private int uid;

    protected TrafficStatisticModel(Context context, int uid){
        this.context = context;
        this.uid = uid;
    }

    /**
     * Gaps are added as given, so a negative gap lowers the total.
     */
    public void addMobileRxBytes(long mobileRxBytesGap){
        mobileRxBytes += mobileRxBytesGap;
    }

    public void addMobileTxBytes(long mobileTxBytesGap){
        mobileTxBytes += mobileTxBytesGap;
    }
    //清空时间重新计数，发出流量统计。
    public void refreshTrafficStatistics(){
        sendTrafficStatistics();
        startTime = System.currentTimeMillis();
        endTime = System.currentTimeMillis() + 60 * 60 * 1000;
        mobileRxBytes = 0;
        mobileTxBytes = 0;
        startMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        startMobileTxBytes = TrafficStats.getUidTxBytes(uid);
    }

    public void startStatistics(){
        startMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        startMobileTxBytes = TrafficStats.getUidTxBytes(uid);
    }

    /**
     * The baseline is left unchanged, so each call adds the full gap measured from the last start
     * or refresh.
     */
    public void endStatistics(){
        long endMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        long endMobileTxBytes = TrafficStats.getUidTxBytes(uid);

        long rx_gap = endMobileRxBytes - startMobileRxBytes;
        long tx_gap = endMobileTxBytes - startMobileTxBytes;

        addMobileRxBytes(rx_gap);
        addMobileTxBytes(tx_gap);
    }

    public void sendTrafficStatistics(){
        Logger.log(TAG, "send mobile bytes " + mobileTxBytes);
        Logger.log(TAG, "rec mobile bytes " + mobileRxBytes);
    }
}
