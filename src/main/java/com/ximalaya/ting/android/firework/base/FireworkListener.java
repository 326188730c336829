package com.ximalaya.ting.android.firework.base;

/**
 * Marker for the parties that take part in showing a firework pop-up; ShowGate adds the show
 * state on top of it.
 */
public interface FireworkListener {
}
