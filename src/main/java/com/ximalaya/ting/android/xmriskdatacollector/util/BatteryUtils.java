/*
 * Reads two battery figures: voltage, by registering a battery-changed receiver and blocking until
 * it reports or a timeout passes, and charge level, from BatteryManager or the sticky battery
 * intent. One shared instance holds the receiver, the last voltage seen and the registration flag.
 * getBatteryVoltage registers before waiting and unregisters in a finally block, so the receiver
 * is only registered during a call.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.SystemServiceUtil;

public class BatteryUtils {

    private static final String TAG = "battery";

    /**
     * 保存 电池状态的receiver
     */
    private BroadcastReceiver receiver;


    /**
     * 电压除1000为伏特
     */
    private volatile int voltage;
    /**
     * Keeps register and unregister idempotent, since Android throws when an unregistered receiver
     * is unregistered.
     */
    private volatile boolean registered;

    /**
     * The holder class is initialised on first access, so the instance is built lazily and once.
     */
    public static BatteryUtils getInstance(){
        AppMethodBeat.i(2477);
        BatteryUtils batteryUtils = BatteryUtils.SingletonHolder.INSTANCE;
        AppMethodBeat.o(2477);
        return batteryUtils;
    }

    private BatteryUtils(){
        AppMethodBeat.i(2478);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppMethodBeat.i(2445);
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    // Written on the broadcast thread and read by the waiting caller, hence
                    // volatile; a missing extra gives 0, which the wait loop treats as no reading
                    // yet.
                    voltage = intent.getIntExtra("voltage", 0);
                    // Here this is the receiver itself, the monitor getBatteryVoltage waits on;
                    // notifyAll must hold it.
                    synchronized (this) {
                        notifyAll();
                    }
                }
                AppMethodBeat.o(2445);
            }
        };
        AppMethodBeat.o(2478);
    }

    /**
     * 获取电压，单位毫伏（mv）
     */
    public int getBatteryVoltage() {
        AppMethodBeat.i(2479);
        register();
        try {
            synchronized (receiver) {
                try {
                    int count = 0;
                    // Waits at most four times 2000 ms, about 8 seconds, then returns whatever is
                    // stored, 0 if nothing arrived. The field is never reset, so after a first
                    // reading later calls skip the wait and return the last value received.
                    while (voltage == 0 && count < 4) {
                        count++;
                        receiver.wait(2000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return voltage;
            }
        } finally {
            unregister();
            AppMethodBeat.o(2479);
        }
    }

    private synchronized void register() {
        AppMethodBeat.i(2480);
        if (!registered) {
            registered = true;
            SystemUtils.getApplication().registerReceiver(receiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        AppMethodBeat.o(2480);
    }

    private synchronized void unregister() {
        AppMethodBeat.i(2481);
        if (registered) {
            SystemUtils.getApplication().unregisterReceiver(receiver);
            registered = false;
        }
        AppMethodBeat.o(2481);
    }

    /**
     * 获取电池电量（百分比）
     */
    public int getBatteryLevel() {
        AppMethodBeat.i(2482);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BatteryManager bm = (BatteryManager) SystemServiceUtil.getSystemService(
                        SystemUtils.getApplication(), Context.BATTERY_SERVICE);
                if (bm == null) {
                    AppMethodBeat.o(2482);
                    return 0;
                }
                int capacity = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
                AppMethodBeat.o(2482);
                return capacity;
            } else {
                // With a null receiver this only returns the last sticky battery intent and
                // registers nothing.
                Intent intent = new ContextWrapper(SystemUtils.getApplication())
                        .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
                if (intent != null) {
                    // Truncating integer percent: level 1 of scale 3 gives 33; a scale of 0 throws
                    // ArithmeticException, caught below and returned as 0.
                    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100
                            / intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    AppMethodBeat.o(2482);
                    return level;
                }
                AppMethodBeat.o(2482);
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(2482);
            return 0;
        }
    }

    static class SingletonHolder {
        private static final BatteryUtils INSTANCE;

        static {
            AppMethodBeat.i(2446);
            INSTANCE = new BatteryUtils();
            AppMethodBeat.o(2446);
        }

        private SingletonHolder() {
        }
    }
}
