/*
 * Storage housekeeping helpers: free-space queries, recursive delete, recursive size totals, the
 * playinfo directory path, and cache file names made from a URL hash plus its extension. The
 * methods keep no state; deletePath wraps deleteRecursively and getPathSize wraps calculateSize.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.FileUtilBase;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

/**
 * 缓存文件统计 一些文件操作的工具类
 */
public final class CacheFileUtils extends FileUtilBase {

    /**
     * Free bytes are block size times available blocks, both held as long. For example 4096 ×
     * 1,000,000 = 4,096,000,000, which is beyond the int range. Returns -1 when external storage
     * is not mounted or when StatFs throws.
     */
    public static long getAvailableExternalBytes() {
        AppMethodBeat.i(40742);
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File path = Environment.getExternalStorageDirectory();
                StatFs stat = new StatFs(path.getPath());
                long blockSize = stat.getBlockSize();
                long availableBlocks = stat.getAvailableBlocks();
                long j = blockSize * availableBlocks;
                AppMethodBeat.o(40742);
                return j;
            }
            AppMethodBeat.o(40742);
            return -1;
        } catch (Exception e) {
            AppMethodBeat.o(40742);
            return -1;
        }
    }

    /**
     * Computes the same product for the file system that holds f; the casts to long happen before
     * the multiply, so it cannot overflow int. Returns -1 for a missing path or on error.
     */
    public static long getAvailableBytes(File f) {
        AppMethodBeat.i(40743);
        try {
            if (f.exists()) {
                StatFs statfs = new StatFs(f.getPath());
                long l = (long) statfs.getBlockSize() * ((long) statfs.getAvailableBlocks());
                AppMethodBeat.o(40743);
                return l;
            }
            AppMethodBeat.o(40743);
            return -1;
        } catch (Exception e) {
            AppMethodBeat.o(40743);
            return -1;
        }
    }

    /**
     * Works depth-first, deleting children before their directory, because a non-empty directory
     * cannot be removed. Any entry whose path contains "download" is kept, and so is everything
     * under such a directory, e.g. /x/download/a.mp3. A parent that still holds kept entries stays
     * too, because its delete fails. Returns false only for null; failed deletes are not reported.
     */
    public static boolean deleteRecursively(File f) {
        AppMethodBeat.i(40744);
        if (f == null) {
            AppMethodBeat.o(40744);
            return false;
        } else if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                for (File deleteRecursively : files) {
                    deleteRecursively(deleteRecursively);
                }
            }
            if (!f.getPath().contains("download")) {
                f.delete();
            }
            AppMethodBeat.o(40744);
            return true;
        } else {
            if (!f.getPath().contains("download")) {
                f.delete();
            }
            AppMethodBeat.o(40744);
            return true;
        }
    }

    public static boolean deletePath(String path) {
        AppMethodBeat.i(40745);
        boolean deleteRecursively = deleteRecursively(new File(path));
        AppMethodBeat.o(40745);
        return deleteRecursively;
    }

    public static long getPathSize(String path) {
        AppMethodBeat.i(40746);
        if (TextUtils.isEmpty(path)) {
            AppMethodBeat.o(40746);
            return 0;
        }
        long calculateSize = calculateSize(new File(path));
        AppMethodBeat.o(40746);
        return calculateSize;
    }

    /**
     * Sums file lengths under rootFile using an explicit stack instead of recursion, so deep trees
     * do not grow the call stack. A missing or unreadable root gives 0, and a plain file gives its
     * own length.
     */
    public static long calculateSize(File rootFile) {
        AppMethodBeat.i(40747);
        long size = 0;
        if (rootFile == null || !rootFile.exists()) {
            AppMethodBeat.o(40747);
            return 0;
        } else if (!rootFile.canRead()) {
            AppMethodBeat.o(40747);
            return 0;
        } else if (rootFile.isFile()) {
            long length = rootFile.length();
            AppMethodBeat.o(40747);
            return length;
        } else {
            Stack<File> stack = new Stack();
            stack.push(rootFile);
            while (!stack.empty()) {
                File popFile = (File) stack.pop();
                if (popFile != null) {
                    if (popFile.isFile()) {
                        size += popFile.length();
                    } else {
                        // listFiles returns null for a directory that cannot be listed; such
                        // directories add nothing. Files are added as they are found, and only
                        // subdirectories are pushed onto the stack.
                        File[] files = popFile.listFiles();
                        if (!(files == null || files.length == 0)) {
                            for (File file : files) {
                                if (file != null) {
                                    if (file.isFile()) {
                                        size += file.length();
                                    } else {
                                        stack.push(file);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            AppMethodBeat.o(40747);
            return size;
        }
    }

    /**
     * Uses <external storage>/Android/data/<package>/files/playinfo when the state is "mounted".
     * If the state cannot be read it stays empty, so the internal files directory is used. Returns
     * an empty string for a null context.
     */
    public static String getPlayInfoDir(Context context) {
        AppMethodBeat.i(40748);
        if (context == null) {
            AppMethodBeat.o(40748);
            return "";
        }
        String state = "";
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if ("mounted".equals(state)) {
            String str = Environment.getExternalStorageDirectory().getPath() + "/Android/data/" + context.getPackageName() + "/files/" + "playinfo";
            AppMethodBeat.o(40748);
            return str;
        }
        String str = context.getFilesDir().getPath() + "/" + "playinfo";
        AppMethodBeat.o(40748);
        return str;
    }

    public static String getCacheFileName(String url) {
        AppMethodBeat.i(40749);
        String name = "";
        if (!(url == null || url.isEmpty())) {
            String tmp = url;
            int idx = tmp.lastIndexOf(63);
            if (idx > 0) {
                tmp = tmp.substring(0, idx);
            }
            int pound = tmp.lastIndexOf(33);
            if (pound > 0) {
                tmp = tmp.substring(0, pound);
            }
            idx = tmp.lastIndexOf(47);
            if (idx >= 0) {
                name = tmp.substring(idx + 1);
            } else {
                name = tmp;
            }
        }
        if (TextUtils.isEmpty(name)) {
            AppMethodBeat.o(40749);
            return null;
        }
        StringBuilder sb;
        int idx2 = name.lastIndexOf(46);
        if (idx2 == -1) {
            sb = new StringBuilder();
            sb.append(Md5Util.md5(url.getBytes()));
            sb.append(".jpg");
            name = sb.toString();
            AppMethodBeat.o(40749);
            return name;
        }
        sb = new StringBuilder();
        sb.append(Md5Util.md5(url.getBytes()));
        sb.append(name.substring(idx2));
        name = sb.toString();
        AppMethodBeat.o(40749);
        return name;
    }

    /**
     * Unlike deleteRecursively, this removes everything and stops at the first file or directory
     * that fails to delete, throwing IOException and leaving the rest in place. dir must be a
     * directory, since listFiles returns null otherwise.
     */
    public static void deleteDirectory(File dir) throws IOException {
        AppMethodBeat.i(40750);
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                deleteDirectory(file);
            } else if (!file.delete()) {
                IOException iOException = new IOException();
                AppMethodBeat.o(40750);
                throw iOException;
            }
        }
        if (dir.delete()) {
            AppMethodBeat.o(40750);
            return;
        }
        IOException iOException2 = new IOException();
        AppMethodBeat.o(40750);
        throw iOException2;
    }
}
