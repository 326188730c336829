/*
 * Measures the network bytes the app's own uid receives and sends between paired start and end
 * calls, and reports them in batches as "TRAFFIC" events. The singleton's init reads the uid,
 * starts a Timer and registers a network-change receiver; until init succeeds, every other call
 * returns at once. Each end call turns the open window into a TrafficStatisticData and keeps it
 * only if both received and sent bytes grew. The timer task and release pass the kept list to
 * postDataToXdcs and then clear it. The public methods and the send step are synchronized on the
 * instance, so the timer thread and callers never touch the list at the same time.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;

import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.opensdk.player.receive.NetWorkChangeReceiver;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.login.LoginStatusService;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/*

使用说明：
1 在需要开始进行流量统计的地方调用 TrafficStatisticManager.startTrafficStatistic()；
2 在需要结束流量统计的地方调用 TrafficStatisticManager.endTrafficStatistic();

定时发送周期：在debug状态下30秒，release下是30分钟；
只有收发流量都大于0的统计才会被记录。

 */
public class TrafficStatisticManager {
    private final static String TAG = "TrafficStatisticManager";
    /**
     * 30,000 ms in debug builds and 1,800,000 ms otherwise; used as the fixed period of the timer
     * set up in init.
     */
    private final static int PERIOD = ConstantsOpenSdk.isDebug ? 30*1000 : 30*60*1000;//定时上传的时间周期

    private int uid;
    private Timer timer;
    private volatile boolean hasInit = false;//是否已经初始化
    /**
     * Static and set to false after the first timer run; release does not reset it.
     */
    private static boolean isFirst = true;//是否是定时任务的第一次执行，第一次执行时不发送流量数据
    private Context mContext;
    /**
     * True between startTrafficStatistic and endTrafficStatistic, so a second start is a no-op and
     * does not overwrite the open window.
     */
    private static volatile boolean startState = false;

    /**
     * Holds only completed windows whose received and sent counts are both positive; emptied after
     * every send.
     */
    private List<TrafficStatisticData> trafficStatisticDataList = new ArrayList<>();//流量数据的集合，一后面取所有的数据相加缓存之后再发送。
    private TrafficStatisticData trafficStatisticData;//当前一次统计的流量数据

    private NetWorkChangeReceiver netWorkChangeReceiver;//网络变化的监听

    private static volatile TrafficStatisticManager instance;
    private TrafficStatisticManager() {
    }
    /**
     * Double-checked locking; the volatile field lets other threads see a fully built instance.
     */
    public static TrafficStatisticManager getInstance() {
        //单例模式
        if (instance == null) {
            synchronized (TrafficStatisticManager.class) {
                if (instance == null) {
                    instance = new TrafficStatisticManager();
                }
            }
        }
        return instance;
    }

    /**
     * mContext is refreshed on every call, but the uid, timer and receiver are set up only once.
     * If the uid reads as 0, the method returns with hasInit still false, so later start and end
     * calls do nothing and a later init call tries again.
     */
    public synchronized void init(Context context) {
        if(context == null){return ;}
        mContext = context.getApplicationContext();
        if (!hasInit) {
            uid = getApplicationUid(context);

            if (uid == 0) {
                return;
            }
            timer = new Timer();

            Logger.log(TAG, "init time " + System.currentTimeMillis());
            // With a delay of 0 the first run fires at once and only clears isFirst, so the first
            // real send comes one PERIOD after init.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.log(TAG, "time period " + System.currentTimeMillis());
                    if (!isFirst) {
                        sendTrafficStatistic();
                    }
                    isFirst = false;
                }
            }, 0, PERIOD);
            Logger.log(TAG, "init after");
            hasInit = true;

            registerReceiver(mContext);
        }
    }

    /**
     * Order matters here: the receiver and timer are stopped first, then any open window is closed
     * and all kept data is sent one last time. hasInit is not cleared, which is what lets
     * endTrafficStatistic still run here. Clearing instance makes the next getInstance build a
     * fresh manager that needs init again.
     */
    public void release() {
        if (mContext == null) {
            return;
        }
        if (hasInit) {
            unregisterReceiver(mContext);
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }

        endTrafficStatistic();//释放的时候再统计一次流量
        sendTrafficStatistic();//释放的时候再发送一次数据
        instance = null;
        startState = false;
        NetWorkChangeReceiver.isMobileType = false;
    }

    // 在需要开始进行流量统计的地方调用 TrafficStatisticManager.startTrafficStatistic()；
    public synchronized void startTrafficStatistic(){
        if (!hasInit) return;
        if(startState){return;}
        trafficStatisticData = new TrafficStatisticData();
        trafficStatisticData.startTime = System.currentTimeMillis();
        // TrafficStats counters are cumulative totals for the uid, so only the later difference
        // matters; on devices without support both readings are -1 and the gaps come out as 0.
        trafficStatisticData.startMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        trafficStatisticData.startMobileTxBytes = TrafficStats.getUidTxBytes(uid);
        startState = true;
    }

    public synchronized void endTrafficStatistic(){
        if (!hasInit) return;
        if(trafficStatisticData == null){return;}
        if(!startState){return;}
        trafficStatisticData.endTime = System.currentTimeMillis();
        trafficStatisticData.endMobileRxBytes = TrafficStats.getUidRxBytes(uid);
        trafficStatisticData.endMobileTxBytes = TrafficStats.getUidTxBytes(uid);

        // Example: a start of rx 1000 and tx 200 with an end of rx 5000 and tx 700 gives gaps of
        // 4000 and 500. Both are positive, so the window is kept and later reported with
        // traffic_cost 4500.
        long rx_gap = trafficStatisticData.endMobileRxBytes - trafficStatisticData.startMobileRxBytes;
        long tx_gap = trafficStatisticData.endMobileTxBytes - trafficStatisticData.startMobileTxBytes;

        trafficStatisticData.totalMobileRxBytes = rx_gap;
        trafficStatisticData.totalMobileTxBytes = tx_gap;

        // A window where either direction did not grow is dropped, yet startState is still cleared
        // so the next start can open a new one.
        if (trafficStatisticData.totalMobileRxBytes > 0 && trafficStatisticData.totalMobileTxBytes > 0){
            trafficStatisticDataList.add(trafficStatisticData);
            Logger.log(TAG, "rxbytes = " + trafficStatisticData.totalMobileRxBytes + " txbytes = " + trafficStatisticData.totalMobileTxBytes);
        }
        startState = false;
    }

    private synchronized void sendTrafficStatistic() {

        if(trafficStatisticDataList.size() <= 0){return;}

        long totalMobileBytes = 0;

        // The summed total is only logged; each window is still reported as its own event.
        for (TrafficStatisticData tsd: trafficStatisticDataList ) {
            totalMobileBytes += tsd.totalMobileRxBytes;
            totalMobileBytes += tsd.totalMobileTxBytes;
        }

        Logger.log(TAG, "totalMobileBytes = " + totalMobileBytes);

        // A copy is passed on, so clearing the list right afterwards cannot affect the events
        // being built from it.
        postDataToXdcs(new ArrayList<TrafficStatisticData>(trafficStatisticDataList));
        trafficStatisticDataList.clear();
    }

    private void postDataToXdcs(List<TrafficStatisticData> trafficStatisticDataList){
        if(trafficStatisticDataList == null || trafficStatisticDataList.size() == 0){return;}
        List<XdcsEvent> xdcsEvents = new ArrayList<>();
        for(TrafficStatisticData tsd: trafficStatisticDataList){
            final XdcsEvent xdcsEvent = new XdcsEvent();
            Map<String, String> map = new HashMap<>();
            map.put("start_time", "" + tsd.startTime);
            map.put("end_time", "" + tsd.endTime);
            long cost = tsd.totalMobileTxBytes + tsd.totalMobileRxBytes;
            map.put("traffic_cost", "" + cost);
            xdcsEvent.props = map;
            xdcsEvent.setType("TRAFFIC");
            xdcsEvent.setTs(System.currentTimeMillis());
            xdcsEvents.add(xdcsEvent);
        }

        // The events are passed on only when a LoginStatusService is registered. Otherwise they
        // are not sent, and because the caller clears its list afterwards, they are not kept for a
        // later try.
        LoginStatusService loginStatusService = ServiceManager.Holder.getInstance().getService(LoginStatusService.class);
        if (loginStatusService != null) {
            XdcsRecord.createXdcsRecord(xdcsEvents);
        }
    }

    /**
     * 注册网络切换的广播
     */
    private void registerReceiver(Context context) {

        Logger.log(TAG, "registerReceiver");
        netWorkChangeReceiver = new NetWorkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The sticky intent returned by registration is only logged.
        Intent intent = context.registerReceiver(netWorkChangeReceiver, filter);
        Logger.log(TAG, "intent: " + intent);
    }

    /**
     * 注销网络切换的广播
     */
    private void unregisterReceiver(Context context) {
        Logger.log(TAG, "unregisterReceiver 0");
        // Any error from unregistering is logged and swallowed, so release still goes on to the
        // final send.
        if (this.netWorkChangeReceiver != null) {
            try {
                Logger.log(TAG, "unregisterReceiver 1");
                context.unregisterReceiver(this.netWorkChangeReceiver);
                Logger.log(TAG, "unregisterReceiver 2");
            } catch (Throwable e) {
                Logger.log(TAG, "unregisterReceiver 3 " + e);
                e.printStackTrace();
            }
            this.netWorkChangeReceiver = null;
        }
    }

    /**
     * 获取应用程序的uid，获取失败时返回0
     */
    private int getApplicationUid(Context context) {
        // A return value of 0 is what init checks in order to stay uninitialised.
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            return applicationInfo.uid;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
}
