/*
 * Adds decor clips around a source video by passing both decors' paths and durations to a native
 * routine, which comes from libraries loaded when the class initializes.
 */
package com.galnevex.media.co_production;

import android.os.Build;
import android.util.Log;

public class VideoUtils {
    private static final String TAG = VideoUtils.class.getName();

    static {

        // Both library names end with the device's primary ABI string, so a build of each library
        // must exist for that ABI.
        String suffix = Build.CPU_ABI;
        System.loadLibrary("ijkffmpeg-" + suffix);
        System.loadLibrary("xmutils-" + suffix);
    }

    private static native int _addDecorToVideo(String decor1, float duration1,
                                               String srcVideo, String decor2,
                                               float duration2, String dstVideo);

    public static boolean addDecorToVideo(Decor decor1,
                                          String srcVideo,
                                          Decor decor2,
                                          String dstVideo) {
        // Any null argument returns false before the native call.
        if (decor1 == null || srcVideo == null ||
                decor2 == null || dstVideo == null) {
            Log.e(TAG, "pls set right parameters");
            return false;
        }

        int ret = _addDecorToVideo(decor1.path, decor1.duration,
                srcVideo, decor2.path, decor2.duration, dstVideo);

        // A negative native result maps to false, and zero or positive counts as success.
        return ret >= 0;
    }

    /**
     * Immutable pairing of a decor file path with its duration.
     */
    public static final class Decor {
        public Decor(String decorPath, float duration) {
            this.path = decorPath;
            this.duration = duration;
        }

        public final String path;
        public final float duration;

        @Override
        public final String toString() {
            return "Decor path " + path + " duration " + duration;
        }
    }
}
