/*
 * When the second player finishes, it is moved back to the channel's current dropEndPosition
 * instead of stopping.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.util.Log;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

final class CompletionListener implements XMediaPlayer.OnCompletionListener {
    final AudioPlayerChannel channel;

    CompletionListener(AudioPlayerChannel audioPlayerChannel) {
        channel = audioPlayerChannel;
    }

    @Override
    public final void onCompletion(final XMediaplayerImpl player) {
        Log.w("hbtest", "onCompletion: playBgTrack again");
        try {
            // The position is read at completion time, and seek failures are only printed.
            player.seekTo(channel.dropEndPosition);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
