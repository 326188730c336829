package com.ximalaya.android.sleeping.flutter.channels.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.ab;
import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.c_2;
import com.google.android.exoplayer2.d.e_2;
import com.google.android.exoplayer2.f_2;
import com.google.android.exoplayer2.g.m;
import com.google.android.exoplayer2.g.p;
import com.google.android.exoplayer2.g.r;
import com.google.android.exoplayer2.h.ad;
import com.google.android.exoplayer2.h_2;
import com.google.android.exoplayer2.i;
import com.google.android.exoplayer2.source.dash.g;
import com.google.android.exoplayer2.source.hls.j;
import com.google.android.exoplayer2.source.l;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.u;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Creates and manages an {@link ExoPlayer} instance.
public final class ExoVideoPlayer {
    final EventSink eventSink;
    ab player;

    protected ExoSourceManager sourceManager;
    private final TextureRegistry.SurfaceTextureEntry textureEntry;
    private final Context context;
    private Surface surface;
    private SurfaceTexture surfaceTexture;

    /**
     * Becomes true on the first video size callback. It gates sendInitialized and the extra step
     * at the start of dispose.
     */
    boolean initialized = false;
    /**
     * Load control thresholds in milliseconds: 15 s minimum and 50 s maximum buffer, 2.5 s before
     * playback starts, 5 s after a rebuffer.
     */
    private int minBufferMs = 15000;
    private int maxBufferMs = 50000;
    private int bufferForPlaybackMs = 2500;
    private int bufferForPlaybackAfterRebufferMs = 5000;

    ExoVideoPlayer(
            Context context,
            EventSink eventSink,
            TextureRegistry.SurfaceTextureEntry textureEntry,
            MethodChannel.Result result) {
        this.context = context;
        this.eventSink = eventSink;
        this.textureEntry = textureEntry;
        // The player and source manager exist before the texture id is replied to Flutter.
        initializePlayer();
        Map<String, Object> reply = new HashMap<>();
        reply.put("textureId", textureEntry.id());
        Log.v("ExoVideoPlayer", "reply:  textureId-" + textureEntry.id());
        sourceManager = ExoSourceManager.create(context);
        result.success(reply);
    }

    /**
     * 初始化播放器
     */
    private void initializePlayer() {
        // Reset so that a reinitialized player reports "initialized" again.
        initialized = false;
        m allocator = new m();
        c_2 loadControl = new c_2(allocator, minBufferMs, maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        player = h_2.a(context, trackSelector, loadControl);
        // The same call setVolume uses, here with 0.0, so a new player starts silent.
        player.a(0.0F);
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
            new r("ExoPlayer", null, true);
        } else {
            new p(context, "ExoPlayer");
        }

        // A provider's source takes precedence and skips URL type detection and the cache.
        com.google.android.exoplayer2.source.p mediaSource = sourceManager.mediaSourceProvider != null ? sourceManager.mediaSourceProvider.getMediaSource() : null;
        if (mediaSource == null) {
            // Must be set before any buildCacheDataSourceFactory call, which reads url for its
            // completeness check.
            sourceManager.url = url;
            // uri1 keeps the URL as passed in. The transformed url is used only to pick the type.
            Uri uri1 = Uri.parse(url);
            url = ad.d(url);
            int type;
            // "rtmp:" is matched by hand and routed to case 4. Any type not listed falls to the
            // default, cached path.
            if (url.startsWith("rtmp:")) {
                type = 4;
            } else {
                type = ad.b(Uri.parse(url));
            }
            com.google.android.exoplayer2.source.b_2 mediaSource1;
            switch (type) {
                case 0:
                    mediaSource1 = new com.google.android.exoplayer2.source.dash.d.c(new g.a_2(sourceManager.buildCacheDataSourceFactory(sourceManager.context)),
                            new p(sourceManager.context, null,
                                    sourceManager.buildHttpDataSourceFactory(sourceManager.context)))
                            .a(uri1);
                    break;
                case 1:
                    mediaSource1 = new com.google.android.exoplayer2.source.smoothstreaming.d.a_2(
                            new com.google.android.exoplayer2.source.smoothstreaming.a_2.a_3(sourceManager.buildCacheDataSourceFactory(sourceManager.context)),
                            new p(sourceManager.context, null,
                                    sourceManager.buildHttpDataSourceFactory(sourceManager.context)))
                            .a(uri1);
                    break;
                case 2:
                    mediaSource1 = new j.a_2
                            (sourceManager.buildCacheDataSourceFactory(sourceManager.context))
                            .a(uri1);
                    break;
                case 4:
                    // RTMP streams never go through the cache.
                    com.google.android.exoplayer2.ext.rtmp.b_2 rtmpDataSourceFactory =
                            new com.google.android.exoplayer2.ext.rtmp.b_2((byte) 0);
                    mediaSource1 = new l.a_2(rtmpDataSourceFactory)
                            .a(new e_2()).a(uri1);
                    break;
                default:
                    mediaSource1 = new l.a_2(
                            sourceManager.buildCacheDataSourceFactory(sourceManager.context))
                            .a(new e_2()).a(uri1);
                    break;
            }
            mediaSource = new n(mediaSource1);
        }
        player.a(mediaSource);
        EventSink eventSink = this.eventSink;
        // A new Surface is built from the same texture on every call. reinitialize releases the
        // previous one first.
        surfaceTexture = textureEntry.surfaceTexture();
        surface = new Surface(surfaceTexture);
        player.a(surface);
        setAudioAttributes(player);
        // 监听视频尺寸，首次回调时通知 flutter 初始化完成
        com.google.android.exoplayer2.a.b_2 videoListener = new com.google.android.exoplayer2.a.b_2() {
            @Override
            public void a(int width, int height) {
                // Only the first size callback reports; later size changes send nothing.
                if (!initialized) {
                    initialized = true;
                    sendInitialized(width, height);
                }
            }
        };
        player.m();
        player.i.a.add(videoListener);
        player.a(new u.a_2() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // State 2 sends bufferingUpdate, 3 sends bufferingEnd, 4 sends completed. Any
                // other state sends nothing.
                switch (playbackState) {
                    case 2: {
                        Map<String, Object> event = new HashMap<>();
                        event.put("event", "bufferingUpdate");
                        // 计算已缓冲的位置
                        ab exoPlayer = player;
                        exoPlayer.m();
                        i playerImpl = exoPlayer.b;
                        long bufferedPosition;
                        if (playerImpl.e()) {
                            bufferedPosition = playerImpl.o.k.equals(playerImpl.o.d)
                                    ? com.google.android.exoplayer2.b_2.a(playerImpl.o.l) : playerImpl.b();
                        } else if (playerImpl.j()) {
                            bufferedPosition = playerImpl.r;
                        } else if (playerImpl.o.k.d != playerImpl.o.d.d) {
                            bufferedPosition = com.google.android.exoplayer2.b_2.a(
                                    playerImpl.o.b.a(playerImpl.a(), playerImpl.e).i);
                        } else {
                            long position = playerImpl.o.l;
                            if (playerImpl.o.k.a()) {
                                ac.a_2 period = playerImpl.o.b.a(playerImpl.o.k.a, playerImpl.f);
                                long groupTime = period.a(playerImpl.o.k.b);
                                position = groupTime == Long.MIN_VALUE ? period.d : groupTime;
                            }
                            bufferedPosition = playerImpl.a(playerImpl.o.k, position);
                        }
                        // The buffered range always starts at 0 and is sent as a list holding one
                        // pair, for example [[0, 12000]].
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
            public void onPlayerError(f_2 error) {
                if (eventSink != null) {
                    eventSink.error("VideoError", "Video player had error " + error, null);
                }
            }
        });
        result.success(null);
    }


    final void setLooping(boolean looping) {
        ab exoPlayer = player;
        // 2 为全部循环，0 为不循环
        int repeatMode = looping ? 2 : 0;
        exoPlayer.m();
        i playerImpl = exoPlayer.b;
        // Only an actual change reaches the handler and listeners, so repeating the same value
        // does nothing.
        if (playerImpl.i != repeatMode) {
            playerImpl.i = repeatMode;
            playerImpl.c_3.a.a(12, repeatMode).sendToTarget();
            for (u.a_2 listener : playerImpl.d) {
                listener.onRepeatModeChanged(repeatMode);
            }
        }
    }

    final void setVolume(double volume) {
        // Clamped to 0..1, so 1.7 becomes 1.0 and -0.2 becomes 0.0.
        float bracketedValue = (float) Math.max(0.0, Math.min(1.0, volume));
        player.a(bracketedValue);
    }

    final void reinitialize(String url, MethodChannel.Result result) {
        try {

            // The old surface is released before the player is replaced. setDataSource then makes
            // a new surface and replies to result.
            if (surface != null) {
                surface.release();
                surface = null;
            }
            player.k();
            player = null;
            initializePlayer();
            setDataSource(url, result);
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    // 设置声音相关的属性
    @SuppressWarnings("deprecation")
    private void setAudioAttributes(ab exoPlayer) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            com.google.android.exoplayer2.b.b_2.a_2 builder = new com.google.android.exoplayer2.b.b_2.a_2();
            builder.a = 3;
            exoPlayer.a(builder.a());
        } else {
            exoPlayer.b();
        }
    }

    // 初始化结束后，通一个EventSink将相关信息返回给flutter
    private void sendInitialized(double w, double h) {
        // Duration is always sent. Volume, width and height are added only when player.j is
        // non-null.
        if (initialized) {
            Map<String, Object> event = new HashMap<>();
            event.put("event", "initialized");
            event.put("duration", player.l());

            if (player.j != null) {
                event.put("currentVolume", player.p);
                event.put("width", w);
                event.put("height", h);
            }
            eventSink.success(event);
        }
    }

    final void dispose() {
        if (initialized) {
            player.b(false);
        }
        if (player != null) {
            Surface currentSurface = surface;
            player.m();
            // The player drops the surface only if it still holds the one created here.
            if (currentSurface != null && currentSurface == player.l) {
                player.a((Surface) null);
            }
            player.k();
        }
        // The player is released before the texture and the surface it renders into are freed.
        textureEntry.release();
        eventSink.onCancel(null);
        if (surface != null) {
            surface.release();
        }
    }
}
