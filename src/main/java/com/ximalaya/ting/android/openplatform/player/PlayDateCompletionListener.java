/*
 * Completion callback for the expired-piece clip: once it ends, it saves the day it was played and
 * restarts the main player. onSoundPlayComplete compares that saved day with today, so after one
 * full play the clip is skipped for the rest of that day.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class PlayDateCompletionListener implements XMediaPlayer.OnCompletionListener {
    final LockScreenPlayerManager manager;
    /**
     * yyyyMMdd day fixed when the listener is created, not when playback ends; a clip started just
     * before midnight saves the earlier day.
     */
    final String currentDate;

    PlayDateCompletionListener(final LockScreenPlayerManager manager, final String currentDate) {
        this.manager = manager;
        this.currentDate = currentDate;
    }

    @Override
    public final void onCompletion(final XMediaplayerImpl xMediaplayerImpl) {
        AppMethodBeat.i(40699);
        SharedPreferencesUtil.getInstance(this.manager.context).saveString("SOUND_PIECE_VIP_EXPIRE_PLAY_DATE", this.currentDate);
        XmPlayerManager.getInstance(this.manager.context).play();
        AppMethodBeat.o(40699);
    }
}
