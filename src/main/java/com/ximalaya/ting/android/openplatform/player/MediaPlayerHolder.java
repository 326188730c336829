package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.player.SMediaPlayer;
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
}
