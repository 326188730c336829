/*
 * Converts between Track objects and rows of newtrack in both directions, and repairs rows whose
 * album data is missing. fillValues writes every track field, plus announcer and album columns,
 * into ContentValues for an insert or update. fromCursor reads them back through getString and
 * getLong, which turn missing or null columns into null or 0, so rows from a table that lacks
 * newer columns still load. completeTracks works on tracks already read by fromCursor and writes
 * repaired album fields back by dataid. Every column name here must match newtrack and
 * TrackColumns.
 */
package com.ximalaya.ting.android.downloadservice.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.model.album.Announcer;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps a Track to a row of the "newtrack" table (columns of DownloadDatabaseHelper) and back.
 */
public final class TrackMapper {

    private TrackMapper() {
    }

    /**
     * Fills values in place, replacing any key of the same name. Booleans go in as Boolean values,
     * which SQLite stores as 1 or 0 and fromCursor reads back with != 0.
     */
    public static void fillValues(Track track, ContentValues values) {
        values.put("dataid", track.getDataId());
        values.put("tracktitle", track.getTrackTitle());
        values.put("starttime", track.getStartTime());
        values.put("trackcoverurllarge", track.getCoverUrlLarge());
        values.put("trackcoverurlmiddle", track.getCoverUrlMiddle());
        values.put("trackcoverurlsmall", track.getCoverUrlSmall());
        values.put("playurl64m4a", track.getPlayUrl64M4a());
        values.put("playurl24m4a", track.getPlayUrl24M4a());
        values.put("downloadurl", track.getDownloadUrl());
        values.put("downloadedsavefilepath", track.getDownloadedSaveFilePath());
        values.put("uid", track.getUid());
        values.put("downloadcreated", track.getDownloadCreated());
        values.put("downloadsize", track.getDownloadSize());
        values.put("downloadedsize", track.getDownloadedSize());
        values.put("playsource", track.getPlaySource());
        values.put("downloadstatus", track.getDownloadStatus());
        values.put("duration", track.getDuration());
        values.put("free", track.isFree());
        // Each key must equal a column name of newtrack exactly, orderpositon included, or the
        // write fails on an unknown column.
        values.put("orderpositon", track.getOrderPositon());
        values.put("orderpositioninalbum", track.getOrderPositionInAlbum());
        values.put("ordernum", track.getOrderNum());
        values.put("chargefilesize", track.getChargeFileSize());
        values.put("ispaid", track.isPaid());
        values.put("blocknum", track.getBlockNum());
        values.put("blockindex", track.getBlockIndex());
        values.put("authorized", track.isAuthorized());
        values.put("authorized_type", track.getAuthorizedType());
        values.put("islike", track.isLike());
        values.put("isautopaused", track.isAutoPaused());
        values.put("track_quality_level", track.getTrackQualityLevel());
        values.put("download_quality_level", track.getDownloadQualityLevel());
        values.put("highest_quality_level", track.getHighestQualityLevel());
        values.put("video_download_url", track.getVideoDownloadUrl());
        values.put("video_download_size", track.getVideoDownloadSize());
        values.put("video_download_status", track.getVideoDownloadStatus());
        values.put("vip_free_type", track.getVipFreeType());
        values.put("is_vip_free", track.isVipFree());
        Announcer announcer = track.getAnnouncer();
        // Without an announcer its five columns are left out, so an insert leaves them at the
        // column defaults and an update keeps the row's old values.
        if (announcer != null) {
            values.put("announcerid", announcer.getAnnouncerId());
            values.put("nickname", announcer.getNickname());
            values.put("avatarurl", announcer.getAvatarUrl());
            values.put("followercount", announcer.getFollowerCount());
            values.put("verified", announcer.isVerified());
        }
        SubordinatedAlbum album = track.getAlbum();
        // The same holds for the album: with none, its six columns are not written, and a later
        // read gives album id 0.
        if (album != null) {
            values.put("albumid", album.getAlbumId());
            values.put("albumtitle", album.getAlbumTitle());
            values.put("albumcoverurllarge", album.getCoverUrlLarge());
            values.put("albumcoverurlmiddle", album.getCoverUrlMiddle());
            values.put("albumcoverurlsmall", album.getCoverUrlSmall());
            values.put("serializestatus", album.getSerializeStatus());
        }
    }

    /** The track of the cursor's current row; album and announcer are always set. */
    public static Track fromCursor(Cursor cursor) {
        // Reads the row the cursor is on and never moves the cursor; the caller iterates. Integer
        // columns come through getLong and are narrowed to int.
        Track track = new Track();
        track.setDataId(getLong(cursor, "dataid"));
        track.setTrackTitle(getString(cursor, "tracktitle"));
        track.setStartTime(getString(cursor, "starttime"));
        track.setCoverUrlLarge(getString(cursor, "trackcoverurllarge"));
        track.setCoverUrlMiddle(getString(cursor, "trackcoverurlmiddle"));
        track.setCoverUrlSmall(getString(cursor, "trackcoverurlsmall"));
        track.setPlayUrl64M4a(getString(cursor, "playurl64m4a"));
        track.setPlayUrl24M4a(getString(cursor, "playurl24m4a"));
        track.setDownloadUrl(getString(cursor, "downloadurl"));
        track.setDownloadedSaveFilePath(getString(cursor, "downloadedsavefilepath"));
        track.setUid(getLong(cursor, "uid"));
        track.setDownloadCreated(getLong(cursor, "downloadcreated"));
        track.setDownloadSize(getLong(cursor, "downloadsize"));
        track.setDownloadedSize(getLong(cursor, "downloadedsize"));
        track.setPlaySource((int) getLong(cursor, "playsource"));
        track.setDownloadStatus((int) getLong(cursor, "downloadstatus"));
        track.setDuration((int) getLong(cursor, "duration"));
        // Flags are true for any nonzero stored value and false for 0, null or a missing column.
        track.setFree(getLong(cursor, "free") != 0);
        track.setOrderPositon((int) getLong(cursor, "orderpositon"));
        track.setOrderPositionInAlbum((int) getLong(cursor, "orderpositioninalbum"));
        track.setOrderNum((int) getLong(cursor, "ordernum"));
        track.setChargeFileSize(getLong(cursor, "chargefilesize"));
        track.setPaid(getLong(cursor, "ispaid") != 0);
        track.setBlockNum((int) getLong(cursor, "blocknum"));
        track.setBlockIndex((int) getLong(cursor, "blockindex"));
        track.setAuthorized(getLong(cursor, "authorized") != 0);
        track.setAuthorizedType((int) getLong(cursor, "authorized_type"));
        track.setLike(getLong(cursor, "islike") != 0);
        track.setAutoPaused(getLong(cursor, "isautopaused") != 0);
        track.setTrackQualityLevel((int) getLong(cursor, "track_quality_level"));
        track.setDownloadQualityLevel((int) getLong(cursor, "download_quality_level"));
        track.setHighestQualityLevel((int) getLong(cursor, "highest_quality_level"));
        track.setVideoDownloadUrl(getString(cursor, "video_download_url"));
        track.setVideoDownloadSize(getLong(cursor, "video_download_size"));
        track.setVideoDownloadStatus((int) getLong(cursor, "video_download_status"));
        track.setVipFreeType((int) getLong(cursor, "vip_free_type"));
        track.setVipFree(getLong(cursor, "is_vip_free") != 0);

        // The announcer is built even when all its columns are null, so callers get one with id 0
        // rather than null.
        Announcer announcer = new Announcer();
        announcer.setAnnouncerId(getLong(cursor, "announcerid"));
        announcer.setNickname(getString(cursor, "nickname"));
        announcer.setAvatarUrl(getString(cursor, "avatarurl"));
        announcer.setFollowerCount((int) getLong(cursor, "followercount"));
        announcer.setVerified(getLong(cursor, "verified") != 0);
        track.setAnnouncer(announcer);

        // The album is always built as well; an empty row gives album id 0, which completeTracks
        // never uses as a source.
        SubordinatedAlbum album = new SubordinatedAlbum();
        album.setAlbumId(getLong(cursor, "albumid"));
        album.setAlbumTitle(getString(cursor, "albumtitle"));
        album.setCoverUrlLarge(getString(cursor, "albumcoverurllarge"));
        album.setCoverUrlMiddle(getString(cursor, "albumcoverurlmiddle"));
        album.setCoverUrlSmall(getString(cursor, "albumcoverurlsmall"));
        album.setSerializeStatus((int) getLong(cursor, "serializestatus"));
        track.setAlbum(album);
        return track;
    }

    /**
     * A row whose album lacks its title or covers takes them from another row of the same album
     * in the list, and the row is written back.
     */
    public static void completeTracks(SQLiteDatabase db, List<Track> tracks) {
        // First pass: an album with a nonzero id and a non-empty title becomes the source for that
        // id; when several rows qualify, the last one in the list wins.
        Map<Long, SubordinatedAlbum> albums = new HashMap<>();
        for (Track track : tracks) {
            SubordinatedAlbum album = track.getAlbum();
            if (album != null && album.getAlbumId() != 0 && !TextUtils.isEmpty(album.getAlbumTitle())) {
                albums.put(album.getAlbumId(), album);
            }
        }
        // Second pass: for example, track A has album 7 with title and covers and track B has
        // album 7 with an empty title, so B takes A's title and three covers and its row is
        // updated; an album 9 track with no titled row stays as it is.
        for (Track track : tracks) {
            SubordinatedAlbum album = track.getAlbum();
            if (album == null || !TextUtils.isEmpty(album.getAlbumTitle())) {
                continue;
            }
            SubordinatedAlbum full = albums.get(album.getAlbumId());
            if (full == null) {
                continue;
            }
            // All three covers are copied from the source, replacing any the target had, even when
            // the source's are null.
            album.setAlbumTitle(full.getAlbumTitle());
            album.setCoverUrlLarge(full.getCoverUrlLarge());
            album.setCoverUrlMiddle(full.getCoverUrlMiddle());
            album.setCoverUrlSmall(full.getCoverUrlSmall());
            // Only the four album columns are written; the rest of the row stays untouched.
            ContentValues values = new ContentValues();
            values.put("albumtitle", album.getAlbumTitle());
            values.put("albumcoverurllarge", album.getCoverUrlLarge());
            values.put("albumcoverurlmiddle", album.getCoverUrlMiddle());
            values.put("albumcoverurlsmall", album.getCoverUrlSmall());
            // Matches by dataid, so every row with that dataid gets these album fields; a dataid
            // absent from the table updates nothing. Each repaired track runs its own update.
            db.update("newtrack", values, "dataid = ?", new String[]{String.valueOf(track.getDataId())});
        }
    }

    /**
     * Returns null both for a missing column (index -1) and for SQL NULL, so callers cannot tell
     * the two apart.
     */
    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Returns 0 for a missing column or SQL NULL, the same as a stored 0.
     */
    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }
}
