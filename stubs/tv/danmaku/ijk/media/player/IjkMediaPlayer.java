// Stand-in for the ijkplayer fork's IjkMediaPlayer (ijkplayer and its native libraries are not
// served): plays through android.media.MediaPlayer. A fork IMediaDataSource is opened with its own
// uri and read through an android.media.MediaDataSource adapter.
package tv.danmaku.ijk.media.player;

import android.media.MediaDataSource;
import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class IjkMediaPlayer implements IMediaPlayer {
    private static volatile IjkLibLoader sLoader;
    private static volatile boolean sLoaded;

    /** The MediaPlayer backend needs no native library; the first loader given is kept. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
        synchronized (IjkMediaPlayer.class) {
            if (!sLoaded) {
                // ijkplayer passes this loader each of its native library names to load, or uses
                // System.loadLibrary when it is null; here the loader is only stored and
                // loadLibrary is never called.
                sLoader = libLoader;
                sLoaded = true;
            }
        }
    }

    private final MediaPlayer mPlayer = new MediaPlayer();
    private String mDataSource;
    private IMediaDataSource mMediaDataSource;

    public IjkMediaPlayer() {
    }

    public IMediaDataSource getMediaDataSource() {
        return mMediaDataSource;
    }

    @Override
    public void setSurface(Surface surface) {
        mPlayer.setSurface(surface);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mDataSource = path;
        mPlayer.setDataSource(path);
    }

    @Override
    public void setDataSource(final IMediaDataSource source) throws IOException {
        mMediaDataSource = source;
        mDataSource = source.getUri();
        source.open(source.getUri(), source.getUri());
        mPlayer.setDataSource(new MediaDataSource() {
            @Override
            public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
                byte[] tmp = offset == 0 ? buffer : new byte[size];
                int n;
                // 0 means the bytes are not there yet: wait for the fetcher.
                while ((n = source.readAt(position, tmp, size)) == 0) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                if (n < 0) {
                    return -1;
                }
                if (tmp != buffer) {
                    System.arraycopy(tmp, 0, buffer, offset, n);
                }
                return n;
            }

            @Override
            public long getSize() throws IOException {
                return source.getSize();
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        });
    }

    @Override
    public String getDataSource() {
        return mDataSource;
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void stop() {
        mPlayer.stop();
    }

    @Override
    public void seekTo(long msec) {
        // android.media.MediaPlayer.seekTo takes an int, so the position is cast to int here,
        // whereas ijkplayer passes the long position on to its native player.
        mPlayer.seekTo((int) msec);
    }

    @Override
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return mPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    @Override
    public int getVideoWidth() {
        return mPlayer.getVideoWidth();
    }

    @Override
    public int getVideoHeight() {
        return mPlayer.getVideoHeight();
    }

    @Override
    public void setVolume(float left, float right) {
        mPlayer.setVolume(left, right);
    }

    @Override
    public void reset() {
        mPlayer.reset();
    }

    @Override
    public void release() {
        mPlayer.release();
        if (mMediaDataSource != null) {
            mMediaDataSource.release();
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener l) {
        mPlayer.setOnPreparedListener(l == null ? null : mp -> l.onPrepared(this));
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener l) {
        mPlayer.setOnCompletionListener(l == null ? null : mp -> l.onCompletion(this));
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        mPlayer.setOnBufferingUpdateListener(l == null ? null : (mp, p) -> l.onBufferingUpdate(this, p));
    }

    @Override
    public void setOnErrorListener(OnErrorListener l) {
        mPlayer.setOnErrorListener(l == null ? null : (mp, w, e) -> l.onError(this, w, e));
    }

    @Override
    public void setOnInfoListener(OnInfoListener l) {
        mPlayer.setOnInfoListener(l == null ? null : (mp, w, e) -> l.onInfo(this, w, e));
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        mPlayer.setOnVideoSizeChangedListener(l == null ? null : (mp, w, h) -> l.onVideoSizeChanged(this, w, h));
    }
}
