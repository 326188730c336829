/*
 * Completion callback that stops and releases the shared player kept in MediaPlayerHolder and
 * clears its current URL. Only then does it pass the event on to the wrapped listener.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ReleaseCompletionListener implements XMediaPlayer.OnCompletionListener {
    /**
     * Caller's listener, fixed at construction; null means completion is handled by the teardown
     * alone.
     */
    final XMediaPlayer.OnCompletionListener val$listener;

    public ReleaseCompletionListener(XMediaPlayer.OnCompletionListener onCompletionListener) {
        val$listener = onCompletionListener;
    }

    /**
     * Tears down the shared player before notifying the caller, so the listener sees currentUrl
     * and player already null.
     */
    @Override
    public final void onCompletion(XMediaplayerImpl mediaplayerImpl) {
        AppMethodBeat.i(40783);
        MediaPlayerHolder.currentUrl = null;
        if (MediaPlayerHolder.player != null) {
            // Stopped first, then released; the reference is dropped below, so the released player
            // is not reused through the holder.
            MediaPlayerHolder.player.stop();
            MediaPlayerHolder.player.release();
        }
        // Cleared even when already null, so no reference survives completion.
        MediaPlayerHolder.player = null;
        if (val$listener != null) {
            val$listener.onCompletion(mediaplayerImpl);
        }
        AppMethodBeat.o(40783);
    }
}
