/*
 * Error callback that tears down the shared player in MediaPlayerHolder the same way as on
 * completion and clears the current URL. It then forwards both error codes and the message
 * unchanged to the caller's listener, which may be null.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ReleaseErrorListener implements XMediaPlayer.OnErrorListener {
    final XMediaPlayer.OnErrorListener val$listener;

    public ReleaseErrorListener(XMediaPlayer.OnErrorListener onErrorListener) {
        val$listener = onErrorListener;
    }

    @Override
    public final boolean onError(XMediaplayerImpl mediaplayerImpl, int i, int i2, String str) {
        AppMethodBeat.i(40902);
        MediaPlayerHolder.currentUrl = null;
        if (MediaPlayerHolder.player != null) {
            MediaPlayerHolder.player.stop();
            MediaPlayerHolder.player.release();
        }
        // Cleared even when already null, so after an error the holder keeps no released player.
        MediaPlayerHolder.player = null;
        if (val$listener != null) {
            val$listener.onError(mediaplayerImpl, i, i2, str);
        }
        AppMethodBeat.o(40902);
        // Always reports the error as handled, whatever the caller's listener returns.
        return true;
    }
}
