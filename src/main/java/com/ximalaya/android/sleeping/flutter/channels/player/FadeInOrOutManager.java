/*
 * Fades the player volume in at the start of the current sound and out near its end. start turns
 * the fade length into milliseconds and begins a loop on the main thread, where scheduleNextStep
 * sets the volume from the play position and reposts itself every 50 ms. stop sets paused, clears
 * the length and drops the handler, which ends the loop. start, stop and scheduleNextStep share
 * this object's monitor.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.math.BigDecimal;

public final class FadeInOrOutManager {
    private static FadeInOrOutManager instance = new FadeInOrOutManager();

    /**
     * 暂停的标记
     */
    private boolean paused = false;

    /**
     * 淡出（入）的时长
     */
    private long fadeDurationMs;

    /**
     * 音量
     */
    float volume = 0.0F;

    /**
     * Created on the main looper by start and set to null by stop. While it is null, no further
     * step is posted.
     */
    private Handler handler;

    public static FadeInOrOutManager getInstance() {
        return instance;
    }

    public synchronized void start(long seconds) {
        AppMethodBeat.i(946);
        try {
            this.paused = false;
            // With no current sound, the manager stops instead of starting the loop.
            if (XmPlayerManager.getInstance(MainApplication.getInstance()).getCurrSound() == null) {
                this.stop();
                AppMethodBeat.o(946);
                return;
            }

            long durationMs = seconds * 1000L;
            if (this.fadeDurationMs != durationMs) {
                this.fadeDurationMs = durationMs;
            }

            if (this.handler == null) {
                this.handler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        AppMethodBeat.i(699);
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            // Dropping any other queued steps keeps a single chain of steps
                            // running.
                            FadeInOrOutManager.this.handler.removeMessages(0);
                            FadeInOrOutManager.this.scheduleNextStep();
                        }

                        AppMethodBeat.o(699);
                    }
                };
            } else {
                // Clears a pending step so that repeated start calls never run two loops at once.
                this.handler.removeMessages(0);
            }

            this.scheduleNextStep();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(946);
    }

    public synchronized void stop() {
        AppMethodBeat.i(947);
        try {
            this.paused = true;
            this.fadeDurationMs = 0L;
            if (this.handler != null) {
                this.handler.removeMessages(0);
                this.handler = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(947);
    }

    public void scheduleNextStep() {
        synchronized(this) {
            AppMethodBeat.i(948);
            // Set by stop, so a step that was already dispatched returns without touching the
            // volume.
            if (this.paused) {
                AppMethodBeat.o(948);
                return;
            }

            try {
                long position = XmPlayerManager.getInstance(MainApplication.getInstance()).getPlayCurrPositon();
                long duration = XmPlayerManager.getInstance(MainApplication.getInstance()).getDuration();
                if (this.fadeDurationMs <= 0.0D) {
                    // A zero length, for example from start(0) or after stop, becomes 5 ms, which
                    // avoids dividing by zero below.
                    this.fadeDurationMs = 5L;
                }

                // 开头淡入，临近结尾淡出，其余保持满音量
                if (duration - this.fadeDurationMs > position) {
                    if (this.fadeDurationMs >= position) {
                        this.setVolume(clampVolume((float)((double)position * 1.0D / (double)this.fadeDurationMs)));
                    } else if (this.volume < 1.0F) {
                        this.setVolume(1.0F);
                    }
                } else {
                    // A position past the duration gives a negative ratio, which clamps to 0.
                    this.setVolume(clampVolume((float)((double)(duration - position) * 1.0D / (double)this.fadeDurationMs)));
                }

                if (this.handler != null) {
                    Message message = Message.obtain();
                    message.what = 0;
                    this.handler.sendMessageDelayed(message, 50L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(948);
    }

    private void setVolume(float newVolume) {
        AppMethodBeat.i(949);
        Log.e("hbtest","setVolume:"+newVolume);
        this.volume = clampVolume(newVolume);
        XmPlayerManager.getInstance(MainApplication.getInstance()).setVolume(this.volume, this.volume);
        AppMethodBeat.o(949);
    }

    /**
     * Clamps the value into 0 to 1 and rounds it. NaN fails both comparisons, so the later check
     * maps it to 0.
     */
    private static float clampVolume(float value) {
        AppMethodBeat.i(950);
        if (value <= 0.0F) {
            value = 0.0F;
        } else if (value >= 1.0F) {
            value = 1.0F;
        }

        if (Float.isNaN(value)) {
            value = 0.0F;
        }

        if (Float.isInfinite(value)) {
            value = 1.0F;
        }

        value = roundVolume(value);
        AppMethodBeat.o(950);
        return value;
    }

    private static float roundVolume(float value) {
        AppMethodBeat.i(951);
        // Mode 4 is BigDecimal.ROUND_HALF_UP at two decimals, so 0.4567 becomes 0.46. new
        // BigDecimal(double) takes the exact binary value of the float.
        float rounded = (new BigDecimal((double)value)).setScale(2, 4).floatValue();
        AppMethodBeat.o(951);
        return rounded;
    }
}
