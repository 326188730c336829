/*
 * Gives each log kind the int that is stored in a log row. The static helpers test a raw int
 * against those values, so callers never have to map the int back to a constant.
 */
package com.ximalaya.android.sleeping.statistics.common;

/**
 * Kind of a play log (LogModel.type): one track on its own, one track of an album (keyed by album
 * and track, playIds holds the track id) or a mix of sounds (keyed by album, playIds holds the
 * mixed track ids).
 */
public enum LogType {
    TYPE_ALBUM(1),
    TYPE_SINGLE(2),
    TYPE_MIX(3);

    public final int value;

    LogType(int value) {
        this.value = value;
    }

    /**
     * TYPE_ALBUM has no helper of its own. A value of 1, or any unknown int, makes both checks
     * return false.
     */
    public static boolean isSingle(int type) {
        return type == TYPE_SINGLE.value;
    }

    public static boolean isMix(int type) {
        return type == TYPE_MIX.value;
    }
}
