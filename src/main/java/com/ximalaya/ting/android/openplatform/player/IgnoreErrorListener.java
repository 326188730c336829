/*
 * Error callback that returns true for every clip error and takes no other action, so a failing
 * tip sound also leaves the paused main player as it is.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;

final class IgnoreErrorListener implements XMediaPlayer.OnErrorListener {
    final LockScreenPlayerManager manager;

    IgnoreErrorListener(final LockScreenPlayerManager manager) {
        this.manager = manager;
    }

    @Override
    public final boolean onError(final XMediaplayerImpl xMediaplayerImpl, final int n, final int n2, final String s) {
        return true;
    }
}
