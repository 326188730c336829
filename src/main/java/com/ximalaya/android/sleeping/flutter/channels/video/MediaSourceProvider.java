/*
 * Supplies a MediaSource that ExoVideoPlayer plays instead of building one itself.
 */
package com.ximalaya.android.sleeping.flutter.channels.video;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * 自定义 {@link MediaSource}.
 */
public interface MediaSourceProvider {

    MediaSource getMediaSource();
}
