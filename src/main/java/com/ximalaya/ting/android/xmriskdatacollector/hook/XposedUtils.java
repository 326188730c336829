/*
 * Reflection and /proc helpers for finding Xposed in the current process. One helper sets
 * XposedBridge's static disableHooks flag, and another reports whether a named method is declared
 * native. A third scans the library paths mapped into the process for a caller-chosen substring.
 */
package com.ximalaya.ting.android.xmriskdatacollector.hook;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Set;

/**
 * xposed utils
 */

public class XposedUtils {
    private static final String TAG = XposedUtils.class.getSimpleName();

    /**
     * 关闭xposed hook
     */
    public static void disableXposedHooks() {
        // Works like HookUtils.tryShutdownXposed but returns nothing, and catches only the three
        // checked reflection exceptions, so unchecked ones reach the caller.
        try {
            Class<?> bridgeCls = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            Field disableHooksField = bridgeCls.getDeclaredField("disableHooks");
            disableHooksField.setAccessible(true);
            disableHooksField.set(null, true);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }


    /**
     * Looks up a method declared directly on the named class with the given parameter types; any
     * lookup failure, such as an unknown class or signature, yields false instead of an exception.
     */
    public static boolean isNative(String cls, String method, Class... parems) {
        boolean isMethodNative = false;
        try {
            Method m = Class.forName(cls).getDeclaredMethod(method, parems);
            if (Modifier.isNative(m.getModifiers())) {
                isMethodNative = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isMethodNative;
    }

    public static boolean isXposedHook(String xposedName) {
        int pid = android.os.Process.myPid();
        Set<String> libSet = new HashSet<>();
        String mapsPath = "/proc/" + pid + "/maps";
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(mapsPath));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each kept entry is the last space-separated field of a maps line ending in .so
                // or .jar, and the set removes duplicate mappings of the same file.
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libSet.add(line.substring(n + 1));
                }

            }

            for (String str : libSet) {
                // Plain substring matching, so passing "XposedBridge.jar" matches any mapped path
                // that contains that text.
                if (str.contains(xposedName)) {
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
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
