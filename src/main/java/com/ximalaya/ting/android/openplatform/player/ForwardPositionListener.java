/*
 * Wraps a caller's position listener for the player and passes each change straight through, with
 * the same player and position.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Forwards position updates unchanged; a null listener is allowed and drops them.
 */
public final class ForwardPositionListener implements XMediaPlayer.OnPositionChangeListener {
    final XMediaPlayer.OnPositionChangeListener val$listener;

    public ForwardPositionListener(XMediaPlayer.OnPositionChangeListener onPositionChangeListener) {
        val$listener = onPositionChangeListener;
    }

    @Override
    public final void onPositionChange(XMediaplayerImpl mediaplayerImpl, int i) {
        // AppMethodBeat.i and AppMethodBeat.o bracket the body with the same id, so every path
        // through the method reaches the closing call.
        AppMethodBeat.i(40741);
        if (val$listener != null) {
            val$listener.onPositionChange(mediaplayerImpl, i);
        }
        AppMethodBeat.o(40741);
    }
}
