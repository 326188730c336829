/*
 * Applies one step of the volume hand-off between the main player and the second player, posted by
 * AudioPlayerChannel on the main handler. It reads volumeMuted and currentVolume when it runs, not
 * when it is posted.
 */
package com.ximalaya.android.sleeping.flutter.channels.player;

import android.util.Log;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.ting.android.openplatform.player.MediaPlayerHolder;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

class VolumeRestoreTask implements Runnable {

	final AudioPlayerChannel channel;

	final float volume;
	final Runnable callback;

	VolumeRestoreTask(AudioPlayerChannel audioPlayerChannel, float volume, Runnable callback) {
        channel = audioPlayerChannel;
        this.volume = volume;
		this.callback = callback;
    }

	@Override
    public void run() {
		// A null flag, as left by resetPlaybackState, makes a pending step do nothing, including
		// its callback.
		if (channel.volumeMuted == null) {
			return;
		}

		if (channel.volumeMuted) {
			Log.e("hbtest", "playBgTrack: XMPlayer --- setVolume(0, 0);" + channel.currentVolume + "  " + System.currentTimeMillis());
			// While muted, the main player gets currentVolume and the second player gets this
			// task's volume.
			XmPlayerManager.getInstance(MainApplication.getInstance()).setVolume(channel.currentVolume, channel.currentVolume);

			if (channel.bgPlayer != null) {
				try {
					channel.bgPlayer.setVolume(volume, volume);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e("hbtest", "playBgTrack: XMPlayer --- setVolume(lastVolume, lastVolume); " + volume);
			// While unmuted the roles swap; at step 1 with targetVolume 1.0, the second player
			// gets 0.9 and the main player 0.1.
			if (channel.bgPlayer != null) {
				try {
					channel.bgPlayer.setVolume(channel.currentVolume, channel.currentVolume);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
            // A zero step volume releases the second player before the main player's volume is
            // set.
            if (volume == 0) {
                MediaPlayerHolder.stopAndRelease();
            }
			XmPlayerManager.getInstance(MainApplication.getInstance()).setVolume(volume, volume);
		}
		if (callback != null) {
			callback.run();
		}
	}
}
