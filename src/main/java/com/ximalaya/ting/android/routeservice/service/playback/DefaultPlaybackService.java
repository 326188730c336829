/*
 * Subinterface of PlaybackService that adds no methods of its own.
 */
package com.ximalaya.ting.android.routeservice.service.playback;

public interface DefaultPlaybackService extends PlaybackService {
}
