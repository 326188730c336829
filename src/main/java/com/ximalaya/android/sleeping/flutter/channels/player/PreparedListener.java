/*
 * Hands the prepared second player to the channel so VolumeRestoreTask can set its volume; until
 * then bgPlayer keeps whatever it held before, possibly null.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

final class PreparedListener implements XMediaPlayer.OnPreparedListener {
    final AudioPlayerChannel channel;

    PreparedListener(AudioPlayerChannel audioPlayerChannel) {
        channel = audioPlayerChannel;
    }

    @Override
    public final void onPrepared(final XMediaplayerImpl player) {
        channel.bgPlayer = player;
    }

}
