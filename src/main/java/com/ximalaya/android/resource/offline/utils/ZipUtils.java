/*
 * Extracts a zip archive into a target directory entry by entry, creating parent directories and
 * replacing any existing file at each destination. Entries whose canonical path falls outside the
 * target are skipped, and any failure, checked or not, reaches the caller unchanged through
 * sneakyThrow.
 */
package com.ximalaya.android.resource.offline.utils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipUtils {

  /**
   * 解压方法
   */
  public static void unzip(String zipFile, String targetDir) throws IOException {
    try {
      AppMethodBeat.i(2044);
      int BUFFER = 1024;

      FileInputStream fis = new FileInputStream(zipFile);
      ZipInputStream zis = new ZipInputStream(fis);
      ZipEntry entry; //每个zip条目的实例
      while ((entry = zis.getNextEntry()) != null) {
        String entryName = entry.getName();
        // skip entries that would be written outside the target directory
        if (!new File(targetDir + File.separator + entryName).getCanonicalPath()
            .startsWith(new File(targetDir).getCanonicalPath() + File.separator)) {
          continue;
        }
        if (entry.isDirectory()) {
          // Zip directory entry names end in "/", so dropping the last character gives the
          // directory path, e.g. "img/" becomes "img".
          String entryName5 = entryName.substring(0, entryName.length() - 1);
          File file = new File(targetDir + File.separator + entryName5);
          // A regular file already holding the directory's name is removed first, since mkdirs
          // cannot create a directory over it.
          if (file.exists() && !file.isDirectory()) {
            file.delete();
          }
          file.mkdirs();

        } else {
          File file = new File(targetDir + File.separator + entryName);
          file.getParentFile().mkdirs();
          if (file.exists()) {
            StorageUtils.deleteFile(file);
          }

          file.createNewFile();
          FileOutputStream fos = new FileOutputStream(file);

          byte[] buf = new byte[BUFFER];
          int len;
          // zis.read returns -1 at the end of the current entry, not of the archive, so each loop
          // copies exactly one entry's bytes.
          while ((len = zis.read(buf)) != -1) {
            fos.write(buf, 0, len);
            fos.flush();
          }

          fos.close();
        }
      }
      zis.close();
      AppMethodBeat.o(2044);
    } catch (
        Throwable exception) {
      throw sneakyThrow(exception);
    }
  }

  // rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
