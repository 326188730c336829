/*
 * Holds the state of one HLS stream. The bytes of a fetched body are gathered in a StreamBuffer,
 * then parsed into either the list of variant playlists or the segments and total duration of the
 * buffer's current playlist. appendData and parseBuffer both do nothing unless state is
 * STATE_READY and a buffer is set, so callers must set those first. mapUrl translates a request
 * URL to a known playlist URL or to a re-parsed segment's URL, matching on the URL without its
 * query string. release deletes the cache database records for the source and playlist URLs and
 * clears the parsed state.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmplaysdk.video.cache2.VideoCacheDatabase;
import com.ximalaya.ting.android.xmplaysdk.video.util.VideoUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores information about an HLS stream
 *
 */
@SuppressWarnings("WeakerAccess")
public final class HlsSession {
    static final int STATE_NONE = 0;
    static final int STATE_READY = 1;

    int state = STATE_NONE;
    StreamBuffer buffer;
    String sourceUrl;
    ArrayList<Playlist> playlists = new ArrayList<>();
    Segment currentSegment; //当前playlist url下的片段
    /**
     * Reset to 0 by every parseBuffer call; CacheDataSource.getBufferPercentage divides it by the
     * current segment's playlist total duration.
     */
    double progress;
    long startTime;
    /**
     * Set by release. While it is true, parseSegments also indexes each segment by its
     * query-stripped URL for mapUrl.
     */
    boolean finished = false;
    boolean refreshing;

    // stream buffer is used for handling full body before we know what to do with it
    final class StreamBuffer {
        byte[] data;
        Playlist playlist;

        /**
         * Each call allocates a new array and copies both parts. For example, 100 bytes held plus
         * 50 appended yield a 150-byte array with the new bytes starting at index 100.
         */
        final void append(byte[] bytes, int length) {
            AppMethodBeat.i(41134);
            if (data == null) {
                data = new byte[length];
                System.arraycopy(bytes, 0, data, 0, length);
            } else {
                byte[] newData = new byte[data.length + length];
                System.arraycopy(data, 0, newData, 0, data.length);
                System.arraycopy(bytes, 0, newData, data.length, length);
                data = newData;
            }
            AppMethodBeat.o(41134);
        }

        final void parse() {
            AppMethodBeat.i(41135);
            if (data == null) {
                AppMethodBeat.o(41135);
                return;
            }
            // Decoded with the platform default charset. Both parses below run when the body
            // contains both ".m3u8" and ".ts".
            String bodyText = new String(data);

            if (bodyText.contains(".m3u8")) {//解析播放列表
                parsePlaylist(bodyText);
            }
            if (bodyText.contains(".ts")) {//解析ts列表
                parseSegments(bodyText);
            }
            AppMethodBeat.o(41135);
        }

        private void parsePlaylist(String bodyText) {
            AppMethodBeat.i(41136);
            // Replaces the session's playlist list outright; every line containing ".m3u8" becomes
            // a Playlist whose url is the whole line.
            playlists = new ArrayList<>();
            String[] lines = bodyText.split("\n");
            for (String line : lines) {
                if (line.contains(".m3u8")) {
                    Playlist playlist = new Playlist(line);
                    playlists.add(playlist);
                }
            }
            AppMethodBeat.o(41136);
        }

        private void parseSegments(String bodyText) {
            AppMethodBeat.i(41137);
            // Segments are added to buffer.playlist, so without one the body's segments are
            // ignored.
            if (playlist == null) {
                AppMethodBeat.o(41137);
                return;
            }
            double totalDuration = 0;
            double lastInfo = 0;
            String[] lines = bodyText.split("\n");
            int index = 0;
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    // The latest #EXTINF value is kept and attached to the next ".ts" line. A
                    // ".ts" line without a fresh #EXTINF reuses the previous value, or 0 at first.
                    lastInfo = VideoUtils.parseNumber(line);
                } else if (line.contains(".ts")) {
                    HlsSession.Segment vl = new HlsSession.Segment(line, lastInfo, index++, playlist);
                    // For example, EXTINF values of 10, 10 and 5.5 give a totalDuration of 25.5.
                    // Segments are appended to any already in the list, while index restarts at 0
                    // on each parse.
                    totalDuration += lastInfo;
                    playlist.segments.add(vl);
                    if (finished) {//表明当前是播放完毕后的reset阶段
                        playlist.segmentMap.put(VideoUtils.stripQuery(vl.url), vl);
                    }
                }
            }
            playlist.totalDuration = totalDuration;
            AppMethodBeat.o(41137);
        }
    }

    public final void appendData(byte[] bytes, int length) {
        AppMethodBeat.i(41065);
        if (this.state == STATE_READY && buffer != null) {
            buffer.append(bytes, length);
        }
        AppMethodBeat.o(41065);
    }

    public final void parseBuffer() {
        AppMethodBeat.i(41066);
        if (this.state == STATE_READY && buffer != null) {
            // Progress and the current segment are cleared before parsing. An exception during
            // parsing is printed and leaves whatever was parsed so far.
            progress = 0;
            currentSegment = null;
            try {
                buffer.parse();
            } catch (Exception e) {
                e.printStackTrace();
                AppMethodBeat.o(41066);
                return;
            }
        }
        AppMethodBeat.o(41066);
    }

    public final String mapUrl(String url) {
        AppMethodBeat.i(41067);
        String result = url;
        String simpleUrl = VideoUtils.stripQuery(url);
        if (playlists != null && playlists.size() > 0) {
            for (Playlist p : playlists) {
                // Uses a substring test with the query-stripped URL and returns the playlist's
                // full URL, query included.
                if (p.url.contains(simpleUrl)) {
                    result = p.url;
                    AppMethodBeat.o(41067);
                    return result;
                }
                // segmentMap is filled only after release, keyed by query-stripped segment URL.
                // For example, a request for "a/seg1.ts?k=1" looks up "a/seg1.ts" and returns the
                // stored segment URL with its own query.
                if (p.segmentMap.containsKey(simpleUrl)) {
                    Logger.log("cf_video", "过期url：" + url + "___________映射为：" + p.segmentMap.get(simpleUrl).url);
                    result = p.segmentMap.get(simpleUrl).url;
                    AppMethodBeat.o(41067);
                    return result;
                }
            }
        }
        // With no match, the input URL is returned unchanged.
        AppMethodBeat.o(41067);
        return result;
    }
    public final void release() {
        AppMethodBeat.i(41068);
        // Marked finished first, so any later parse fills segmentMap for mapUrl.
        finished = true;
        if (!TextUtils.isEmpty(sourceUrl))
            VideoCacheDatabase.InstanceHolder.getInstance().deleteByUrl(VideoUtils.stripQuery(sourceUrl));

        if (playlists != null && playlists.size() > 0) {
            for (Playlist p : playlists) {
                VideoCacheDatabase.InstanceHolder.getInstance().deleteByUrl(VideoUtils.stripQuery(p.url));
            }
        }
        // Back to STATE_NONE, so appendData and parseBuffer ignore input until state is set to
        // STATE_READY again.
        state = 0;

        if (playlists != null) {
            playlists.clear();
        }
        if (buffer != null) {
            buffer.playlist = null;
            buffer.data = null;
        }
        AppMethodBeat.o(41068);
    }

    // 管理当前session对应的有哪些不同播放流
    public static final class Playlist {
        final String url;
        final ArrayList<Segment> segments = new ArrayList<>();
        final Map<String, Segment> segmentMap = new HashMap<>();
        double totalDuration;

        Playlist(String url) {
            this.url = url;
        }

        final Segment getSegment(int index) {
            AppMethodBeat.i(41197);
            // A negative index is not guarded and makes ArrayList throw; an index at or past the
            // end yields null.
            if (index < segments.size()) {
                Segment segment =segments.get(index);
                AppMethodBeat.o(41197);
                return segment;
            }
            AppMethodBeat.o(41197);
            return null;
        }
    }

    // 每一片segment的信息（播放流中）
    static final class Segment {
        final String url;
        final double duration;
        /**
         * The segment's position within the parse that created it.
         */
        int index;
        Playlist playlist;

        Segment(String url, double duration, int index, Playlist playlist) {
            this.url = url;
            this.duration = duration;
            this.index = index;
            this.playlist = playlist;
        }
    }

}
