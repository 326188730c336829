/*
 * Detects hooking frameworks and virtualised app environments by inspecting the running process
 * from the inside. Hook detection scans the library paths mapped into the process, as listed in
 * /proc/<pid>/maps, and the current call stack for known framework class names. Virtual-space
 * detection checks where the app's data directory really points, and counts processes that share
 * this app's Linux user. Shell commands go through exec, which feeds one command to a child sh and
 * returns its output. It also reports which hook framework is mapped, and can switch off the
 * Xposed hooks via reflection.
 */
package com.ximalaya.ting.android.xmriskdatacollector.hook;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmriskdatacollector.util.CpuUtils;
import com.ximalaya.ting.android.xmriskdatacollector.util.SystemUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class HookUtils {

    private static final String TAG = HookUtils.class.getSimpleName();
    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";


    /**
     * The maps-file scan runs first, and the stack scan runs only when it finds nothing.
     */
    public static boolean isHooked() {
        return findHookAppFile() || findHookStack();
    }


    /**
     * 查找宿主app进程中所有的.jar和.so 文件，匹配关键字判断是否被hook
     *
     * @return true lib库存在可疑关键字，false 不存在
     */
    private static boolean findHookAppFile() {
        BufferedReader bufferedReader = null;
        try {
            Set<String> libSet = new HashSet<>();
            int pid = android.os.Process.myPid();
            String mapsPath = "/proc/" + pid + "/maps";
            bufferedReader = new BufferedReader(new FileReader(mapsPath));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // The pathname is the last space-separated field of a maps line, and only lines
                // ending in .so or .jar are kept; the set drops the many repeated mappings of the
                // same file.
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libSet.add(line.substring(n + 1));
                }
            }
            // The finally block closes the reader again, which has no effect on a closed
            // BufferedReader.
            bufferedReader.close();
            for (String lib : libSet) {
                if (lib.contains("com.saurik.substrate")) {
                    return true;
                }
                if (lib.contains("XposedBridge.jar")) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return false;
    }


    /** 查找函数栈中是否含有可疑方法 */
    private static boolean findHookStack() {
        int zygoteInitCount = 0;
        try {
            // Throwing and catching at once is how the current thread's stack trace is captured.
            throw new Exception("findhook");
        } catch (Exception e) {
            StackTraceElement[] stackTraceElements = e.getStackTrace();
            for (StackTraceElement tmp : stackTraceElements) {
                // The stack scan returns true once it has counted a second ZygoteInit frame.
                if (tmp.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCount++;
                    if (zygoteInitCount == 2) {
                        return true;
                    }
                }

                if (tmp.getClassName().equals("com.saurik.substrate.MS$2") && tmp.getMethodName().equals("invoked")) {
                    return true;
                }

                if (tmp.getClassName().equals(XPOSED_BRIDGE) && tmp.getMethodName().equals("main")) {
                    return true;
                }

                if (tmp.getClassName().equals(XPOSED_BRIDGE) && tmp.getMethodName().equals("handleHookedMethod")) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 校验app是否运行在虚拟空间
     */
    public static boolean isVirtualApk() {
        return checkVirtualByFiles() || checkVirtualByProcess();
    }

    /**
     * 通过文件校验是否为虚拟空间
     */
    private static boolean checkVirtualByFiles() {
        // getDataDir and java.nio.file need API 26, so older devices always report "not virtual"
        // here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        try {
            // Opening the stream creates or truncates a file named "risk" in the app's own data
            // directory.
            File databaseFile = new File(SystemUtils.getApplication().getDataDir().getAbsolutePath() + File.separator + "risk");
            FileOutputStream databaseSream = new FileOutputStream(databaseFile);
            FileDescriptor fd = databaseSream.getFD();
            // FileDescriptor hides its int handle in the private field "descriptor", so reflection
            // reads the raw number needed to build the /proc/self/fd path.
            Field f = fd.getClass().getDeclaredField("descriptor");
            f.setAccessible(true);
            Integer id = (Integer) f.get(fd);
            if (null == id) {
                return false;
            }
            String fdPath = String.format("/proc/self/fd/%d", id);
            Path fdSymbolLinkPath = Paths.get(fdPath);
            // The fd symlink resolves to the path the kernel actually opened, which can differ
            // from the path the app asked for.
            String fdPathString = Files.readSymbolicLink(fdSymbolLinkPath).toString();
            int riskPathIndex = fdPathString.lastIndexOf(File.separator);
            // For a link to /data/user/0/pkg/risk, lastIndexOf finds the final separator and the
            // substring is "/risk", so the check passes; any other final segment returns true.
            if (!fdPathString.substring(riskPathIndex).equals(File.separator + "risk")) {
                return true;
            }
            // Following the same example, "/data/user/0/pkg/risk" becomes "/data/user/0/pkg/..",
            // the directory above the data dir, and the method returns true if the app can read
            // it.
            String pwdName = fdPathString.replace("risk", "..");
            File dataDir = new File(pwdName);
            if (dataDir.canRead()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including reflection or symlink errors, is treated as running in a
            // virtual space.
            return true;
        }
        return false;
    }


    /**
     * Counts the ps lines owned by this app's user (as "u0_aN") whose process name has an existing
     * /data/data directory; more than one counts as virtual.
     */
    public static boolean checkVirtualByProcess() {
        String uidStrFormat = getUidStrFormat();
        String psResult = exec("ps");
        if (TextUtils.isEmpty(uidStrFormat) || TextUtils.isEmpty(psResult)) {
            return false;
        }
        String[] lines = psResult.split("\n");
        if (lines == null || lines.length <= 0) {
            return false;
        }
        int dataDirCount = 0;
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            if (TextUtils.isEmpty(line)) {
                continue;
            }
            if (line.contains(uidStrFormat)) {
                String processName = line;
                // The last space-separated token of a ps line is taken as the process name.
                int index = line.lastIndexOf(" ");
                if (index > 0) {
                    processName = line.substring(index + 1, lines[i].length());
                }
                File pkg = new File(String.format(Locale.CHINA, "/data/data/%s", processName));
                if (pkg.exists()) {
                    ++dataDirCount;
                }
            }
        }
        // For example, two matching lines whose /data/data/<name> folders both exist give a count
        // of 2, so the result is true.
        return dataDirCount > 1;
    }

    /**
     * Runs cmd in a child sh and returns its standard output, or null if any step throws.
     */
    private static String exec(String cmd) {
        Process process = null;
        BufferedOutputStream out = null;
        BufferedInputStream inputStream = null;
        String result = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            out = new BufferedOutputStream(process.getOutputStream());
            inputStream = new BufferedInputStream(process.getInputStream());
            out.write(cmd.getBytes());
            out.write('\n');
            out.flush();
            // Closing the shell's stdin ends its input, so sh exits after the one command and
            // waitFor can return.
            out.close();
            process.waitFor();
            result = getStrFromBufferInputSteam(inputStream);
        } catch (Exception e) {
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Output is decoded with the platform default charset, and a null stream gives "".
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream in) {
        if (null == in) {
            return "";
        }
        byte[] buf = new byte[512];
        StringBuilder sb = new StringBuilder("");
        int readLen;
        try {
            do {
                readLen = in.read(buf);
                if (readLen > 0) {
                    sb.append(new String(buf, 0, readLen));
                }
            } while (readLen >= 512);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Turns the uid in this process's cgroup listing into the user name that ps prints, or null
     * when no numeric uid is found.
     */
    public static String getUidStrFormat() {
        String cgGroup = exec("cat /proc/self/cgroup");
        if (cgGroup == null || cgGroup.length() == 0) {
            return null;
        }
        // Taking the last "uid" and "/pid" uses the final cgroup line that has them.
        int uidLastIndex = cgGroup.lastIndexOf("uid");
        int pidLastIndex = cgGroup.lastIndexOf("/pid");

        //cgGroup数据返回格式：7:memory:/uid_10052/pid_12409
        if (uidLastIndex >= 0) {
            // With no "/pid" after index 0, the uid runs to the end of the text, and the
            // replaceAll below drops trailing newlines.
            if (pidLastIndex <= 0) {
                pidLastIndex = cgGroup.length();
            }
            // For "7:memory:/uid_10052/pid_12409", skipping "uid_" leaves "10052", which becomes
            // uid 52 and the result "u0_a52".
            String strUID = cgGroup.substring(uidLastIndex + 4, pidLastIndex);
            strUID = strUID.replaceAll("\n", "");
            //UID由:u0_a +  UID编码规则而得
            if (isNumber(strUID)) {
                int uid = Integer.valueOf(strUID);
                // 每一个正常的app 进程分配一个uid
                uid -= 10000;
                return String.format("u0_a%d", uid);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Returns true only for a non-empty string made up entirely of characters that
     * Character.isDigit accepts; null and "" are false.
     */
    public static boolean isNumber(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    /**
     * 查找并返回xposed或substrate hook框架，如果都没有找到则返回false
     */
    public static String findSubstrateOrXposed() {
        // Returns "substrate" or "Xposed" for the first maps line that contains that word, with
        // "substrate" checked first on each line; if neither appears, or reading throws, the
        // method returns the string "false".
        String result = "substrate";
        try {
            List<String> fileLines = CpuUtils.readFileLines("/proc/self/maps");
            for (String line : fileLines) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (line.contains("substrate")) {
                    return result;
                }
                if (line.contains("Xposed")) {
                    return result = "Xposed";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = "false";
        return result;
    }

    /**
     * 关闭xposed hook(替代XposedBridge.disableHooks = true;)
     */
    public static boolean tryShutdownXposed() {
        try {
            // The system class loader is used to load XposedBridge, and the method returns true
            // only when its static disableHooks field was set; any exception gives false.
            Class<?> bridgeCls = ClassLoader.getSystemClassLoader().loadClass(XPOSED_BRIDGE);
            Field disableHooksField = bridgeCls.getDeclaredField("disableHooks");
            disableHooksField.setAccessible(true);
            disableHooksField.set(null, true);
            return true;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


}
