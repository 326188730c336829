/*
 * Measures this app's traffic by UID through TrafficStats in bounded periods and reports them in
 * batches. init resolves the UID and registers a network-change receiver, and startSnapshot and
 * stopSnapshot open and close a period. Closed periods in which bytes moved both ways collect in a
 * list. A Timer from startTimer calls flush each interval, which hands one FlowUploadData per
 * period to the listener and clears the list.
 */
package com.ximalaya.ting.android.xmflowmonitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;

import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public final class FlowMonitorManager {
    private Timer timer;
    FlowUploadListener listener;
    private Context context;
    private int uid;
    /**
     * Default 30-minute period, read only when startTimer schedules, so setSampleInterval must
     * come before that call.
     */
    private int intervalMillis = 30 * 60 * 1000;
    private volatile boolean initialized = false;
    private TrafficSnapshot currentSnapshot;
    private List<TrafficSnapshot> snapshots = new ArrayList<>();
    /**
     * Static flag that is true while a period is open, between takeSnapshot and the recordSnapshot
     * that closes it.
     */
    private static volatile boolean isCounting = false;
    /**
     * Static and never set back to true, so once a first tick has passed, a timer created later
     * flushes on its first tick as well.
     */
    private static boolean firstRun = true;

    private FlowMonitorManager() {

    }

    public static FlowMonitorManager getInstance() {
        return InstanceHolder.instance;
    }

    public FlowMonitorManager setSampleInterval(int value) {
        // Zero, negatives and anything up to 5000 are ignored, so the shortest accepted period is
        // 5001 ms.
        if (value > 5000) {
            intervalMillis = value;
        }
        return this;
    }

    public synchronized FlowMonitorManager init(Context context) {
        if (context == null) {
            return this;
        }
        this.context = context.getApplicationContext();
        // A UID of 0 leaves initialized false, so startTimer and the snapshot methods stay no-ops,
        // and a later init tries again.
        if (!initialized) {
            uid = getAppUid(context);
            if (uid == 0) {
                return this;
            }
            Logger.log("FlowMonitorManager", "init time " + System.currentTimeMillis());
            initialized = true;
            registerReceiver(this.context);
            Logger.log("FlowMonitorManager", "init after");
        }
        return this;
    }

    public synchronized void startTimer() {
        if (initialized) {
            timer = new Timer();
            // With zero delay the first tick runs at once and only clears firstRun; with the
            // default interval, the first flush comes 30 minutes later.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger.log("FlowMonitorManager", "time period " + System.currentTimeMillis());
                    // the first tick only starts the period
                    if (!firstRun) {
                        flush();
                    }
                    firstRun = false;
                }
            }, 0, intervalMillis);
        }
    }

    public void release() {
        if (context == null) {
            return;
        }
        if (initialized) {
            unregisterReceiver(context);
            if (timer != null) {
                timer.purge();
                timer.cancel();
                timer = null;
            }
        }
        // The open period is closed and everything collected is flushed once more before the
        // counting flags are cleared.
        stopSnapshot();
        flush();
        isCounting = false;
        NetWorkChangeReceiver.active = false;
    }

    public synchronized void startSnapshot() {
        if (!initialized) {
            return;
        }
        // Repeated starts while a period is open are ignored, so the first start readings are
        // kept.
        if (!isCounting) {
            takeSnapshot();
            isCounting = true;
        }
    }

    public synchronized void stopSnapshot() {
        if (!initialized) {
            return;
        }
        if (currentSnapshot != null && isCounting) {
            recordSnapshot();
            isCounting = false;
        }
    }

    /**
     * TrafficStats counters are cumulative for the UID, so a period's usage is the end reading
     * minus the start reading.
     */
    private void takeSnapshot() {
        currentSnapshot = new TrafficSnapshot();
        currentSnapshot.startTime = System.currentTimeMillis();
        currentSnapshot.startRxBytes = TrafficStats.getUidRxBytes(uid);
        currentSnapshot.startTxBytes = TrafficStats.getUidTxBytes(uid);
    }

    private void recordSnapshot() {
        currentSnapshot.endTime = System.currentTimeMillis();
        currentSnapshot.endRxBytes = TrafficStats.getUidRxBytes(uid);
        currentSnapshot.endTxBytes = TrafficStats.getUidTxBytes(uid);
        currentSnapshot.rxBytes = currentSnapshot.endRxBytes - currentSnapshot.startRxBytes;
        currentSnapshot.txBytes = currentSnapshot.endTxBytes - currentSnapshot.startTxBytes;
        // A period is kept only if both directions moved; for example, 2000 bytes received with 0
        // sent is dropped.
        if (currentSnapshot.rxBytes > 0 && currentSnapshot.txBytes > 0) {
            snapshots.add(currentSnapshot);
            Logger.log("FlowMonitorManager", "rxbytes = " + currentSnapshot.rxBytes + " txbytes = " + currentSnapshot.txBytes);
        }
    }

    private synchronized void flush() {
        long mobileRxActual = 0;
        long mobileTxActual = 0;
        long mobileTotalActual = 0;

        // With nothing collected but a period open, that period is closed and, if it carried
        // traffic both ways, a fresh one starts so counting runs on; when entries already exist,
        // the open period keeps running.
        if (snapshots.size() <= 0) {
            if (!isCounting) {
                return;
            }
            // close the running snapshot and start a new one
            if (currentSnapshot != null && initialized) {
                recordSnapshot();
                if (currentSnapshot.rxBytes > 0 && currentSnapshot.txBytes > 0) {
                    takeSnapshot();
                } else {
                    return;
                }
            } else {
                return;
            }
        }

        for (TrafficSnapshot snapshot : snapshots) {
            mobileRxActual += snapshot.rxBytes;
            mobileTxActual += snapshot.txBytes;
            mobileTotalActual += snapshot.rxBytes + snapshot.txBytes;
        }

        Logger.log("FlowMonitorManager", "totalMobileBytes = " + mobileTotalActual);

        // A copy is passed, so clearing the list afterwards does not touch what upload iterates.
        upload(new ArrayList<>(snapshots));

        snapshots.clear();
    }

    private void upload(List<TrafficSnapshot> list) {
        if (list.size() == 0) {
            return;
        }
        // Each period becomes one record whose trafficCost is sent plus received bytes; for
        // example, 1200 received and 300 sent give 1500.
        for (TrafficSnapshot one : list) {
            FlowUploadData data = new FlowUploadData();
            data.timeStart = one.startTime;
            data.timeEnd = one.endTime;
            data.trafficCost = one.txBytes + one.rxBytes;
            // The listener is read into a local before the null check, so clearing the field
            // between the check and the call cannot null it.
            FlowUploadListener listener = this.listener;
            if (listener != null) {
                listener.onFlowData(data);
            }
        }
    }


    private void unregisterReceiver(Context context) {
        Logger.log("FlowMonitorManager", "unregisterReceiver 0");
        // Failures are logged and swallowed, and the reference is dropped either way, so a
        // repeated release skips this.
        if (netWorkReceiver != null) {
            try {
                Logger.log("FlowMonitorManager", "unregisterReceiver 1");
                context.unregisterReceiver(netWorkReceiver);
                Logger.log("FlowMonitorManager", "unregisterReceiver 2");
            } catch (Throwable e) {
                Logger.log("FlowMonitorManager", "unregisterReceiver 3 " + e);
                e.printStackTrace();
            }
            netWorkReceiver = null;
        }
    }

    private void registerReceiver(Context context) {
        Logger.log("FlowMonitorManager", "registerReceiver");
        netWorkReceiver = new NetWorkChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        Intent intent = context.registerReceiver(netWorkReceiver, filter);
        Logger.log("FlowMonitorManager", "intent: " + intent);
    }

    /**
     * Any failure reading the application info maps to 0, which init treats as not initialized.
     */
    private static int getAppUid(Context context) {
        int uid;
        try {
            uid = context.getApplicationInfo().uid;
        } catch (Exception e) {
            e.printStackTrace();
            uid = 0;
        }
        return uid;
    }

    private NetWorkChangeReceiver netWorkReceiver;

    /**
     * Holder idiom: the singleton is created when this class first loads, on the first getInstance
     * call.
     */
    static final class InstanceHolder {
        private static FlowMonitorManager instance = new FlowMonitorManager();
    }
}
