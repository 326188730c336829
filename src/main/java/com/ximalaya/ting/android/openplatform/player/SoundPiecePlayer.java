/*
 * Plays short clips on one shared SMediaPlayer held in static fields, apart from the main player.
 * play() resolves a track's template clip to its cached file, or streams the template URL while
 * queueing a download into the cache; playPath() then replaces any current clip player and starts
 * the new one once prepared. The nested download task fixes the cache path and file name, and
 * recordDownloaded appends that name to the downloaded-pieces preference list that
 * LockScreenPlayerManager checks.
 */
package com.ximalaya.ting.android.openplatform.player;

import android.content.Context;

import com.ximalaya.ting.android.openplatform.manager.c.BaseDownloadTask2;
import com.ximalaya.ting.android.openplatform.manager.c.DownloadManager;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.player.MD5;
import com.ximalaya.ting.android.player.SMediaPlayer;
import com.ximalaya.ting.android.player.XMediaPlayer;
import com.ximalaya.ting.android.player.XMediaplayerImpl;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

public final class SoundPiecePlayer {
    /**
     * The single clip player in use, or null once its completion or error has released it; each
     * playPath call that is not skipped replaces it.
     */
    static SMediaPlayer mediaPlayer;
    /**
     * Path of the clip that has prepared; set in onPrepared, not in playPath, and cleared when the
     * current player completes or fails.
     */
    static String currentPath;

    /**
     * Queues a download of the track's template clip only when its cache file is absent; play()
     * calls it on a cache miss.
     */
    private static void downloadTemplate(final Context context, final Track track) {
        AppMethodBeat.i(40455);
        if (track == null) {
            AppMethodBeat.o(40455);
            return;
        }
        final TemplateDownloadTask downloadTask = new TemplateDownloadTask(track, context);
        if (!downloadTask.getLocalFile().exists()) {
            DownloadManager.getInstance().addTask(downloadTask, false);
        }
        AppMethodBeat.o(40455);
    }

    /**
     * Plays the cached template file when present, otherwise streams the template URL while the
     * download runs, so a later call uses the local copy. A null track plays nothing and calls no
     * listener.
     */
    public static void play(final Context context, final Track track, final XMediaPlayer.OnCompletionListener onCompletionListener, final XMediaPlayer.OnErrorListener errorListener) {
        AppMethodBeat.i(40456);
        if (track == null) {
            AppMethodBeat.o(40456);
            return;
        }
        final TemplateDownloadTask downloadTask = new TemplateDownloadTask(track, context);
        if (!downloadTask.getLocalFile().exists()) {
            downloadTemplate(context, track);
            playPath(track.templateUrl, onCompletionListener, errorListener);
            AppMethodBeat.o(40456);
            return;
        }
        playPath(downloadTask.getLocalFile().getPath(), onCompletionListener, errorListener);
        AppMethodBeat.o(40456);
    }

    /**
     * A request for the path already playing is skipped, which keeps the existing player and its
     * first listeners; the new listeners are never called.
     */
    public static void playPath(final String path, final XMediaPlayer.OnCompletionListener completionListener, final XMediaPlayer.OnErrorListener errorListener) {
        AppMethodBeat.i(40457);
        // currentPath is set only after prepare and isPlaying stays false before start, so a
        // repeat request while the first is still preparing restarts the clip.
        if (SoundPiecePlayer.mediaPlayer != null && SoundPiecePlayer.mediaPlayer.isPlaying() && path != null && path.equals(SoundPiecePlayer.currentPath)) {
            AppMethodBeat.o(40457);
            return;
        }
        if (SoundPiecePlayer.mediaPlayer != null) {
            // Late events from the released player fail the identity check in its callbacks and
            // leave the new player alone, though they still reach that call's own listeners.
            SoundPiecePlayer.mediaPlayer.release();
        }
        final SMediaPlayer player = new SMediaPlayer();
        (SoundPiecePlayer.mediaPlayer = player).reset();
        SoundPiecePlayer.mediaPlayer.setDataSource(path);
        SoundPiecePlayer.mediaPlayer.prepareAsync();
        SoundPiecePlayer.mediaPlayer.setOnPreparedListener(new XMediaPlayer.OnPreparedListener() {
            @Override
            public final void onPrepared(final XMediaplayerImpl xMediaplayerImpl) {
                AppMethodBeat.i(39598);
                SoundPiecePlayer.currentPath = path;
                if (SoundPiecePlayer.mediaPlayer != null) {
                    SoundPiecePlayer.mediaPlayer.start();
                }
                AppMethodBeat.o(39598);
            }
        });
        SoundPiecePlayer.mediaPlayer.setOnCompletionListener(new XMediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(final XMediaplayerImpl xMediaplayerImpl) {
                AppMethodBeat.i(40756);
                // Only the still-current player is stopped, released and cleared; the caller's
                // listener runs either way, after that teardown.
                if (SoundPiecePlayer.mediaPlayer == player) {
                    SoundPiecePlayer.currentPath = null;
                    SoundPiecePlayer.mediaPlayer.stop();
                    SoundPiecePlayer.mediaPlayer.release();
                    SoundPiecePlayer.mediaPlayer = null;
                }
                if (completionListener != null) {
                    completionListener.onCompletion(xMediaplayerImpl);
                }
                AppMethodBeat.o(40756);
            }
        });
        SoundPiecePlayer.mediaPlayer.setOnErrorListener(new XMediaPlayer.OnErrorListener() {
            @Override
            public final boolean onError(final XMediaplayerImpl mp, final int what, final int extra, final String msg) {
                AppMethodBeat.i(40397);
                // Same teardown as on completion; true is returned whatever the caller's listener
                // returns.
                if (SoundPiecePlayer.mediaPlayer == player) {
                    SoundPiecePlayer.currentPath = null;
                    SoundPiecePlayer.mediaPlayer.stop();
                    SoundPiecePlayer.mediaPlayer.release();
                    SoundPiecePlayer.mediaPlayer = null;
                }
                if (errorListener != null) {
                    errorListener.onError(mp, what, extra, msg);
                }
                AppMethodBeat.o(40397);
                return true;
            }
        });
        AppMethodBeat.o(40457);
    }

    /**
     * Download task for a track's template clip; its save dir and file name form the cache path
     * that play() checks.
     */
    static final class TemplateDownloadTask extends BaseDownloadTask2 {
        Track track;
        Context context;

        TemplateDownloadTask(final Track track, final Context context) {
            this.track = track;
            this.context = context;
        }

        public final File getLocalFile() {
            AppMethodBeat.i(40562);
            // For example, template id 12 with URL hash h gives playInfoDir/template/12h.
            final File file = new File(this.getSaveDir() + File.separator + this.getFileName());
            AppMethodBeat.o(40562);
            return file;
        }

        @Override
        public final void onCancel() {
        }

        @Override
        public final void onError(final Exception ex, final int n) {
        }

        @Override
        public final void onFinish() {
        }

        @Override
        public final void onStart() {
        }

        @Override
        public final String getUrl() {
            return this.track.templateUrl;
        }

        @Override
        public final String getSaveDir() {
            AppMethodBeat.i(40563);
            final String string = CacheFileUtils.getPlayInfoDir(this.context) + "/template";
            AppMethodBeat.o(40563);
            return string;
        }

        @Override
        public final String getFileName() {
            AppMethodBeat.i(40564);
            String string;
            if (this.track != null) {
                string = this.track.templateId + MD5.md5(this.track.templateUrl);
            } else {
                string = "";
            }
            AppMethodBeat.o(40564);
            return string;
        }

        @Override
        public final void recordDownloaded() {
            AppMethodBeat.i(40565);
            // Appends to the list that LockScreenPlayerManager searches by substring for the same
            // id-plus-hash key.
            SharedPreferencesUtil.getInstance(this.context).appendStringToList("spDownloadedSoundPieces", this.getFileName());
            AppMethodBeat.o(40565);
        }
    }
}
