/*
 * Gives each play event an int code, and maps a code back to its constant by scanning values() in
 * declaration order.
 */
package com.ximalaya.android.sleeping.statistics.common;

/**
 * Play event kinds sent with message 3 ("state"): START, PLAYING (one per minute of play), STOP,
 * and UPDATEINFO (the mix list changed).
 */
public enum PlayState {
    START(1),
    PLAYING(2),
    STOP(3),
    UPDATEINFO(4);

    public final int value;

    PlayState(int value) {
        this.value = value;
    }

    /** The state with this value; an unknown value gives null. */
    public static PlayState valueOf(int value) {
        // With four constants the linear scan is cheap. For example, 3 returns STOP, while 0 or 5
        // match nothing and the method returns null.
        for (PlayState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return null;
    }
}
