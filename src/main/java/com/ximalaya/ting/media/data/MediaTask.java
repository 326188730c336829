/*
 * Gathers the bytes of an HLS playlist into a buffer and parses them into playlists and segments,
 * then reports progress as a percent of the current playlist's total duration. Appended bytes and
 * parse requests pass through only while state is 1 and a PlaylistBuffer is attached. Otherwise
 * they are dropped. PlaylistBuffer handles a master list whose lines name sub-playlists, and a
 * media list whose #EXTINF lines give the durations of the .ts lines after them.
 */
package com.ximalaya.ting.media.data;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.media.data.util.NetUtils;

import java.util.ArrayList;

public final class MediaTask {

    final CacheConfig config;

    int state = 0;
    long startTime;
    double progress;
    PlaylistBuffer fetcher;
    Segment currentSegment;

    public MediaTask(CacheConfig config) {
        this.config = config;
    }

    public final void appendData(byte[] data, int length) {
        AppMethodBeat.i(44466);
        if (this.state == 1 && this.fetcher != null) {
            this.fetcher.appendData(data, length);
        }
        AppMethodBeat.o(44466);
    }

    public final void parsePlaylist() {
        AppMethodBeat.i(44467);
        if (this.state == 1 && this.fetcher != null) {
            // Progress and the current segment are cleared before parsing, so the percent starts
            // again from zero. A parse exception is printed and not rethrown, leaving whatever was
            // parsed so far.
            this.progress = 0.0d;
            this.currentSegment = null;
            try {
                this.fetcher.parse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(44467);
    }

    public final int getProgressPercent() {
        // Returns 0 when there is no segment, no playlist or no positive total, which also avoids
        // dividing by zero. For example, progress 30 of a 120 total gives 25, truncated toward
        // zero.
        if (this.currentSegment == null || this.currentSegment.playlist == null || this.currentSegment.playlist.totalDuration <= 0.0d) {
            return 0;
        }
        return (int) ((this.progress * 100.0d) / this.currentSegment.playlist.totalDuration);
    }

    static final class Segment {

        final String url;
        final double duration;
        final int index;
        final Playlist playlist;

        Segment(String url, double duration, int index, Playlist playlist) {
            this.url = url;
            this.duration = duration;
            this.index = index;
            this.playlist = playlist;
        }
    }

    static final class Playlist {

        final String url;
        final ArrayList<Segment> segments = new ArrayList();
        double totalDuration;

        Playlist(String url) {
            AppMethodBeat.i(44468);
            this.url = url;
            AppMethodBeat.o(44468);
        }

        /**
         * A linear search that returns the first segment whose URL equals the given one exactly,
         * or null if none does.
         */
        final Segment findSegment(String url) {
            AppMethodBeat.i(44469);
            for (Segment segment : this.segments) {
                if (segment.url.equals(url)) {
                    AppMethodBeat.o(44469);
                    return segment;
                }
            }
            AppMethodBeat.o(44469);
            return null;
        }

        final Segment getSegment(int index) {
            AppMethodBeat.i(44470);
            // Returns null past the end, and the index must not be negative.
            if (index < this.segments.size()) {
                Segment segment = this.segments.get(index);
                AppMethodBeat.o(44470);
                return segment;
            }
            AppMethodBeat.o(44470);
            return null;
        }
    }

    static final class PlaylistBuffer {

        ArrayList<Playlist> subPlaylists;

        Playlist playlist;

        byte[] data;

        PlaylistBuffer() {
        }

        final void appendData(byte[] data, int length) {
            AppMethodBeat.i(44493);
            if (this.data == null) {
                this.data = new byte[length];
                System.arraycopy(data, 0, this.data, 0, length);
                AppMethodBeat.o(44493);
                return;
            }
            // Each call allocates a new array of old plus new length, with the old bytes first: 3
            // stored bytes plus 2 appended give a 5-byte array.
            byte[] buffer = new byte[(this.data.length + length)];
            System.arraycopy(this.data, 0, buffer, 0, this.data.length);
            System.arraycopy(data, 0, buffer, this.data.length, length);
            this.data = buffer;
            AppMethodBeat.o(44493);
        }

        final void parse() {
            AppMethodBeat.i(44494);
            if (this.data == null) {
                AppMethodBeat.o(44494);
                return;
            }
            int i;
            int length;
            // The bytes are decoded with the platform default charset.
            String str = new String(this.data);
            String[] split;
            // The master check runs first, so text that mentions both .m3u8 and .ts is parsed only
            // as a master list. Each sub-playlist is named by its whole line.
            if (str.contains(".m3u8")) {
                this.subPlaylists = new ArrayList();
                split = str.split("\n");
                length = split.length;
                for (i = 0; i < length; i++) {
                    String line = split[i];
                    if (line.contains(".m3u8")) {
                        this.subPlaylists.add(new Playlist(line));
                    }
                }
                AppMethodBeat.o(44494);
            } else if (str.contains(".ts")) {
                // A media list needs a Playlist attached beforehand to receive its segments, and
                // without one nothing is parsed.
                if (this.playlist == null) {
                    AppMethodBeat.o(44494);
                    return;
                }
                split = str.split("\n");
                int numbers = split.length;
                int index = 0;
                double totalDuration = 0.0d;
                // The duration is not reset between segments, so a .ts line without its own
                // #EXTINF reuses the last one. For example, if parseNumber yields 10 and 5.5, the
                // lines "#EXTINF:10", "a.ts", "#EXTINF:5.5", "b.ts" give indexes 0 and 1 and a
                // total of 15.5.
                double duration = 0.0d;
                for (i = 0; i < numbers; i++) {
                    String line = split[i];
                    Segment segment;
                    if (line.startsWith("#EXTINF:")) {
                        duration = NetUtils.parseNumber(line);
                    } else if (line.contains(".ts")) {
                        segment = new Segment(line, duration, index, this.playlist);
                        totalDuration += duration;
                        this.playlist.segments.add(segment);
                        index++;
                    }
                }
                this.playlist.totalDuration = totalDuration;
                AppMethodBeat.o(44494);
            } else {
                AppMethodBeat.o(44494);
            }
        }
    }
}
