/*
 * Error callback for the expired-piece clip: on failure it restarts the main player without saving
 * the play date, so the clip is tried again the next time a sound completes. It reports the error
 * as handled.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class ReplayErrorListener implements XMediaPlayer.OnErrorListener {
    final LockScreenPlayerManager manager;

    ReplayErrorListener(final LockScreenPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onError(final XMediaplayerImpl xMediaplayerImpl, final int n, final int n2, final String s) {
        AppMethodBeat.i(40547);
        XmPlayerManager.getInstance(this.manager.context).play();
        AppMethodBeat.o(40547);
        return true;
    }
}
