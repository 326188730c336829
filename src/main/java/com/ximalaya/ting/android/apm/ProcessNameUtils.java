/*
 * Reads the current process name from /proc/<pid>/cmdline and caches it in a static field, so
 * later calls return it without touching the file. ConfigManager compares the result with the
 * package name to detect the main process. If reading fails, the name stays null and the next call
 * tries again.
 */
package com.ximalaya.ting.android.apm;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.FileInputStream;

public final class ProcessNameUtils {

    /**
     * Zero means the pid has not been read yet; after the first call it is cached.
     */
    private static int pid = 0;
    private static String processName;

    public static String getProcessName() {
        AppMethodBeat.i(5802);
        if (!TextUtils.isEmpty(processName)) {
            String str = processName;
            AppMethodBeat.o(5802);
            return str;
        }

        if (pid == 0) {
            pid = android.os.Process.myPid();
        }

        byte[] buf = new byte[128];
        FileInputStream in = null;

        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            int len = in.read(buf);
            if (len > 0) {
                int i;
                for (i = 0; i < len; i++) {
                    // Stops at the first byte that is 0 or 128 and above, which is negative as a
                    // Java byte, so only the ASCII text before cmdline's NUL separator is kept.
                    // For example, "app:push\0" yields "app:push". At most 128 bytes are read.
                    if ((((int) buf[i]) & 255) > 128 || buf[i] <= 0) {
                        len = i;
                        break;
                    }
                }
                processName = new String(buf, 0, len);
            }
        } catch (Exception e) {
            Log.e("GetProcessName", "getProcessNameInternal exception:" + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e2) {
                }
            }
        }
        String str2 = processName;
        AppMethodBeat.o(5802);
        return str2;
    }
}
