/*
 * Helpers that sum the sizes of all files under a path, find the name of the current process and
 * test whether a string is all digits. The process name comes from the running-process list of
 * ActivityManager, or from /proc/<pid>/cmdline when that list gives no match or fails. Each method
 * brackets its body with AppMethodBeat.i and AppMethodBeat.o using the same number, and calls o on
 * every return path.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class Util {

    /**
     * Assigned once in the static block below and used as the tag for every Log.e call in this
     * class.
     */
    static String TAG;

    static {
        AppMethodBeat.i(35417);
        TAG = Util.class.getCanonicalName();
        AppMethodBeat.o(35417);
    }

    public static long getTotalSizeOfFilesInDir(final File file) {
        AppMethodBeat.i(35413);
        // A plain file returns its own length. A directory sums its children recursively, so a
        // directory holding 10- and 20-byte files plus a subdirectory with a 5-byte file gives 35.
        if (file.isFile()) {
            long length = file.length();
            AppMethodBeat.o(35413);
            return length;
        }

        final File[] children = file.listFiles();
        long total = 0;
        // listFiles returns null for a path that is neither a readable directory nor a file, so a
        // missing path counts as 0.
        if (children != null) {
            for (final File child : children) {
                total += getTotalSizeOfFilesInDir(child);
            }
        }
        AppMethodBeat.o(35413);
        return total;
    }


    /**
     * 获取当前应用的进程名。
     */
    public static String getProcessName(Context context) {
        AppMethodBeat.i(35414);
        String processName = getProcessNameInternal(context);
        AppMethodBeat.o(35414);
        return processName;
    }

    private static String getProcessNameInternal(Context context) {
        AppMethodBeat.i(35415);

        int pid = Process.myPid();
        // With no context or no valid pid there is nothing to look up, so the result is an empty
        // string.
        if (null == context || pid <= 0) {
            AppMethodBeat.o(35415);
            return "";
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null) {
            try {
                List<ActivityManager.RunningAppProcessInfo> procInfoList = am.getRunningAppProcesses();
                if (procInfoList != null) {
                    ActivityManager.RunningAppProcessInfo appProcess = null;
                    // Takes the first entry whose pid equals this process's pid.
                    for (ActivityManager.RunningAppProcessInfo info : procInfoList) {
                        if (info.pid == pid) {
                            appProcess = info;
                            break;
                        }
                    }
                    if (appProcess != null) {
                        AppMethodBeat.o(35415);
                        return appProcess.processName;
                    }
                }
            } catch (Exception e) {
                // Errors are only logged, and control falls through to the /proc fallback.
                Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());
            }
        }

        // Fall back to reading /proc/<pid>/cmdline
        byte[] buffer = new byte[128];
        // Only one read of at most 128 bytes is done, so a longer name is cut at 128 bytes.
        FileInputStream fis = null;
        String procName = "";
        try {
            fis = new FileInputStream("/proc/" + pid + "/cmdline");
            int len = fis.read(buffer);
            if (len > 0) {
                int i = 0;
                while (i < len) {
                    // Stops at the first NUL that ends the first cmdline argument, or at any byte
                    // of 0x80 or above, because such bytes are negative as signed bytes. So
                    // "com.app:push" followed by NUL gives "com.app:push".
                    if ((buffer[i] & 0xff) > 0x80 || buffer[i] <= 0) {
                        break;
                    }
                    i++;
                }
                procName = new String(buffer, 0, i);
            }
        } catch (Exception e) {
            // On any failure procName keeps its initial empty value.
            Log.e(TAG, "getProcessNameInternal exception:" + e.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {

                }
            }
        }
        AppMethodBeat.o(35415);
        return procName;
    }


    public static boolean isNumber(String str) {
        AppMethodBeat.i(35416);
        // An empty string has no characters to reject and returns true. Character.isDigit also
        // accepts non-ASCII Unicode digits.
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                AppMethodBeat.o(35416);
                return false;
            }
        }

        AppMethodBeat.o(35416);
        return true;
    }

}
