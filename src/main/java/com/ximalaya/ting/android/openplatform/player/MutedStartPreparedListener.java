/*
 * Prepared callback that, once the player is ready, records the URL as current in
 * MediaPlayerHolder. It then starts the holder's shared player muted at the captured position and
 * only afterwards tells the caller. It reads and writes the holder's static fields rather than the
 * player passed in, so it acts on whatever player the holder holds at that moment.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Prepared callback built per prepare call; it captures the URL, start position and the caller's
 * listener.
 */
public final class MutedStartPreparedListener implements XMediaPlayer.OnPreparedListener {
    final String val$url;
    final XMediaPlayer.OnPreparedListener val$listener;
    final int val$position;

    public MutedStartPreparedListener(String str, int position, XMediaPlayer.OnPreparedListener l) {
        val$url = str;
        val$position = position;
        val$listener = l;
    }

    @Override
    public final void onPrepared(XMediaplayerImpl mediaplayerImpl) {
        AppMethodBeat.i(40233);
        // Set before the null check, so the URL is recorded even when no playback follows.
        MediaPlayerHolder.currentUrl = val$url;
        // If the shared player was released before preparation finished, nothing starts and the
        // caller's listener is not told.
        if (MediaPlayerHolder.player != null) {
            try {
                // Start playback muted at the requested position
                MediaPlayerHolder.player.seekTo(val$position);
                MediaPlayerHolder.player.start();
                MediaPlayerHolder.player.setVolume(0.0f, 0.0f);
                if (val$listener != null) {
                    val$listener.onPrepared(mediaplayerImpl);
                }
            } catch (Throwable e) {
                // A failure in seekTo, start or setVolume is printed and swallowed, and the
                // caller's listener is not reached if one of them throws.
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(40233);
    }
}
