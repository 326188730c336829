/*
 * Reads the length of an MP3 file in milliseconds through MediaExtractor, returning 0 for a
 * missing file, for a path without the MP3 extension taken from RecordConfig, or on an I/O
 * failure.
 */
package com.ximalaya.mp3lame;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;

/**
 * MP3 音频文件工具
 *
 */
public class Mp3Utils {
    private static final String TAG;

    static {
        AppMethodBeat.i(15548);
        TAG = Mp3Utils.class.getSimpleName();
        AppMethodBeat.o(15548);
    }

    /**
     * 获取音频文件的时长
     *
     * @param path MP3 文件路径
     * @return 毫秒
     */
    public static long getDuration(String path) {
        AppMethodBeat.i(15547);
        if (!FileUtils.isFileExists(path)) {
            AppMethodBeat.o(15547);
            return 0;
        }
        if (!path.endsWith(RecordConfig.RecordFormat.MP3.getExtension())) {
            AppMethodBeat.o(15547);
            return 0;
        }
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat mediaFormat = extractor.getTrackFormat(0);
            // KEY_DURATION is in microseconds, so dividing by 1000 gives milliseconds; e.g.
            // 3,500,000 becomes 3500. Only the first track is read.
            long duration = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
            return duration;
        } catch (IOException e) {
            return 0;
        } finally {
            // Release runs on every exit, including after the return value has been computed.
            if (extractor != null) {
                extractor.release();
            }
            AppMethodBeat.o(15547);
        }
    }

}
