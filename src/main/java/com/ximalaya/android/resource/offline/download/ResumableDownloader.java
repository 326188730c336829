/*
 * Downloads a URL into a temporary file under the external cache and appends to bytes saved by an
 * earlier attempt. The file is returned only when its size reaches the length the server reports.
 * It is named by the MD5 of the URL, so repeated calls for one URL reuse and extend the same
 * partial file. The response code decides how the total length is read and whether saved bytes are
 * dropped. Null means the download is incomplete or its size is unknown, and exceptions are logged
 * and rethrown.
 */
package com.ximalaya.android.resource.offline.download;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.android.resource.offline.utils.Md5Utils;
import com.ximalaya.android.resource.offline.utils.OfflineLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

public final class ResumableDownloader {
    /**
     * Folder off_tmp in the app's external cache, holding one partial file per URL.
     */
    private File tempDir;

    public ResumableDownloader() {
        AppMethodBeat.i(1986);
        this.tempDir = new File(ResourceEnv.getApplication().getExternalCacheDir(), "off_tmp");
        AppMethodBeat.o(1986);
    }

    public final File downloadFile(String url, boolean overwrite) throws IOException {
        AppMethodBeat.i(1987);
        File file = new File(this.tempDir, Md5Utils.md5(url.getBytes()));
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        // With overwrite set, any partial data is discarded so the download restarts from zero.
        if (overwrite && file.exists()) {
            StorageUtils.deleteFile(file);
        }
        // Mode rwd writes each change to the file's content straight to storage, so bytes written
        // before a crash remain for the next resume; seeking to the end makes the writes append.
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd");
        randomAccessFile.seek(randomAccessFile.length());
        // Resume from whatever is already on disk
        long length = randomAccessFile.length();
        HttpURLConnection httpURLConnection = null;
        try {
            try {
                httpURLConnection = ResourceEnv.getConnectionFactory().openConnection2(url, length);
                int responseCode = httpURLConnection.getResponseCode();
                String headerField;
                long totalLength;
                if (responseCode != 200) {
                    // For any code other than 200 or 206, saved bytes are checked against
                    // Content-Length: a file already holding at least that many bytes is returned
                    // as complete, and anything shorter returns null. With nothing saved,
                    // totalLength stays 0 and the call returns null below.
                    if (responseCode != 206) {
                        if (length > 0) {
                            long contentLength = 0;
                            headerField = httpURLConnection.getHeaderField("Content-Length");
                            if (!TextUtils.isEmpty(headerField)) {
                                contentLength = Long.valueOf(headerField).longValue();
                            }
                            if (contentLength > 0 && length >= contentLength) {
                                if (httpURLConnection != null) {
                                    httpURLConnection.disconnect();
                                }
                                AppMethodBeat.o(1987);
                                return file;
                            }
                            if (httpURLConnection != null) {
                                httpURLConnection.disconnect();
                            }
                            AppMethodBeat.o(1987);
                            return null;
                        }
                        totalLength = 0;
                    } else {
                        headerField = httpURLConnection.getHeaderField("Content-Range");
                        if (TextUtils.isEmpty(headerField)) {
                            totalLength = 0;
                        } else {
                            // The total is the number after the last slash; for example, bytes
                            // 400-999/1000 gives 1000.
                            totalLength = Long.valueOf(headerField.substring(headerField.lastIndexOf("/") + 1)).longValue();
                        }
                    }
                } else {
                    // The server sent the whole body, so any saved bytes are dropped first.
                    randomAccessFile.setLength(0);
                    // Resets the offset so that progress is counted from the start of the full
                    // body.
                    length = 0;
                    headerField = httpURLConnection.getHeaderField("Content-Length");
                    if (TextUtils.isEmpty(headerField)) {
                        totalLength = 0;
                    } else {
                        totalLength = Long.valueOf(headerField).longValue();
                    }
                }
                // An unknown or zero total cannot confirm completion, so no file is returned.
                if (totalLength <= 0) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    AppMethodBeat.o(1987);
                    return null;
                }
                // The saved bytes already cover the total, so nothing needs to be read.
                if (length >= totalLength) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    AppMethodBeat.o(1987);
                    return file;
                }
                byte[] buffer = new byte[4096];
                BufferedInputStream inputStream = new BufferedInputStream(httpURLConnection.getInputStream());
                long downloaded = 0;
                int readTotal = 0;
                while (true) {
                    int read = inputStream.read(buffer, 0, 4096);
                    if (read <= 0) {
                        break;
                    }
                    randomAccessFile.write(buffer, 0, read);
                    readTotal += read;
                    // Adds the saved bytes to the newly written ones; for example, 400 saved and
                    // 600 read with a total of 1000 gives 1000.
                    downloaded = length + readTotal;
                }
                // Only an exact match returns the file; any other count, including an empty body,
                // returns null and keeps the written bytes in the file.
                if (downloaded == totalLength && downloaded > 0) {
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                    AppMethodBeat.o(1987);
                    return file;
                }
                OfflineLog.debug("[down] download success: " + url);
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
                AppMethodBeat.o(1987);
                return null;
            } catch (Exception e) {
                // Failures are logged here and rethrown to the outer handler, which disconnects;
                // this includes a malformed length header that Long.valueOf rejects.
                OfflineLog.error("[down] fail to download: " + url, e);
                AppMethodBeat.o(1987);
                throw e;
            }
        } catch (Throwable th) {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
            AppMethodBeat.o(1987);
            throw th;
        } finally {
            // Closes the file on every exit, including early returns and exceptions.
            randomAccessFile.close();
        }
    }
}
