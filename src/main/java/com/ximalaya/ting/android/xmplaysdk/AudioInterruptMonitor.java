/*
 * Turns system broadcasts and call-state changes into calls on registered Listener objects. The
 * constructor builds one BroadcastReceiver and one PhoneStateListener, and both walk the shared
 * listeners set. register() attaches them to the Context and the TelephonyManager, and
 * unregister() detaches them again. The registered flag makes a second register() or an unmatched
 * unregister() return at once. Listeners can be added or removed at any time, and each event
 * reaches whatever set is current when it arrives.
 */
package com.ximalaya.ting.android.xmplaysdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashSet;

public final class AudioInterruptMonitor {
    /**
     * Read by both the receiver and the phone listener. Because it is a HashSet, adding the same
     * listener twice still notifies it only once per event.
     */
    HashSet<Listener> listeners;
    /**
     * 打断
     */
    public interface Listener {
        /** 接到电话 */
        void onPhoneRinging();
        /** 接起电话 */
        void onPhoneOffHook();
        /** 状态改变 & isPlugged: 是否插上耳机 不支持蓝牙*/
        void onHeadsetStateChanged(boolean isPlugged);
        /** 闹钟 */
        void onAlarmAlert();
    }

    private android.content.Context context;
    private TelephonyManager telephonyManager;
    /**
     * True between register() and unregister(). It keeps the receiver from being registered twice
     * or unregistered when it never was.
     */
    private boolean registered;
    private BroadcastReceiver receiver;
    private PhoneStateListener phoneStateListener;

    public AudioInterruptMonitor(Context context) {
        AppMethodBeat.i(41413);
        this.listeners = new HashSet<>();
        this.registered = false;
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppMethodBeat.i(41388);
                String action = intent.getAction();
                // A noisy-audio broadcast is reported as an unplug (false). HEADSET_PLUG with
                // state 0 is not forwarded, so unplugging reaches listeners only through this
                // branch.
                if ("android.media.AUDIO_BECOMING_NOISY".equals(action)) {
                    for (Listener listener : listeners) {
                        listener.onHeadsetStateChanged(false);
                    }
                } else if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                    // Only state 1 counts as plugged in. A missing extra or any other value is
                    // ignored.
                    if (intent.hasExtra("state") && intent.getIntExtra("state", 0) == 1) {
                        for (Listener listener : listeners) {
                            listener.onHeadsetStateChanged(true);
                        }
                    }
                } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                    // the state is queried but bluetooth headsets are not reported to listeners
                    BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
                } else if ("com.android.deskclock.ALARM_ALERT".equals(action)) {
                    // An alarm-alert broadcast is forwarded with no extra data.
                    for (Listener listener : listeners) {
                        listener.onAlarmAlert();
                    }
                }
                AppMethodBeat.o(41388);
            }
        };
        // Only RINGING and OFFHOOK are forwarded. CALL_STATE_IDLE falls through, so listeners get
        // no call when a call ends.
        this.phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                AppMethodBeat.i(41405);
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    for (Listener listener : listeners) {
                        listener.onPhoneRinging();
                    }
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    for (Listener listener : listeners) {
                        listener.onPhoneOffHook();
                    }
                }
                AppMethodBeat.o(41405);
            }
        };
        this.context = context;
        // Fetched once here and reused by both register() and unregister().
        this.telephonyManager = (TelephonyManager) this.context.getSystemService(android.content.Context.TELEPHONY_SERVICE);
        AppMethodBeat.o(41413);
    }

    /**
     * 开始监听
     */
    public final void register() {
        AppMethodBeat.i(41414);
        if (this.registered) {
            AppMethodBeat.o(41414);
            return;
        }
        this.registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.HEADSET_PLUG");
        intentFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
        intentFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        intentFilter.addAction("com.android.deskclock.ALARM_ALERT");
        // The filter holds the same four actions that onReceive checks. An action added here
        // without a matching branch there would be received and then ignored.
        this.context.registerReceiver(this.receiver, intentFilter);
        telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        AppMethodBeat.o(41414);
    }

    /**
     * 停止监听
     */
    public final void unregister() {
        AppMethodBeat.i(41415);
        if (!this.registered) {
            AppMethodBeat.o(41415);
            return;
        }
        this.registered = false;
        // Each detach has its own try block, so a failure to unregister the receiver still stops
        // call-state listening. The flag is cleared before either attempt.
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            telephonyManager.listen(this.phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(41415);
    }

    /**
     * 添加接收打断信息
     */
    public final void addListener(Listener listener) {
        AppMethodBeat.i(41416);
        this.listeners.add(listener);
        AppMethodBeat.o(41416);
    }

    /**
     * 去除接收打断信息
     */
    public final void removeListener(Listener listener) {
        AppMethodBeat.i(41417);
        this.listeners.remove(listener);
        AppMethodBeat.o(41417);
    }
}
