/*
 * Error callback for the second player; it keeps a channel reference but ignores the error details
 * and returns false.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

final class ErrorListener implements XMediaPlayer.OnErrorListener {
    final AudioPlayerChannel channel;

    ErrorListener(AudioPlayerChannel audioPlayerChannel) {
        channel = audioPlayerChannel;
    }

    @Override
    public final boolean onError(final XMediaplayerImpl player, int what, int extra, String content) {
        return false;
    }

}
