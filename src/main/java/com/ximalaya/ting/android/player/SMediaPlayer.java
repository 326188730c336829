/*
 * Wraps one platform MediaPlayer behind XMediaplayerImpl. Control calls go straight to it and then
 * record the matching code in playState. Listener setters wrap each SDK listener in a platform one
 * that reports this wrapper instead of the MediaPlayer. Proxy and header settings don't touch the
 * MediaPlayer; they go to the process-wide StaticConfig.
 */
package com.ximalaya.ting.android.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.ximalaya.ting.android.player.model.HttpConfig;

import java.io.FileDescriptor;
import java.util.Map;

/**
 * XMediaplayerImpl over the platform MediaPlayer (the "system player").
 */
public class SMediaPlayer implements XMediaplayerImpl {
    /**
     * Created with the wrapper and never replaced, so once released this object can't play again.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Starts at 1, the created code. It is volatile so a state written in a platform callback is
     * seen by threads calling getPlayState.
     */
    private volatile int playState = 1;

    @Override
    public void setProxy(HttpConfig httpConfig) {
        // Stored process-wide, so it reaches every player and every connection PlayerUtil opens,
        // not just this one.
        StaticConfig.setHttpConfig(httpConfig);
    }

    @Override
    public void setHeadsOfReq(Map<String, String> heads) {
        StaticConfig.setHeads(heads);
    }

    @Override
    public void removeProxy() {
        StaticConfig.setHttpConfig(null);
    }

    @Override
    public int getPlayState() {
        return playState;
    }

    @Override
    public XMediaplayerJNI.AudioType getAudioType() {
        return XMediaplayerJNI.AudioType.NORMAL_FILE;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public void pause() {
        // The state is written only after the platform call returns, so an IllegalStateException
        // from a call made in the wrong state leaves the old code.
        mediaPlayer.pause();
        playState = 5;
    }

    @Override
    public void prepareAsync() {
        mediaPlayer.prepareAsync();
        playState = 2;
    }

    @Override
    public void release() {
        mediaPlayer.release();
        playState = 9;
    }

    @Override
    public void reset() {
        mediaPlayer.reset();
        playState = 0;
    }

    @Override
    public void seekTo(int msec) {
        mediaPlayer.seekTo(msec);
    }

    @Override
    public void setDataSource(String path) {
        try {
            // The platform's checked exceptions are rethrown unchecked after the state is marked
            // 8, error.
            mediaPlayer.setDataSource(path);
        } catch (Exception e) {
            playState = 8;
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setDataSource(FileDescriptor fd, String path) {
        try {
            // Only the descriptor is used; path is ignored here.
            mediaPlayer.setDataSource(fd);
        } catch (Exception e) {
            playState = 8;
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setDownloadBufferSize(long size) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        mediaPlayer.setWakeMode(context, mode);
    }

    @Override
    public void start() {
        mediaPlayer.start();
        playState = 4;
    }

    @Override
    public void stop() {
        mediaPlayer.stop();
        playState = 6;
    }

    @Override
    public void setPreBufferUrl(String url) {
    }

    @Override
    public void setTempo(float tempo) {
        // Tempo alone keeps pitch at the normal 1.0.
        setSoundTouchAllParams(tempo, 1.0f, 1.0f);
    }

    @Override
    public void setSoundTouchAllParams(float tempo, float pitch, float rate) {
        // Below API 23 the call is skipped without notice. rate is never used, since
        // PlaybackParams gets only speed and pitch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(tempo).setPitch(pitch));
        }
    }

    @Override
    public void setEnableSoundBalance(boolean enable) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
        mediaPlayer.setAudioStreamType(streamType);
    }

    @Override
    public void setOnBufferingUpdateListener(final XMediaPlayer.OnBufferingUpdateListener listener) {
        // A null listener clears the platform listener instead of wrapping null.
        mediaPlayer.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(SMediaPlayer.this, percent);
            }
        });
    }

    @Override
    public void setOnCompletionListener(final XMediaPlayer.OnCompletionListener listener) {
        // Always installed, even for a null listener, so playState still moves to 11 on
        // completion.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playState = 11;
                if (listener != null) {
                    listener.onCompletion(SMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnErrorListener(final XMediaPlayer.OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playState = 8;
                // Returning false when no listener is set makes MediaPlayer go on to call its
                // completion listener, so the code becomes 8 and then 11. The message reads like
                // "what 1 extra 0".
                return listener != null && listener.onError(SMediaPlayer.this, what, extra, "what " + what + " extra " + extra);
            }
        });
    }

    @Override
    public void setOnInfoListener(final XMediaPlayer.OnInfoListener listener) {
        mediaPlayer.setOnInfoListener(listener == null ? null : new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return listener.onInfo(SMediaPlayer.this, what, extra);
            }
        });
    }

    @Override
    public void setOnPreparedListener(final XMediaPlayer.OnPreparedListener listener) {
        // Always installed, so playState reaches 3 whenever preparation ends, with or without a
        // listener.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playState = 3;
                if (listener != null) {
                    listener.onPrepared(SMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setOnSeekCompleteListener(final XMediaPlayer.OnSeekCompleteListener listener) {
        mediaPlayer.setOnSeekCompleteListener(listener == null ? null : new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                listener.onSeekComplete(SMediaPlayer.this);
            }
        });
    }

    @Override
    public void setOnPositionChangeListener(XMediaPlayer.OnPositionChangeListener listener) {
    }

    @Override
    public void setOnPlayDataOutputListener(XMediaPlayer.OnPlayDataOutputListener listener) {
    }

    @Override
    public boolean isUseSystemPlayer() {
        return true;
    }
}
