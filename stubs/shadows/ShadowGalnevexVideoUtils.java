/*
 * Stand-in for libijkffmpeg/libxmutils, the native libraries behind galnevex VideoUtils (they
 * can't be had): a Robolectric shadow that skips the static System.loadLibrary calls and does
 * _addDecorToVideo itself by joining the files' bytes in order (decor1, source video, decor2) into
 * dstVideo. Durations are not applied (no decoder). Returns 0 on success, -1 when a file is
 * missing or unwritable.
 * Needs, in robolectric.properties: shadows=shadows.ShadowGalnevexVideoUtils and
 * instrumentedPackages=com.galnevex.media.co_production.VideoUtils
 */
package shadows;

import com.galnevex.media.co_production.VideoUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@Implements(value = VideoUtils.class, isInAndroidSdk = false)
public class ShadowGalnevexVideoUtils {

    @Implementation
    protected static void __staticInitializer__() {
        // no native libraries to load
    }

    @Implementation
    protected static int _addDecorToVideo(String decor1, float duration1, String srcVideo,
                                          String decor2, float duration2, String dstVideo) {
        try (OutputStream out = new FileOutputStream(dstVideo)) {
            for (String part : new String[]{decor1, srcVideo, decor2}) {
                Files.copy(Paths.get(part), out);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
}
