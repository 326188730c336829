/*
 * Records the value type of each track-table column as one of three integer codes, so code that
 * reads or writes rows can choose text, integer or real handling by column name. The codes and the
 * map are filled once, in the static initializer, when the class loads. The map is an anonymous
 * HashMap subclass whose instance initializer performs every put, so it is complete before any
 * caller can see it.
 */
package com.ximalaya.ting.android.downloadservice.database;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public final class TrackColumns {
    /**
     * Codes are 0 for text, 1 for integer and 2 for real, all assigned in the static block below.
     */
    public static int TYPE_TEXT;
    public static int TYPE_INTEGER;
    public static int TYPE_REAL;
    // Column name to value type of the track table.
    public static Map<String, Integer> columnTypes;

    static {
        AppMethodBeat.i(41560);
        // These assignments must come before the map is built: static ints start at 0, so building
        // the map first would record every column as 0, that is text.
        TYPE_TEXT = 0;
        TYPE_INTEGER = 1;
        TYPE_REAL = 2;
        // Holds 83 distinct keys. Lookups must match a key exactly, including case and
        // underscores, and an unlisted name yields null.
        columnTypes = new HashMap<String, Integer>() {
            {
                // The pair with 41602 brackets only this instance initializer, separate from the
                // 41560 pair around the whole static block.
                AppMethodBeat.i(41602);
                put("tracktitle", TrackColumns.TYPE_TEXT);
                put("tracktags", TrackColumns.TYPE_TEXT);
                put("trackintro", TrackColumns.TYPE_TEXT);
                // starttime and endtime are text, unlike updatedat and createdat further down,
                // which are integer.
                put("starttime", TrackColumns.TYPE_TEXT);
                put("sequenceid", TrackColumns.TYPE_TEXT);
                put("radiorate64tsurl", TrackColumns.TYPE_TEXT);
                put("trackcoverurllarge", TrackColumns.TYPE_TEXT);
                put("trackcoverurlmiddle", TrackColumns.TYPE_TEXT);
                put("trackcoverurlsmall", TrackColumns.TYPE_TEXT);
                put("radiorate64aacurl", TrackColumns.TYPE_TEXT);
                put("radiorate24tsurl", TrackColumns.TYPE_TEXT);
                put("radiorate24aacurl", TrackColumns.TYPE_TEXT);
                put("radioname", TrackColumns.TYPE_TEXT);
                put("playurl64m4a", TrackColumns.TYPE_TEXT);
                put("playurl64", TrackColumns.TYPE_TEXT);
                put("playurl32", TrackColumns.TYPE_TEXT);
                put("downloadurl", TrackColumns.TYPE_TEXT);
                put("downloadedsavefilepath", TrackColumns.TYPE_TEXT);
                put("playurl24m4a", TrackColumns.TYPE_TEXT);
                // playsize64m4a and playsize24m4a are text, while playsize64 and playsize32 are
                // integer.
                put("playsize64m4a", TrackColumns.TYPE_TEXT);
                put("endtime", TrackColumns.TYPE_TEXT);
                put("playsize24m4a", TrackColumns.TYPE_TEXT);
                put("playpathhq", TrackColumns.TYPE_TEXT);
                put("updatedat", TrackColumns.TYPE_INTEGER);
                put("uid", TrackColumns.TYPE_INTEGER);
                put("scheduleid", TrackColumns.TYPE_INTEGER);
                put("createdat", TrackColumns.TYPE_INTEGER);
                // discountedprice and price are the only real-typed columns.
                put("discountedprice", TrackColumns.TYPE_REAL);
                put("downloadcreated", TrackColumns.TYPE_INTEGER);
                put("radioid", TrackColumns.TYPE_INTEGER);
                put("programid", TrackColumns.TYPE_INTEGER);
                put("price", TrackColumns.TYPE_REAL);
                put("downloadsize", TrackColumns.TYPE_INTEGER);
                put("downloadtime", TrackColumns.TYPE_INTEGER);
                put("downloadedsize", TrackColumns.TYPE_INTEGER);
                put("playsource", TrackColumns.TYPE_INTEGER);
                put("downloadstatus", TrackColumns.TYPE_INTEGER);
                put("duration", TrackColumns.TYPE_INTEGER);
                put("playsize64", TrackColumns.TYPE_INTEGER);
                put("pricetypeenum", TrackColumns.TYPE_INTEGER);
                put("playsize32", TrackColumns.TYPE_INTEGER);
                put("protocolversion", TrackColumns.TYPE_INTEGER);
                put("favoritecount", TrackColumns.TYPE_INTEGER);
                // free, ispaid, islike and the like map to integer, since the three codes include
                // no boolean type.
                put("free", TrackColumns.TYPE_INTEGER);
                put("downloadcount", TrackColumns.TYPE_INTEGER);
                put("playcount", TrackColumns.TYPE_INTEGER);
                // orderpositon is spelled as it stands and is a different key from
                // orderpositioninalbum.
                put("orderpositon", TrackColumns.TYPE_INTEGER);
                put("orderpositioninalbum", TrackColumns.TYPE_INTEGER);
                put("commentcount", TrackColumns.TYPE_INTEGER);
                put("ordernum", TrackColumns.TYPE_INTEGER);
                put("chargefilesize", TrackColumns.TYPE_INTEGER);
                put("source", TrackColumns.TYPE_INTEGER);
                put("ispaid", TrackColumns.TYPE_INTEGER);
                put("blocknum", TrackColumns.TYPE_INTEGER);
                put("blockindex", TrackColumns.TYPE_INTEGER);
                put("authorized", TrackColumns.TYPE_INTEGER);
                put("islike", TrackColumns.TYPE_INTEGER);
                put("isautopaused", TrackColumns.TYPE_INTEGER);
                put("lastplayedmills", TrackColumns.TYPE_INTEGER);
                put("dataid", TrackColumns.TYPE_INTEGER);
                put("avatarurl", TrackColumns.TYPE_TEXT);
                put("nickname", TrackColumns.TYPE_TEXT);
                put("followercount", TrackColumns.TYPE_INTEGER);
                put("announcerid", TrackColumns.TYPE_INTEGER);
                put("verified", TrackColumns.TYPE_INTEGER);
                put("albumtitle", TrackColumns.TYPE_TEXT);
                put("albumcoverurllarge", TrackColumns.TYPE_TEXT);
                put("albumcoverurlmiddle", TrackColumns.TYPE_TEXT);
                put("albumcoverurlsmall", TrackColumns.TYPE_TEXT);
                put("albumid", TrackColumns.TYPE_INTEGER);
                put("uptodatetime", TrackColumns.TYPE_INTEGER);
                put("serializestatus", TrackColumns.TYPE_INTEGER);
                // The remaining keys use underscores, unlike the run-together names above.
                put("track_quality_level", TrackColumns.TYPE_INTEGER);
                put("highest_quality_level", TrackColumns.TYPE_INTEGER);
                put("download_quality_level", TrackColumns.TYPE_INTEGER);
                // The video columns follow the audio download set: URL and save path are text,
                // while sizes and status are integer.
                put("video_download_url", TrackColumns.TYPE_TEXT);
                put("video_downloaded_save_path", TrackColumns.TYPE_TEXT);
                put("video_download_size", TrackColumns.TYPE_INTEGER);
                put("video_downloaded_size", TrackColumns.TYPE_INTEGER);
                put("video_download_status", TrackColumns.TYPE_INTEGER);
                put("authorized_type", TrackColumns.TYPE_INTEGER);
                put("vip_free_type", TrackColumns.TYPE_INTEGER);
                put("is_vip_free", TrackColumns.TYPE_INTEGER);
                AppMethodBeat.o(41602);
            }
        };
        AppMethodBeat.o(41560);
    }
}
