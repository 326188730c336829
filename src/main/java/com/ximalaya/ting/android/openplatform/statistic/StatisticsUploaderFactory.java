/*
 * Builds the uploader for a statistics event and rejects every type except track and mix. A play
 * record of either type gives a PlayStatisticRequest; a track gives a TrackCountRequest only for
 * the track type. Uploaders are bound to the looper of the handler thread set beforehand.
 */
package com.ximalaya.ting.android.openplatform.statistic;

import android.os.HandlerThread;
import android.os.Looper;

import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.statistic.IPlayStatisticsUploaderFactory;
import com.ximalaya.ting.android.opensdk.player.statistic.IXmPlayStatisticUploader;
import com.ximalaya.ting.android.opensdk.player.statistic.XmStatisticsManager;

/**
 * The player process's uploaders (added at OpenPlatform.initialize): a play record (track or mix
 * sound) becomes a PlayStatisticRequest, a track as such a TrackCountRequest. They run on the
 * manager's handler thread.
 */
public class StatisticsUploaderFactory implements IPlayStatisticsUploaderFactory {
    /**
     * Null until setHandlerThread gets a thread; a later call changes only uploaders created
     * afterwards.
     */
    private Looper looper;

    @Override
    public IXmPlayStatisticUploader newUploader(int uploaderType, Object data) {
        if (uploaderType != XmStatisticsManager.UPLOADER_TYPE_TRACK && uploaderType != XmStatisticsManager.UPLOADER_TYPE_MIX) {
            return null;
        }
        // Example: calling newUploader before setHandlerThread binds the uploader to the main
        // looper, so its doPost runs on the UI thread.
        Looper target = looper != null ? looper : Looper.getMainLooper();
        if (data instanceof XmPlayRecord) {
            return new PlayStatisticRequest(target, (XmPlayRecord) data);
        }
        // A track paired with the mix type falls through to null, as does any other kind of data.
        if (data instanceof Track && uploaderType == XmStatisticsManager.UPLOADER_TYPE_TRACK) {
            return new TrackCountRequest(target, (Track) data);
        }
        return null;
    }

    @Override
    public void setHandlerThread(HandlerThread handlerThread) {
        looper = handlerThread != null ? handlerThread.getLooper() : null;
    }
}
