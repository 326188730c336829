/*
 * Process-wide switch that decides, against ServerTime, whether UBT data may be sent. isAllowed
 * refuses when state is "off", while a window of count seconds starting at windowStart is still
 * open, or until randomOffset plus interval has passed when both are positive. resetInterval
 * installs a new interval, clears the window and draws a new offset. The failure fields are filled
 * by syncServerTime.
 */
package com.ximalaya.ting.android.xmtrace;

import com.ximalaya.ting.android.timeutil.ServerTime;

import java.util.Random;

/**
 * ubt switch配置
 */
public final class UbtSwitch {
    public static String SWITCH_HEADER = "x-a1-ubt-switch";// UBT开关header名字
    private static UbtSwitch INSTANCE = new UbtSwitch();
    public int count;
    public long windowStart;
    public long interval;
    public long randomOffset = 0L;
    int sampleRate = 500;
    public String state = "on";
    public long lastSuccessTime;
    public long failStartTime;
    public long failDuration;

    public static UbtSwitch getInstance() {
        return INSTANCE;
    }

    /**
     * 开关是否打开
     * @return 是打开状态返回true，否则返回false
     */
    public final boolean isAllowed() {
        if ("off".equals(this.state)) {
            return false;
        } else if (this.count != 0 && this.windowStart > 0L && (long) (this.count * 1000) + this.windowStart > ServerTime.getServerTime()) {
            return false;
        } else {
            return this.interval <= 0L || this.randomOffset <= 0L || this.randomOffset + this.interval <= ServerTime.getServerTime();
        }
    }

    /**
     * 设置采样率
     */
    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        // A zero or negative rate falls back to 500, the same as the field's initial value.
        if(this.sampleRate <= 0){
            this.sampleRate = 500;
        }
    }

    /**
     * Called after an upload that did not succeed: keeps when the failures began and how long
     * they have lasted. A success clears both.
     */
    public final void syncServerTime(long now) {
        if (this.failStartTime <= 0L) {
            this.failStartTime = now;
        }
        this.failDuration = now - this.failStartTime;
    }

    public final void resetInterval(long newInterval) {
        this.interval = newInterval;
        this.windowStart = 0L;
        this.count = 0;
        // Draws an offset in [0, 240000); the seed is the current server time, so two resets at
        // the same server time give the same offset.
        this.randomOffset = (new Random(ServerTime.getServerTime())).nextInt(240000);
    }
}
