/*
 * Extracts a zip archive into a directory on disk, entry by entry. Directory entries become
 * directories, and file entries replace any existing file or directory at their path. Any entry
 * whose resolved path falls outside the target directory is skipped by way of isInsideDir.
 */
package com.ximalaya.ting.android.hybridview.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

    public static void unzip(String zipFilePath, String unzipDirPath) throws IOException {
        AppMethodBeat.i(32284);
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFilePath));
        ZipEntry zipEntry;
        while ((zipEntry = in.getNextEntry()) != null) {
            String dirPath = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory entry names end in a separator, so "assets/" becomes "assets".
                String name = dirPath.substring(0, dirPath.length() - 1);
                File decompressDirFile = new File(unzipDirPath + File.separator + name);
                if (!isInsideDir(decompressDirFile, unzipDirPath)) {
                    continue;
                }
                if (decompressDirFile.exists() && !decompressDirFile.isDirectory()) {
                    decompressDirFile.delete();
                }
                decompressDirFile.mkdirs();
            } else {
                File file = new File(unzipDirPath + File.separator + dirPath);
                if (!isInsideDir(file, unzipDirPath)) {
                    continue;
                }
                file.getParentFile().mkdirs();
                // FileUtils.delete also removes a whole directory tree that sits where this file
                // must go.
                if (file.exists()) {
                    FileUtils.delete(file);
                }
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                int length;
                byte[] buffer = new byte[1024];
                // ZipInputStream returns -1 at the end of the current entry, not of the archive,
                // so each loop copies exactly one entry.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    out.flush();
                }
                out.close();
            }
        }
        in.close();
        AppMethodBeat.o(32284);
    }

    // Guards against entries whose names escape the target directory
    private static boolean isInsideDir(File file, String dirPath) throws IOException {
        // The trailing separator stops a sibling such as /data/out2/x from passing as inside
        // /data/out. Canonical paths resolve "..", so an entry named "../x" is caught. An entry
        // naming the directory itself also fails the check.
        String dir = new File(dirPath).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(dir);
    }

}
