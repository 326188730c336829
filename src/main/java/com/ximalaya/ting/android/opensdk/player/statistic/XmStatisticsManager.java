/*
 * Keeps one open play record for the current track and one per mix sound. A record opens when play
 * starts and closes when play stops, when a mix player is removed, or when a loop completes.
 * Closing stamps the end time, listened seconds and break position, then asks
 * PlayStatisticsUploaderManager for an uploader of the matching type and uploads at once. Track
 * and mix starts tell the uploader manager that audio is playing; only a track stop tells it that
 * playback ended.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

import com.ximalaya.ting.android.opensdk.model.history.XmPlayRecord;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the player's play events into play records and hands each finished record to an
 * uploader of PlayStatisticsUploaderManager, which keeps it until it is sent.
 */
public class XmStatisticsManager {
    /** Uploader type of a track play record. */
    public static final int UPLOADER_TYPE_TRACK = 0;
    /** Uploader type of one mix sound's play record. */
    public static final int UPLOADER_TYPE_MIX = 1;

    /**
     * Built lazily with double-checked locking; volatile makes the fully built instance visible to
     * other threads.
     */
    private static volatile XmStatisticsManager sInstance;
    /**
     * Keys are boxed Doubles compared with equals, so 0.0 and -0.0 count as different sounds.
     */
    private final Map<Double, XmPlayRecord> mMixRecords = new ConcurrentHashMap<>();
    private XmPlayRecord mTrackRecord;

    public static XmStatisticsManager getInstance() {
        if (sInstance == null) {
            synchronized (XmStatisticsManager.class) {
                if (sInstance == null) {
                    sInstance = new XmStatisticsManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A mix sound started (isPlaying) or stopped playing at position ms of its loop.
     */
    public void onMixStatusChanged(double key, boolean isPlaying, int position) {
        if (isPlaying) {
            // A repeated start for a sound keeps its existing record and start time.
            if (!mMixRecords.containsKey(key)) {
                mMixRecords.put(key, newRecord(0));
            }
            PlayStatisticsUploaderManager.getInstance().setIsAudioPlaying(true);
        } else {
            XmPlayRecord record = mMixRecords.remove(key);
            if (record != null) {
                finish(record, UPLOADER_TYPE_MIX, position);
            }
        }
    }

    /**
     * A mix player was added ("addPlayer") or removed ("removePlayer"); removal ends its record.
     */
    public void onMixStatusChanged(double key, long position, String action) {
        if ("removePlayer".equals(action)) {
            XmPlayRecord record = mMixRecords.remove(key);
            if (record != null) {
                // A negative position is clamped to 0 before the int cast; any action other than
                // "removePlayer", including "addPlayer", changes nothing.
                finish(record, UPLOADER_TYPE_MIX, (int) Math.max(position, 0));
            }
        }
    }

    /**
     * A looping mix sound went round once: that round is one record, the next one starts now.
     */
    public void onMixSoundComplete(double key) {
        XmPlayRecord record = mMixRecords.remove(key);
        if (record != null) {
            // The finished round is reported as broken off at the record's own duration. A fresh
            // record starts at once, so the next round is timed from now.
            finish(record, UPLOADER_TYPE_MIX, record.getDuration());
            mMixRecords.put(key, newRecord(0));
        }
    }

    /**
     * A track began to play.
     */
    public void onPlayStart(Track track, int duration) {
        // Only the first start opens a record, so a start while one is open keeps the original
        // start time and track.
        if (mTrackRecord == null) {
            mTrackRecord = newRecord(duration);
            if (track != null) {
                mTrackRecord.setId(track.getDataId());
                if (track.getAlbum() != null) {
                    mTrackRecord.setAlbumId(track.getAlbum().getAlbumId());
                }
            }
        }
        PlayStatisticsUploaderManager.getInstance().setIsAudioPlaying(true);
    }

    /**
     * The track stopped playing (pause, stop, complete, switch) at position ms.
     */
    public void onPlayStop(int position) {
        XmPlayRecord record = mTrackRecord;
        // Cleared before finishing, so a second stop with no start in between does nothing.
        mTrackRecord = null;
        PlayStatisticsUploaderManager.getInstance().setIsAudioPlaying(false);
        if (record != null) {
            finish(record, UPLOADER_TYPE_TRACK, position);
        }
    }

    private static XmPlayRecord newRecord(int duration) {
        XmPlayRecord record = new XmPlayRecord();
        record.setStartTime(System.currentTimeMillis());
        record.setDuration(duration);
        return record;
    }

    private static void finish(XmPlayRecord record, int uploaderType, int position) {
        long end = System.currentTimeMillis();
        record.setEndTime(end);
        // Whole seconds by integer division: a record started at 10,000 ms and ended at 75,900 ms
        // gives 65, and a position of 90,500 ms gives a break second of 90.
        record.setListenedDuration((int) ((end - record.getStartTime()) / 1000));
        record.setBreakSecond(position / 1000);
        IXmPlayStatisticUploader uploader = PlayStatisticsUploaderManager.getInstance().newUploader(uploaderType, record);
        // When no uploader is returned, the record is not sent.
        if (uploader != null) {
            uploader.upload();
        }
    }
}
