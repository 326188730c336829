/*
 * Filesystem helpers for APM data: recursive deletion, summing the size of zip files under a
 * directory, XOR of bytes with a repeating key, and packing a file or a directory's contents into
 * a zip archive. zipDirectory drives the recursive addToZip, which writes each entry into the
 * shared ZipOutputStream.
 */
package com.ximalaya.ting.android.apm;

import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class ApmFileUtil {

    /**
     * Deletes everything below dir, depth first, so each subdirectory is emptied before its own
     * delete, which File.delete needs for directories. Failures are logged and skipped, never
     * thrown; listFiles returns null for a plain file, leaving nothing to do.
     */
    private static void deleteChildren(File dir) {
        AppMethodBeat.i(5849);
        if (dir == null) {
            AppMethodBeat.o(5849);
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteChildren(file);
                    if (!file.delete()) {
                        Log.i("ApmFileUtil", file.getAbsolutePath() + " delete fail");
                    }
                } else if (!file.delete()) {
                    Log.i("ApmFileUtil", file.getAbsolutePath() + " delete fail");
                }
            }
        }
        AppMethodBeat.o(5849);
    }

    /**
     * Works for a plain file as well: deleteChildren finds no children, and only the file itself
     * is deleted.
     */
    public static void deleteRecursively(File file) {
        AppMethodBeat.i(5850);
        if (file == null) {
            AppMethodBeat.o(5850);
            return;
        }
        deleteChildren(file);
        if (!file.delete()) {
            Log.i("ApmFileUtil", file.getAbsolutePath() + " delete fail");
        }
        AppMethodBeat.o(5850);
    }

    public static long computeZipSize(File file) {
        AppMethodBeat.i(5851);
        if (file == null || !file.exists()) {
            AppMethodBeat.o(5851);
            return 0;
        }
        if (!file.canRead()) {
            AppMethodBeat.o(5851);
            return 0;
        }
        // A plain file counts by its own length whatever its extension; only inside a directory
        // are non-zip files ignored.
        if (file.isFile()) {
            long length = file.length();
            AppMethodBeat.o(5851);
            return length;
        }
        long totalSize = 0;
        // An explicit stack walks the tree without recursion; e.g. a directory holding a.zip of
        // 100 bytes, b.txt of 50 and sub/c.zip of 30 totals 130.
        Stack<File> fileStack = new Stack<>();
        fileStack.push(file);
        while(!fileStack.empty()) {
            File topFile = fileStack.pop();
            if (topFile == null) {
                continue;
            }
            if (topFile.isFile()) {
                if (topFile.getAbsolutePath().endsWith(".zip")) {
                    totalSize += topFile.length();
                }
            } else {
                File[] files = topFile.listFiles();
                if (files == null || files.length == 0) {
                    continue;
                }
                for (File subFile : files) {
                    if (subFile == null) {
                        continue;
                    }
                    if (subFile.isFile()) {
                        if (subFile.getAbsolutePath().endsWith(".zip")) {
                            totalSize += subFile.length();
                        }
                    } else {
                        fileStack.push(subFile);
                    }
                }
            }
        }
        AppMethodBeat.o(5851);
        return totalSize;
    }

    /**
     * Each byte is XORed with the key byte at the same index modulo the key length, so a 3-byte
     * key repeats from index 3; applying it twice with the same key restores src.
     */
    public static byte[] xorBytes(byte[] src, byte[] key) {
        byte[] result = new byte[src.length];
        for (int i = 0; i < src.length; i++) {
            result[i] = (byte) (src[i] ^ key[i % key.length]);
        }
        return result;
    }

/**
 * 将 sourceFilePath 下的源文件打包成 zip 文件，存放到 zipFilePath 路径下
 *
 * @return boolean 打包是否成功
 */
public static boolean zipDirectory(String sourceFilePath, String zipFilePath) throws IOException {
    AppMethodBeat.i(5852);
    boolean flag = false;
    ZipOutputStream zos = null;
    try {
        File zipFile = new File(zipFilePath);
        File sourceFile = new File(sourceFilePath);
        zos = new ZipOutputStream(new FileOutputStream(zipFile));
        if (sourceFile.isFile()) {
            // 压缩单个文件
            addToZip(zos, sourceFile, "");
        } else {
            // Only the directory's children are added, with an empty base, so the archive has no
            // top folder for the directory itself; e.g. src/logs/a.txt is stored as logs/a.txt.
            File[] fileList = sourceFile.listFiles();
            if (fileList == null) {
                throw new IOException(sourceFilePath + " cannot be listed");
            }
            for (int i = 0; i < fileList.length; i++) {
                addToZip(zos, fileList[i], "");
            }
        }
        flag = true;
    } catch (IOException ioE) {
        ioE.printStackTrace();
    } finally {
        if (zos != null) {
            try {
                zos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(5852);
    }
    return flag;
}

private static void addToZip(ZipOutputStream zos, File srcFile, String baseDir) throws IOException {
    AppMethodBeat.i(5853);
    // Null sources and anything whose length is zero or less are skipped, so empty files get no
    // entry.
    if (srcFile == null || srcFile.length() <= 0) {
        AppMethodBeat.o(5853);
        return;
    }
    FileInputStream fis = null;
    try {
        if (srcFile.isDirectory()) {
            File[] fileList = srcFile.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                // Each level appends the directory name and a slash to baseDir, building nested
                // entry paths.
                addToZip(zos, fileList[i], baseDir + srcFile.getName() + "/");
            }
        } else {
            // Content is copied in 4096-byte chunks; closeEntry finishes the entry before the next
            // putNextEntry.
            byte[] buffer = new byte[4096];
            int byteRead;
            fis = new FileInputStream(srcFile);
            zos.putNextEntry(new ZipEntry(baseDir + srcFile.getName()));
            while ((byteRead = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, byteRead);
            }
            zos.closeEntry();
        }
    } catch (IOException e) {
        e.printStackTrace();
        throw e;
    } finally {
        if (fis != null) {
            try {
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        AppMethodBeat.o(5853);
    }
}
}
