// Stand-in for ijkplayer's MediaPlayerProxy (ijkplayer is not served): forwards every call to the
// player it wraps.
package tv.danmaku.ijk.media.player;

import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class MediaPlayerProxy implements IMediaPlayer {
    protected final IMediaPlayer mBackEndMediaPlayer;

    public MediaPlayerProxy(IMediaPlayer backEndMediaPlayer) {
        mBackEndMediaPlayer = backEndMediaPlayer;
    }

    public IMediaPlayer getInternalMediaPlayer() {
        return mBackEndMediaPlayer;
    }

    @Override public void setSurface(Surface surface) { mBackEndMediaPlayer.setSurface(surface); }
    @Override public void setDataSource(String path) throws IOException { mBackEndMediaPlayer.setDataSource(path); }
    @Override public void setDataSource(IMediaDataSource ds) throws IOException { mBackEndMediaPlayer.setDataSource(ds); }
    @Override public String getDataSource() { return mBackEndMediaPlayer.getDataSource(); }
    @Override public void prepareAsync() { mBackEndMediaPlayer.prepareAsync(); }
    @Override public void start() { mBackEndMediaPlayer.start(); }
    @Override public void pause() { mBackEndMediaPlayer.pause(); }
    @Override public void stop() { mBackEndMediaPlayer.stop(); }
    @Override public void seekTo(long msec) { mBackEndMediaPlayer.seekTo(msec); }
    @Override public long getCurrentPosition() { return mBackEndMediaPlayer.getCurrentPosition(); }
    @Override public long getDuration() { return mBackEndMediaPlayer.getDuration(); }
    @Override public boolean isPlaying() { return mBackEndMediaPlayer.isPlaying(); }
    @Override public int getVideoWidth() { return mBackEndMediaPlayer.getVideoWidth(); }
    @Override public int getVideoHeight() { return mBackEndMediaPlayer.getVideoHeight(); }
    @Override public void setVolume(float left, float right) { mBackEndMediaPlayer.setVolume(left, right); }
    @Override public void reset() { mBackEndMediaPlayer.reset(); }
    @Override public void release() { mBackEndMediaPlayer.release(); }
    @Override public void setOnPreparedListener(OnPreparedListener l) { mBackEndMediaPlayer.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this)); }
    @Override public void setOnCompletionListener(OnCompletionListener l) { mBackEndMediaPlayer.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this)); }
    @Override public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { mBackEndMediaPlayer.setOnBufferingUpdateListener(l == null ? null : (mp, p) -> l.onBufferingUpdate(this, p)); }
    @Override public void setOnErrorListener(OnErrorListener l) { mBackEndMediaPlayer.setOnErrorListener(l == null ? null : (mp, w, e) -> l.onError(this, w, e)); }
    @Override public void setOnInfoListener(OnInfoListener l) { mBackEndMediaPlayer.setOnInfoListener(l == null ? null : (mp, w, e) -> l.onInfo(this, w, e)); }
    @Override public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) { mBackEndMediaPlayer.setOnVideoSizeChangedListener(l == null ? null : (mp, w, h) -> l.onVideoSizeChanged(this, w, h)); }
}
