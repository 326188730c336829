/*
 * Finds the IjkMediaPlayer behind an IMediaPlayer, so callers can reach methods only that class
 * has. It looks through at most one MediaPlayerProxy wrapper.
 */
package com.ximalaya.ting.android.xmplaysdk;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaPlayerProxy;

public final class MediaPlayerUtils {
    public static IjkMediaPlayer unwrapIjkPlayer(IMediaPlayer player) {
        AppMethodBeat.i(41459);
        IjkMediaPlayer ijkMediaPlayer = null;
        // A null player, a player of any other type, or a proxy whose inner player is not an
        // IjkMediaPlayer all yield null.
        if (player == null) {
            AppMethodBeat.o(41459);
            return null;
        }
        if (player instanceof IjkMediaPlayer) {
            ijkMediaPlayer = (IjkMediaPlayer) player;
        } else if ((player instanceof MediaPlayerProxy) && (((MediaPlayerProxy) player).getInternalMediaPlayer() instanceof IjkMediaPlayer)) {
            ijkMediaPlayer = (IjkMediaPlayer) ((MediaPlayerProxy) player).getInternalMediaPlayer();
        }
        AppMethodBeat.o(41459);
        return ijkMediaPlayer;
    }
}
