package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.SMediaPlayer;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class MediaPlayerHolder {
    public static String currentUrl;
    public static SMediaPlayer player;

    /**
     * Does nothing when no player is held; otherwise stops, releases and clears both shared
     * fields.
     */
    public static void stopAndRelease() {
        AppMethodBeat.i(39982);
        SMediaPlayer sMediaPlayer = player;
        if (sMediaPlayer != null) {
            currentUrl = null;
            sMediaPlayer.stop();
            player.release();
            player = null;
        }
        AppMethodBeat.o(39982);
    }

    /**
     * Plays the sound at url from position (ms) on a new shared player, the one held before being
     * stopped and released first. The caller's listeners are told through
     * MutedStartPreparedListener, ForwardPositionListener, ReleaseCompletionListener and
     * ReleaseErrorListener, which keep the shared fields in step.
     */
    public static void playAt(String url, int position, XMediaPlayer.OnPreparedListener preparedListener,
                              XMediaPlayer.OnCompletionListener completionListener,
                              XMediaPlayer.OnErrorListener errorListener,
                              XMediaPlayer.OnPositionChangeListener positionChangeListener) {
        stopAndRelease();
        SMediaPlayer sMediaPlayer = new SMediaPlayer();
        player = sMediaPlayer;
        sMediaPlayer.setOnPreparedListener(new MutedStartPreparedListener(url, position, preparedListener));
        sMediaPlayer.setOnPositionChangeListener(new ForwardPositionListener(positionChangeListener));
        sMediaPlayer.setOnCompletionListener(new ReleaseCompletionListener(completionListener));
        sMediaPlayer.setOnErrorListener(new ReleaseErrorListener(errorListener));
        sMediaPlayer.setDataSource(url);
        sMediaPlayer.prepareAsync();
    }
}
