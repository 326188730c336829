/*
 * Resolves and creates the directory for offline web static resources, reads text files into
 * strings, and deletes files or whole directory trees. The resource directory prefers app-specific
 * external storage when it is mounted and falls back to internal files storage.
 */
package com.ximalaya.android.resource.offline.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class StorageUtils {

  private static final String WEB_STATIC_RES_DIR = "web_static_res";

  public static String getWebStaticDir(Context context) {
    AppMethodBeat.i(1937);
    // getExternalFilesDir can return null even when media is mounted, so the null check below also
    // sends that case to the internal path.
    File externalDir = TextUtils.equals(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState()) ?
        context.getExternalFilesDir(WEB_STATIC_RES_DIR) : null;
    String path = externalDir != null ? externalDir.getAbsolutePath()
        : context.getFilesDir() + File.separator + WEB_STATIC_RES_DIR;

    File file = new File(path);
    if (!file.exists()) {
      // mkdir creates only the final segment, which is enough because getFilesDir() or
      // getExternalFilesDir() already supplies the parent.
      file.mkdir();
    }
    AppMethodBeat.o(1937);
    return path;
  }

  public static String readFileToString(String filePath) {
    AppMethodBeat.i(1936);
    if (TextUtils.isEmpty(filePath)) {
      AppMethodBeat.o(1936);
      return null;
    }

    if (!new File(filePath).exists()) {
      AppMethodBeat.o(1936);
      return null;
    }
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader(filePath));
      StringBuffer content = new StringBuffer();
      String line;
      while ((line = reader.readLine()) != null) {
        // readLine strips line terminators, so lines are joined with no separator; a file holding
        // "a\nb" yields "ab".
        content.append(line);
      }
      return content.toString();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Runs on every exit path, including the successful return inside the try.
      AppMethodBeat.o(1936);
    }
    return null;
  }

  public static long minCacheSize = 300l * 1024l * 1024l;
  public static long maxCacheSize = 800l * 1024l * 1024l;

  public static void deleteFile(File file) {
    AppMethodBeat.i(1935);
    if (file == null || !file.exists()) {
      AppMethodBeat.o(1935);
      return;
    }
    // Files and empty or unlistable directories are deleted directly; only non-empty directories
    // recurse into their children first.
    if (file.isFile() || file.list() == null || file.list().length == 0) {
      file.delete();
    } else {
      File[] files = file.listFiles();
      if (files == null) {
        file.delete();
        AppMethodBeat.o(1935);
        return;
      }
      for (int i = 0; i < files.length; i++) {
        deleteFile(files[i]);
        files[i].delete();
      }
      if (file.exists()) {
        file.delete();
      }
    }
    AppMethodBeat.o(1935);
  }
}
