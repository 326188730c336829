/*
 * Completion callback for audition template pieces when playback should continue: once the piece
 * ends, it calls play() on the shared player manager to resume the main player.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class ResumePlayCompletionListener implements XMediaPlayer.OnCompletionListener {
    final LockScreenPlayerManager manager;

    ResumePlayCompletionListener(final LockScreenPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCompletion(final XMediaplayerImpl xMediaplayerImpl) {
        AppMethodBeat.i(40727);
        XmPlayerManager.getInstance(this.manager.context).play();
        AppMethodBeat.o(40727);
    }
}
