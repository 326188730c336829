/*
 * Persists configuration data in two places: whole text files in the app's internal files
 * directory, and single string and long values in the "configure_data" shared preferences. The
 * file methods work only after initCacheDir has set cacheDir. Until then they report absence:
 * isFileExists gives false, readFile and writeFile give null, and deleteFile returns. writeFile
 * overwrites a whole file and readFile reads one back whole, and both convert with the platform
 * default charset, so text written by one reads back unchanged through the other. The preference
 * helpers open the same preferences file and commit edits with apply.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class ConfigFileStore {

    static final int prefsMode = Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS;

    /**
     * Absolute path that every file method resolves names against; it is null until initCacheDir
     * runs, which makes those methods return early.
     */
    static String cacheDir;

    static void initCacheDir(Context context) {
        AppMethodBeat.i(6216);
        // Must run before any file read or write; a later call replaces the directory used by all
        // following calls.
        cacheDir = context.getFilesDir().getAbsolutePath();
        AppMethodBeat.o(6216);
    }

    /**
     * True only when the name resolves to an existing regular file, so a directory with that name
     * counts as absent.
     */
    static boolean isFileExists(String fileName) {
        AppMethodBeat.i(6217);
        String str = cacheDir;
        if (str == null) {
            AppMethodBeat.o(6217);
            return false;
        }
        File file = new File(str, fileName);
        if (file.exists() && file.isFile()) {
            AppMethodBeat.o(6217);
            return true;
        }
        AppMethodBeat.o(6217);
        return false;
    }

    /**
     * Writes data as the whole content of the named file and returns that File. It returns null
     * when data is null or empty, when the directory is unset, or when an exception occurs while
     * opening or writing. Throwables that are not exceptions are rethrown after the stream is
     * closed.
     */
    static File writeFile(String fileName, String data) {
        AppMethodBeat.i(6218);
        if (TextUtils.isEmpty(data)) {
            AppMethodBeat.o(6218);
            return null;
        }
        String str = cacheDir;
        if (str == null) {
            AppMethodBeat.o(6218);
            return null;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(str, fileName);
            // Opening a FileOutputStream without append truncates an existing file, so earlier
            // content is replaced, not extended.
            fos = new FileOutputStream(file);
            // The bytes come from the platform default charset, the same one readFile uses to
            // decode them.
            fos.write(data.getBytes());
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppMethodBeat.o(6218);
            return file;
        } catch (IOException e2) {
            e2.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                    AppMethodBeat.o(6218);
                    return null;
                }
            }
            AppMethodBeat.o(6218);
            return null;
        } catch (Exception e4) {
            e4.printStackTrace();
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e5) {
                    e5.printStackTrace();
                    AppMethodBeat.o(6218);
                    return null;
                }
            }
            AppMethodBeat.o(6218);
            return null;
        } catch (Throwable th2) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e6) {
                    e6.printStackTrace();
                    AppMethodBeat.o(6218);
                    throw th2;
                }
            }
            AppMethodBeat.o(6218);
            throw th2;
        }
    }

    /**
     * Returns the file's full text. It returns null when the directory is unset, the name is
     * missing or not a regular file, the read fails, or the file is empty, so callers get null
     * rather than an empty string.
     */
    static String readFile(String fileName) {
        AppMethodBeat.i(6219);
        String str = cacheDir;
        if (str == null) {
            AppMethodBeat.o(6219);
            return null;
        }
        File file = new File(str, fileName);
        if (!(file.exists() && file.isFile())) {
            AppMethodBeat.o(6219);
            return null;
        }
        byte[] buffer = readBytes(file);
        if (buffer == null || buffer.length == 0) {
            AppMethodBeat.o(6219);
            return null;
        }
        String data = new String(buffer);
        if (TextUtils.isEmpty(data)) {
            data = null;
        }
        AppMethodBeat.o(6219);
        return data;
    }

    /**
     * Reads the whole file into a byte array through a FileChannel and returns null on an
     * IOException. The channel and the stream are closed on every path, and close failures are
     * only printed.
     */
    private static byte[] readBytes(File file) {
        AppMethodBeat.i(6220);
        FileChannel fc = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            fc = fis.getChannel();
            // The buffer is sized once from the channel size measured at open time, and its
            // backing array is returned directly as the result.
            ByteBuffer buffer = ByteBuffer.allocate((int) fc.size());
            // One read may fill only part of the buffer, so reading repeats until read returns 0
            // because the buffer is full or -1 at end of file.
            while (fc.read(buffer) > 0) {
                // keep reading until the channel has nothing more to give
            }
            byte[] data = buffer.array();
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppMethodBeat.o(6220);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
            AppMethodBeat.o(6220);
            return null;
        } catch (Throwable th2) {
            if (fc != null) {
                try {
                    fc.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            AppMethodBeat.o(6220);
            throw th2;
        }
    }

    /**
     * Removes the named regular file if it exists. A missing name, a directory or an unset
     * cacheDir is ignored, and the delete result is not checked.
     */
    static void deleteFile(String fileName) {
        AppMethodBeat.i(6221);
        String str = cacheDir;
        if (str == null) {
            AppMethodBeat.o(6221);
            return;
        }
        File file = new File(str, fileName);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        AppMethodBeat.o(6221);
    }

    private static SharedPreferences getPrefs(Context context) {
        AppMethodBeat.i(6222);
        // Every preference helper below goes through here, so they all share the "configure_data"
        // file and the mode in prefsMode.
        SharedPreferences prefs = context.getSharedPreferences("configure_data", prefsMode);
        AppMethodBeat.o(6222);
        return prefs;
    }

    /**
     * A null context makes this a silent no-op.
     */
    public static void putString(Context context, String key, String value) {
        AppMethodBeat.i(6223);
        if (context == null) {
            AppMethodBeat.o(6223);
            return;
        }
        getPrefs(context).edit().putString(key, value).apply();
        AppMethodBeat.o(6223);
    }

    /**
     * Falls back to an empty string when the context is null or the key holds no value, so callers
     * check for emptiness.
     */
    public static String getString(Context context, String key) {
        AppMethodBeat.i(6224);
        if (context == null) {
            AppMethodBeat.o(6224);
            return "";
        }
        String value = getPrefs(context).getString(key, "");
        AppMethodBeat.o(6224);
        return value;
    }

    public static void removeKey(Context context, String key) {
        AppMethodBeat.i(6225);
        getPrefs(context).edit().remove(key).apply();
        AppMethodBeat.o(6225);
    }

    public static void putLong(Context context, String key, long value) {
        AppMethodBeat.i(6226);
        getPrefs(context).edit().putLong(key, value).apply();
        AppMethodBeat.o(6226);
    }

    /**
     * Returns 0 when the key holds no stored long.
     */
    public static long getLong(Context context, String key) {
        AppMethodBeat.i(6227);
        long value = getPrefs(context).getLong(key, 0);
        AppMethodBeat.o(6227);
        return value;
    }
}
