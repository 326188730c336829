/*
 * Downloads a component's package over HTTP into a temporary file under the app's private tmp
 * directory and reports progress to a listener. The path is resolved once, in the static
 * initializer, from the application held by HybridEnv, and download streams the response into a
 * file with a random suffix. On success that file is returned to the caller. On any exception or
 * interruption it is deleted and the exception is rethrown.
 */
package com.ximalaya.ting.android.hybridview.assembler;

import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.util.FileUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

public final class ComponentDownloader {

    private static final String tempPath;

    static {
        AppMethodBeat.i(32196);
        tempPath = HybridEnv.getApplication().getFileStreamPath("tmp").getAbsolutePath();
        AppMethodBeat.o(32196);
    }

    private File mTempDir = null;

    /**
     * Receives progress after each buffer is written, and once more with 100 percent when the
     * stream ends.
     */
    public static interface ProgressListener {

        /**
         * download progress
         *
         * @param percent 0~100
         * @param speed   speed: bytes per second
         * @param total   total bytes
         */
        void onProgress(int percent, long speed, long total);
    }

    public ComponentDownloader() {
        AppMethodBeat.i(32194);
        // Below API level 8, HTTP keep-alive is switched off for the whole process through a
        // system property.
        if (android.os.Build.VERSION.SDK_INT < 8) {
            System.setProperty("http.keepAlive", "false");
        }
        mTempDir = new File(tempPath);
        AppMethodBeat.o(32194);
    }

    public File download(Component component, ProgressListener listener) throws Exception {
        AppMethodBeat.i(32195);
        // nextInt(60 * 1024) gives 0 to 61439, and adding 4096 yields 4096 to 65535, so the suffix
        // is always four hex digits from 1000 to ffff; for example 4096 + 2000 = 6096 gives 17d0.
        String randomSuffix = Integer.toHexString(new Random(System
                .currentTimeMillis()).nextInt(60 * 1024) + (4 * 1024));
        File tempFile = new File(mTempDir, component.version + "." + randomSuffix);
        if (!tempFile.getParentFile().exists()) {
            tempFile.getParentFile().mkdirs();
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        boolean success = false;

        try {
            URL url = new URL(component.url);
            String host = url.getHost();

            conn = (HttpURLConnection) new URL(component.url).openConnection();
            // Requesting identity encoding keeps the body uncompressed, so the bytes written are
            // the package itself.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setRequestProperty("Host", host);
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            try {
                conn.getRequestProperties();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            conn.connect();
            is = conn.getInputStream();
            int total = conn.getContentLength();
            // Without a Content-Length, the percentage is computed against a 1 MiB estimate; for
            // example, 524288 bytes read reports 50.
            if (total == -1) {
                // force to 1M
                total = 1024 * 1024;
            }
            long t = SystemClock.elapsedRealtime();

            fos = new FileOutputStream(tempFile);
            byte[] buffer = new byte[4096];
            int read;
            float totalReadCount = 0f;
            // Checking the interrupt flag before each read lets the executing thread stop the
            // download between buffers.
            while (!Thread.currentThread().isInterrupted()) {
                read = is.read(buffer, 0, buffer.length);
                if (read == -1) {
                    break;
                }
                fos.write(buffer, 0, read);
                long currTime = SystemClock.elapsedRealtime();
                totalReadCount = totalReadCount + read;
                // Speed divides the bytes read by the elapsed milliseconds, truncates to a long
                // and scales by 1000: 409600 bytes after 200 ms gives 2048 * 1000 = 2048000 bytes
                // per second.
                listener.onProgress((int) (totalReadCount / total * 100),
                        (long) (totalReadCount / (currTime - t)) * 1000, total);
            }
            if (Thread.currentThread().isInterrupted()) {
                AppMethodBeat.o(32195);
                // The interruption is thrown as InterruptedIOException, which the catch below logs
                // and rethrows, so the partial file is deleted.
                throw new InterruptedIOException();
            }

            listener.onProgress(100, 0, total);
            success = true;

            Log.d("comp_downloader",
                    "[down] download success: " + component.id + " from " + component.url);
        } catch (Exception e) {
            Log.w("comp_downloader",
                    "[down] fail to download: " + component.id + " from " + component.url, e);
            AppMethodBeat.o(32195);
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            // success is set only after the stream ends normally, so every failure path removes
            // the partial temp file.
            if (!success) {
                FileUtils.delete(tempFile);
            }
            AppMethodBeat.o(32195);
        }
        return tempFile;
    }
}
