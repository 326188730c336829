/*
 * Watches the second player's position: each report at or past the channel's dropStartPosition
 * seeks it to dropEndPosition. Both bounds are read live from the channel, so a track switch
 * changes them for existing listeners.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

final class PositionChangeListener implements XMediaPlayer.OnPositionChangeListener {
    final AudioPlayerChannel channel;

    PositionChangeListener(AudioPlayerChannel audioPlayerChannel) {
        channel = audioPlayerChannel;
    }

    @Override
    public final void onPositionChange(final XMediaplayerImpl player, int position) {
        if (position >= channel.dropStartPosition) {
            try {
                // Seek exceptions are printed and otherwise ignored.
                player.seekTo(channel.dropEndPosition);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
