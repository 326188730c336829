/*
 * Completion callback that does nothing when a clip ends; the tip-sound path in
 * LockScreenPlayerManager passes it, so nothing here resumes the main player it paused.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

final class EmptyCompletionListener implements XMediaPlayer.OnCompletionListener {
    final LockScreenPlayerManager manager;

    EmptyCompletionListener(final LockScreenPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onCompletion(final XMediaplayerImpl xMediaplayerImpl) {
    }
}
