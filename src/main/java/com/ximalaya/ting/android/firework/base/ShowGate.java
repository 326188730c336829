package com.ximalaya.ting.android.firework.base;

/**
 * A FireworkListener that also reports enabled, ready and showing state, and whether a hidden pop-up hides its container.
 */
public interface ShowGate extends FireworkListener {
    boolean isEnabled();

    boolean isReady();

    boolean isShowing();

    boolean shouldHideContainer();
}
