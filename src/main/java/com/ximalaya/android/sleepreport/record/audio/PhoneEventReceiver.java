/*
 * Holds the handles for phone-state, audio-focus, audio-recording and headset listeners and tears
 * them all down in release(). The inner HeadsetPlugReceiver turns the broadcast "state" extra into
 * the shared headsetPlugged flag and forwards each change to the optional HeadsetStateCallback.
 * Three TelephonyManager fields share one PhoneStateListener, so release() detaches that same
 * listener from each. release() dereferences context and audioManager, so both must be set before
 * it is called.
 */
package com.ximalaya.android.sleepreport.record.audio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 监听电话事件、音频焦点与耳机插拔事件
 */
public final class PhoneEventReceiver {

    private Context context;

    private BroadcastReceiver systemReceiver;

    private TelephonyManager telephonyManager;

    private TelephonyManager secondaryTelephonyManager;

    private TelephonyManager tertiaryTelephonyManager;

    private PhoneStateListener phoneStateListener;

    private AudioManager audioManager;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private HeadsetPlugReceiver headsetReceiver;

    /**
     * Kept as Object and checked with instanceof in release(), so it is only unregistered when it
     * really is an AudioRecordingCallback.
     */
    private Object audioRecordingCallback;

    /**
     * Written only by HeadsetPlugReceiver: false after a state 0 broadcast, true after state 1.
     */
    boolean headsetPlugged;

    HeadsetStateCallback headsetListener;

    @SuppressLint("NewApi")
    public final void release() {
        AppMethodBeat.i(15526);

        // Cleared first, so a headset broadcast that arrives during teardown finds no listener and
        // calls nothing back.
        headsetListener = null;

        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
        }

        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }

        // 解除第二个电话管理的监听, 失败时忽略
        try {
            if (secondaryTelephonyManager != null) {
                secondaryTelephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) { }

        // 解除第三个电话管理的监听, 失败时忽略
        try {
            if (tertiaryTelephonyManager != null) {
                tertiaryTelephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
            }
        } catch (Exception e) { }

        context.unregisterReceiver(systemReceiver);

        if (headsetReceiver != null) {
            context.unregisterReceiver(headsetReceiver);
            headsetReceiver = null;
        }


        // A release string of "p" or "Q" is mapped to the P or Q code; otherwise SDK_INT is used,
        // so a device reporting "Q" with SDK_INT 28 is still treated as Q.
        int sdkVersion = android.os.Build.VERSION.RELEASE.equalsIgnoreCase("p")
                ? Build.VERSION_CODES.P
                : android.os.Build.VERSION.RELEASE.equalsIgnoreCase("Q")
                ? Build.VERSION_CODES.Q : Build.VERSION.SDK_INT;

        // The extra SDK_INT check keeps the unregister call off devices whose real API level is
        // below N, even if the release string mapped them to Q.
        if (sdkVersion >= Build.VERSION_CODES.Q
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            if (audioRecordingCallback instanceof AudioManager.AudioRecordingCallback) {
                audioManager.unregisterAudioRecordingCallback(
                        (AudioManager.AudioRecordingCallback) audioRecordingCallback);
            }

        }
        AppMethodBeat.o(15526);

    }

    public interface HeadsetStateCallback {
        void onHeadsetStateChanged(boolean plugged);
    }

    public class HeadsetPlugReceiver extends BroadcastReceiver {

        /**
         * Must be set before any broadcast arrives, because onReceive reads and writes its fields
         * without a null check.
         */
        PhoneEventReceiver owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            AppMethodBeat.i(15537);
            // Only state 0 (unplugged) and state 1 (plugged) are handled; a missing extra or any
            // other value leaves the flag and listener untouched. Each path reaches exactly one
            // AppMethodBeat.o(15537), matching the i call.
            if (intent.hasExtra("state")) {
                if (intent.getIntExtra("state", 0) == 0) {
                    owner.headsetPlugged = false;
                    if (owner.headsetListener != null) {
                        owner.headsetListener.onHeadsetStateChanged(false);
                        AppMethodBeat.o(15537);
                        return;
                    }
                } else if (intent.getIntExtra("state", 0) == 1) {
                    owner.headsetPlugged = true;
                    if (owner.headsetListener != null) {
                        owner.headsetListener.onHeadsetStateChanged(true);
                    }
                }
            }
            AppMethodBeat.o(15537);
        }
    }
}
