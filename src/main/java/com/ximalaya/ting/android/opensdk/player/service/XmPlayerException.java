/*
 * Wraps a play failure with the player's what and extra codes; XmPlayerService builds it with 0, 0
 * when a track has no url and -1, -1 when setDataSource throws, and passes it to the listeners'
 * onError.
 */
package com.ximalaya.ting.android.opensdk.player.service;

/**
 * A play error: the player's what/extra codes and its message.
 */
public class XmPlayerException extends Exception {
    private final int what;
    private final int extra;

    public XmPlayerException(int what, int extra, String message) {
        super(message);
        this.what = what;
        this.extra = extra;
    }

    public int getWhat() {
        return what;
    }

    public int getExtra() {
        return extra;
    }
}
