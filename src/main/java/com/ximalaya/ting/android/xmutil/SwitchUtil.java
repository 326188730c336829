/*
 * Holds one volatile flag that isEnabled reads; nothing in this class sets it, so it stays false
 * until other code does.
 */
package com.ximalaya.ting.android.xmutil;

/**
 * The switch that makes BaseDeviceUtil.generateUUID hand out a random UUID on each call. Off unless
 * something turns it on.
 */
public class SwitchUtil {
    private static volatile boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }
}
