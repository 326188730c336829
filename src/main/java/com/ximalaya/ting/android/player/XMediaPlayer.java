/*
 * Groups the callbacks a player reports through. Each one gets the XMediaplayerImpl that raised
 * the event, so one listener can serve several players.
 */
package com.ximalaya.ting.android.player;

/**
 * The listener types of the player SDK's media players (XMediaplayerImpl).
 */
public final class XMediaPlayer {

    /**
     * No instances; the class only holds nested interfaces.
     */
    private XMediaPlayer() {
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(XMediaplayerImpl mp, int percent);
    }

    public interface OnCompletionListener {
        void onCompletion(XMediaplayerImpl mp);
    }

    public interface OnErrorListener {
        /**
         * The boolean says whether the error was handled; SMediaPlayer passes it on to the
         * platform player.
         */
        boolean onError(XMediaplayerImpl mp, int what, int extra, String msg);
    }

    public interface OnInfoListener {
        boolean onInfo(XMediaplayerImpl mp, int what, int extra);
    }

    public interface OnPreparedListener {
        void onPrepared(XMediaplayerImpl mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(XMediaplayerImpl mp);
    }

    public interface OnPositionChangeListener {
        void onPositionChange(XMediaplayerImpl mp, int position);
    }

    public interface OnPlayDataOutputListener {
        void onPlayDataOutput(XMediaplayerImpl mp, byte[] data);
    }
}
