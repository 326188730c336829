/*
 * Plays one video through ExoPlayer into a Flutter texture and reports progress over an event
 * channel. The constructor builds a muted player, creates its ExoSourceManager and answers the
 * create call with the texture id. setDataSource must come next: it picks or builds a media
 * source, prepares the player, attaches a Surface on the texture and registers the listeners.
 * reinitialize repeats both steps on a fresh player. The first video size sends an "initialized"
 * event, buffering and completion go out as events, and dispose releases the player, texture and
 * surface.
 */
package com.ximalaya.android.sleeping.flutter.channels.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSource;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.base.Ascii;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Creates and manages an {@link ExoPlayer} instance.
public final class ExoVideoPlayer {
    /**
     * Every event for the Flutter side goes through this channel, including errors; dispose
     * cancels it.
     */
    final XMEventChannel eventSink;
    /**
     * Replaced by a new instance each time initializePlayer runs, so other code must not keep a
     * reference to it.
     */
    ExoPlayer player;

    protected ExoSourceManager sourceManager;
    /**
     * Supplies the SurfaceTexture the video is drawn into; its id is the textureId sent to
     * Flutter.
     */
    private final TextureRegistry.SurfaceTextureEntry textureEntry;
    private final Context context;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    /**
     * Reset by initializePlayer and set by the first video size, so each new player sends
     * "initialized" once. It also decides whether dispose calls stop.
     */
    boolean initialized = false;
    /**
     * Buffer limits in ms for DefaultLoadControl: playback starts after 2500 ms are buffered, or
     * 5000 ms after a rebuffer, and the buffer is kept between 15000 and 50000 ms.
     */
    private int minBufferMs = 15000;
    private int maxBufferMs = 50000;
    private int bufferForPlaybackMs = 2500;
    private int bufferForPlaybackAfterRebufferMs = 5000;

    ExoVideoPlayer(
            Context context,
            XMEventChannel eventSink,
            TextureRegistry.SurfaceTextureEntry textureEntry,
            MethodChannel.Result result) {
        this.context = context;
        this.eventSink = eventSink;
        this.textureEntry = textureEntry;
        // The player exists before the reply goes out, so setDataSource can be called as soon as
        // Flutter has the texture id.
        initializePlayer();
        Map<String, Object> reply = new HashMap<>();
        reply.put("textureId", textureEntry.id());
        Log.v("ExoVideoPlayer", "reply:  textureId-" + textureEntry.id());
        // Created before result.success so that setDataSource always finds a sourceManager.
        sourceManager = ExoSourceManager.create(context);
        result.success(reply);
    }

    /**
     * 初始化播放器
     */
    private void initializePlayer() {
        initialized = false;
        // true trims the allocator's memory on reset; segments use ExoPlayer's default buffer
        // segment size.
        DefaultAllocator allocator = new DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE);
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setAllocator(allocator)
                .setBufferDurationsMs(minBufferMs, maxBufferMs,
                        bufferForPlaybackMs,
                        bufferForPlaybackAfterRebufferMs).build();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        player = new ExoPlayer.Builder(context).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
        // The player starts muted; setVolume is the only place in this class that raises the
        // volume.
        player.setVolume(0.0F);
    }

    final void setDataSource(String url, MethodChannel.Result result) {
        Uri uri;
        uri = Uri.parse(url);

        boolean isOnline = false;
        if (uri != null && uri.getScheme() != null) {
            String scheme = uri.getScheme();
            isOnline = scheme.equals("http") || scheme.equals("https");
        }
        if (isOnline) {
            new DefaultHttpDataSource.Factory().setUserAgent("ExoPlayer").setAllowCrossProtocolRedirects(true);
        } else {
            new DefaultDataSourceFactory(context, "ExoPlayer");
        }

        // mediaSourceProvider is a static field, so a provider set once is used for every player
        // until it is cleared.
        MediaSource mediaSource = sourceManager.mediaSourceProvider != null ? sourceManager.mediaSourceProvider.getMediaSource() : null;
        if (mediaSource == null) {
            // buildCacheDataSourceFactory reads sourceManager.url, so it must be set before any
            // case below builds a factory.
            sourceManager.url = url;
            Uri uri1 = Uri.parse(url);
            url = Ascii.toLowerCase(url);
            int type;
            // "rtmp:" is matched by hand and routed to its own case (-1: inferContentType never
            // gives it; its C.CONTENT_TYPE_OTHER is 4). Any type not listed falls to the
            // default, cached path.
            if (url.startsWith("rtmp:")) {
                type = -1;
            } else {
                type = Util.inferContentType(Uri.parse(url));
            }
            MediaSource mediaSource1;
            switch (type) {
                case C.CONTENT_TYPE_DASH:
                    // For DASH and SmoothStreaming, media chunks go through the cached factory,
                    // while the manifest is loaded through an uncached factory built on the HTTP
                    // factory.
                    mediaSource1 = new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(sourceManager.buildCacheDataSourceFactory(sourceManager.context)),
                            new DefaultDataSourceFactory(sourceManager.context, null,
                                    sourceManager.buildHttpDataSourceFactory(sourceManager.context)))
                            .createMediaSource(MediaItem.fromUri(uri1));
                    break;
                case C.CONTENT_TYPE_SS:
                    mediaSource1 = new SsMediaSource.Factory(
                            new DefaultSsChunkSource.Factory(sourceManager.buildCacheDataSourceFactory(sourceManager.context)),
                            new DefaultDataSourceFactory(sourceManager.context, null,
                                    sourceManager.buildHttpDataSourceFactory(sourceManager.context)))
                            .createMediaSource(MediaItem.fromUri(uri1));
                    break;
                case C.CONTENT_TYPE_HLS:
                    // HLS loads both playlists and segments through the cached factory.
                    mediaSource1 = new HlsMediaSource.Factory
                            (sourceManager.buildCacheDataSourceFactory(sourceManager.context))
                            .createMediaSource(MediaItem.fromUri(uri1));
                    break;
                case -1:
                    // RTMP skips the cache; each call of the factory creates a new RtmpDataSource.
                    DataSource.Factory rtmpDataSourceFactory = () -> new RtmpDataSource();
                    mediaSource1 = new ProgressiveMediaSource.Factory(rtmpDataSourceFactory, new DefaultExtractorsFactory())
                            .createMediaSource(MediaItem.fromUri(uri1));
                    break;
                default:
                    mediaSource1 = new ProgressiveMediaSource.Factory(
                            sourceManager.buildCacheDataSourceFactory(sourceManager.context), new DefaultExtractorsFactory())
                            .createMediaSource(MediaItem.fromUri(uri1));
                    break;
            }
            mediaSource = mediaSource1;
        }
        // The source must be set before prepare, and prepare starts loading; the Surface is
        // attached afterwards.
        player.setMediaSource(mediaSource);
        player.prepare();
        XMEventChannel eventSink = this.eventSink;
        // A new Surface wraps the texture each time, which is why reinitialize releases the old
        // one first.
        surfaceTexture = textureEntry.surfaceTexture();
        surface = new Surface(surfaceTexture);
        player.setVideoSurface(surface);
        setAudioAttributes(player);
        // 监听视频尺寸，首次回调时通知 flutter 初始化完成
        Player.Listener videoListener = new Player.Listener() {
            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                // Only the first size change after initializePlayer sends an event; later size
                // changes are ignored.
                if (!initialized) {
                    initialized = true;
                    sendInitialized(videoSize.width, videoSize.height);
                }
            }
        };
        player.addListener(videoListener);
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // ExoPlayer states: 2 is buffering, 3 is ready and 4 is ended.
                switch (playbackState) {
                    case 2: {
                        Map<String, Object> event = new HashMap<>();
                        event.put("event", "bufferingUpdate");
                        // 计算已缓冲的位置
                        long bufferedPosition = player.getBufferedPosition();
                        // Values is a list holding one [start, end] range in ms. Example: with
                        // 12000 ms buffered the event carries values [[0, 12000]].
                        List<? extends Object> range = Arrays.asList(0, bufferedPosition);
                        event.put("values", Collections.singletonList(range));
                        ExoVideoPlayer.this.eventSink.success(event);
                        break;
                    }
                    case 3: {
                        Map<String, Object> event = new HashMap<>();
                        event.put("event", "bufferingEnd");
                        eventSink.success(event);
                        break;
                    }
                    case 4: {
                        Map<String, Object> event = new HashMap<>();
                        event.put("event", "completed");
                        eventSink.success(event);
                    }
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // Errors go out as an event-channel error and are not sent to a method result.
                if (eventSink != null) {
                    eventSink.error("VideoError", "Video player had error " + error, null);
                }
            }
        });
        // The call is answered once setup is done, before the "initialized" event, which waits for
        // the first video size.
        result.success(null);
    }


    final void setLooping(boolean looping) {
        // 2 为全部循环，0 为不循环
        int repeatMode = looping ? 2 : 0;
        // Only an actual change reaches the listeners, so repeating the same value does nothing.
        player.setRepeatMode(repeatMode);
    }

    final void setVolume(double volume) {
        // Clamps to the 0–1 range ExoPlayer accepts: 1.7 becomes 1.0 and -0.2 becomes 0.0.
        float bracketedValue = (float) Math.max(0.0, Math.min(1.0, volume));
        player.setVolume(bracketedValue);
    }

    final void reinitialize(String url, MethodChannel.Result result) {
        try {

            // The old Surface is released before the old player, and setDataSource creates a new
            // one on the same texture.
            if (surface != null) {
                surface.release();
                surface = null;
            }
            player.release();
            player = null;
            // The new player resets initialized, so Flutter receives a fresh "initialized" event
            // for the new url.
            initializePlayer();
            setDataSource(url, result);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure during teardown or setup is reported on this call's result instead of
            // being thrown.
            result.error("VideoError", "Video player reinitialize error " + e, null);

        }

    }

    // 设置声音相关的属性
    @SuppressWarnings("deprecation")
    private void setAudioAttributes(ExoPlayer exoPlayer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setContentType(C.AUDIO_CONTENT_TYPE_MOVIE);
            // false leaves audio focus unmanaged by the player; API 21 and later tag the content
            // as a movie, earlier versions as music.
            exoPlayer.setAudioAttributes(builder.build(), false);
        } else {
            exoPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build(), false);
        }
    }

    // 初始化结束后，通一个EventSink将相关信息返回给flutter
    private void sendInitialized(double w, double h) {
        // Duration is always sent. Volume, width and height are added only when the player has a
        // video format.
        if (initialized) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "initialized");
            // Duration is in ms and is C.TIME_UNSET while it is not yet known.
            event.put("duration", player.getDuration());

            if (player.getVideoFormat() != null) {
                event.put("currentVolume", player.getVolume());
                event.put("width", w);
                event.put("height", h);
            }
            eventSink.success(event);
        }
    }

    final void dispose() {
        // stop is skipped when no video size was ever reported.
        if (initialized) {
            player.stop();
        }
        if (player != null) {
            Surface currentSurface = surface;
            // The Surface is detached from the player before either one is released, so the player
            // never renders into a released Surface.
            player.clearVideoSurface(currentSurface);
            player.release();
        }
        // Releasing the texture entry frees the Flutter texture; this manager must not be used
        // again after dispose.
        textureEntry.release();
        eventSink.onCancel(null);
        if (surface != null) {
            surface.release();
        }
    }
}
