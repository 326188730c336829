/*
 * Static file helpers: they pick the app's private root directory, delete a tree depth first, and
 * hand URL rewriting to FreeFlowServiceUtil.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;

import java.io.File;

/**
 * File helpers shared by the SDK.
 */
public class FileUtilBase {

    /**
     * Protected, so only subclasses and this package can create an instance; the helpers
     * themselves are static.
     */
    protected FileUtilBase() {
    }

    /** Root of the app's private files: external files dir when mounted, else the internal one. */
    public static String getPrivateRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, so the internal
        // files dir is the fallback.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** Deletes a file or a whole directory tree. */
    public static void deleFileNoCheckDownloadFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // Children go first because File.delete fails on a directory that still has entries.
            // listFiles gives null on an I/O error, and then only the delete below is tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleFileNoCheckDownloadFile(child);
                }
            }
        }
        // The result of delete is ignored, so a file that can't be removed stays without notice.
        file.delete();
    }

    /** An https URL as http while free flow is in use (its proxy carries plain http only). */
    public static String reduceHttpsToHttp(Context context, String url) {
        return FreeFlowServiceUtil.replaceUrlHostOnUseKingCard(context, url);
    }
}
