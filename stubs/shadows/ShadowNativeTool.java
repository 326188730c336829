/*
 * Stand-in for libmm, the native library behind mm.internal.NativeTool (it can't be had): a
 * Robolectric shadow that skips System.loadLibrary("mm") and answers nGetFdMap from the process's
 * own /proc/<pid>/fd links (fd number -> target path).
 * Needs, in robolectric.properties: shadows=shadows.ShadowNativeTool and
 * instrumentedPackages=com.ximalaya.ting.android.mm.internal
 */
package shadows;

import com.ximalaya.ting.android.mm.internal.NativeTool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@Implements(value = NativeTool.class, isInAndroidSdk = false)
public class ShadowNativeTool {

    @Implementation
    protected static void __staticInitializer__() {
        // no native library to load
    }

    @Implementation
    protected static HashMap<String, String> nGetFdMap(int pid) {
        HashMap<String, String> map = new HashMap<>();
        // The JVM under test is not the Android pid; /proc/self is the running process either way.
        File dir = new File("/proc/self/fd");
        File[] fds = dir.listFiles();
        if (fds == null) {
            return map;
        }
        for (File fd : fds) {
            try {
                map.put(fd.getName(), Files.readSymbolicLink(fd.toPath()).toString());
            } catch (Exception e) {
                // the fd closed while listing
            }
        }
        return map;
    }
}
