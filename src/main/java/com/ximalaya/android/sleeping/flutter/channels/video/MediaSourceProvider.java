package com.ximalaya.android.sleeping.flutter.channels.video;

import com.google.android.exoplayer2.source.p;

/**
 * 自定义 {@link p}.
 */
public interface MediaSourceProvider {

    /**
     * When this returns null, ExoVideoPlayer builds the source from the URL itself.
     */
    p getMediaSource();
}
