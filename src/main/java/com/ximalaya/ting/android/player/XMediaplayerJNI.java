/*
 * Holds the AudioType enum; NORMAL_FILE, its only value, is what SMediaPlayer always reports.
 */
package com.ximalaya.ting.android.player;

/**
 * Types of the native player. The native player itself is not part of this build.
 */
public final class XMediaplayerJNI {

    private XMediaplayerJNI() {
    }

    public enum AudioType {
        NORMAL_FILE
    }
}
