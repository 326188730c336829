/*
 * Enum singleton INS whose createPlayer returns a new SystemMediaPlayer on every call.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer.base;

/**
 * Makes the media players of the simple player.
 */
public enum SimpleMediaPlayerFactory {
    INS;

    public IMediaPlayer createPlayer() {
        return new SystemMediaPlayer();
    }
}
