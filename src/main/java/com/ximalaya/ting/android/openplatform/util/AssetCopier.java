/*
 * Copies one file from the app's packaged assets to a path on disk and returns that file, or null
 * if the context is missing or any step fails. It opens the asset stream, creates the parent
 * directories and writes the bytes in 1 KB chunks to a new FileOutputStream. Both streams are
 * closed on the success path, the exception path and the error path.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetCopier {
    /**
     * Overwrites any existing file at fullSavePath. A path with no parent gives a null fileDir, so
     * the exists call throws, control goes to the Exception branch and null is returned.
     */
    public static File copyAssetToFile(Context context, String filename, String fullSavePath) {
        AppMethodBeat.i(40898);
        if (context == null) {
            AppMethodBeat.o(40898);
            return null;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(filename);
            File outFile = new File(fullSavePath);
            File fileDir = outFile.getParentFile();
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            out = new FileOutputStream(outFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int length = in.read(buffer);
                // read returns -1 at the end of the asset, which ends the loop; a short last chunk
                // is written with its real length.
                if (length <= 0) {
                    break;
                }
                out.write(buffer, 0, length);
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                }
            }
            AppMethodBeat.o(40898);
            return outFile;
        } catch (Exception e3) {
            Logger.log("copyFileToSD", e3.toString());
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e4) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e5) {
                }
            }
            AppMethodBeat.o(40898);
            return null;
        } catch (Throwable th) {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e6) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e7) {
                }
            }
            AppMethodBeat.o(40898);
            throw th;
        }
    }
}
