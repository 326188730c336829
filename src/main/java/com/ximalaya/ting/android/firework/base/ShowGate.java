package com.ximalaya.ting.android.firework.base;

/**
 * A FireworkListener that also reports enabled, ready and showing state.
 */
public interface ShowGate extends FireworkListener {
    boolean isEnabled();

    boolean isReady();

    boolean isShowing();
}
