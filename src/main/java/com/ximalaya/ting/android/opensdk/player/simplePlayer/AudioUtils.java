/*
 * Reads the music stream's current volume through the system AudioManager and scales it to a
 * fraction of that stream's maximum.
 */
package com.ximalaya.ting.android.opensdk.player.simplePlayer;

import android.content.Context;
import android.media.AudioManager;

/**
 * Audio helpers of the simple player.
 */
public class AudioUtils {

    /**
     * The music stream volume as a fraction of its maximum, 0 when it can't be read.
     */
    public static float getMusicVolume(Context context) {
        if (context == null) {
            return 0;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return 0;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A zero maximum would divide by zero, so it also yields 0; e.g. volume 6 of max 15 gives
        // 0.4.
        if (max <= 0) {
            return 0;
        }
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }
}
