/*
 * Buffers small report strings in a per-process file and hands them to a CacheCallback for upload.
 * Buffered content is uploaded when adding an item would pass 15 KB, when more than ten minutes
 * have passed since the last upload, or at construction when the file already exists. The callback
 * decides what counts as valid data, how stored and new strings merge, and how an upload is done.
 * The cache only chooses when to read, merge, write, upload or empty the file. The state shared
 * between calls is the file itself, the fileReady flag and the time of the last upload, and no
 * lock guards it.
 */
package com.ximalaya.ting.android.xmnetmonitor.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.util.ApmUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.IOException;

public final class NetFileCache {

    /**
     * Null when the process name is empty, in which case fileReady is false.
     */
    private File cacheFile;
    /**
     * Counting starts at construction, so the first ten-minute window runs from when the cache is
     * created.
     */
    private long lastUploadTime = System.currentTimeMillis();
    private long fileSize;
    /**
     * True only when the cache file existed or was just created; while false, saveData uploads
     * each item directly.
     */
    private boolean fileReady;
    private CacheCallback callback;

    private String cacheKey;

    /**
     * isValid checks incoming items and also what is read back from the file. mergeData receives
     * the stored string first and the new item second. An empty merge result means nothing is
     * uploaded or written for that call.
     */
    public interface CacheCallback {

        boolean isValid(String originData);

        void upload(String data);

        String mergeData(String originData, String newData);
    }

    public NetFileCache(Context context, String cacheKey, CacheCallback callback) {
        AppMethodBeat.i(4998);
        this.callback = callback;
        this.cacheKey = cacheKey;
        // The directory is the cacheKey folder under the app's private files dir, and the file
        // inside is the process name plus "file", so each process keeps its own buffer per key.
        final File dir = new File(context.getFilesDir(), cacheKey);
        if (dir.exists() || dir.mkdirs()) {
            String fileName = ApmUtil.getProcessName(context);
            if (TextUtils.isEmpty(fileName)) {
                fileReady = false;
                AppMethodBeat.o(4998);
                return;
            }
            cacheFile = new File(dir, fileName + "file");
            if (!cacheFile.exists()) {
                try {
                    fileReady = cacheFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // A file that already exists at construction is uploaded (if valid) and emptied
                // right away.
                fileReady = true;
                uploadCache();
            }
        } else {
            fileReady = false;
        }
        AppMethodBeat.o(4998);
    }

    /**
     * 保存数据
     */
    public void saveData(String data) {
        AppMethodBeat.i(4999);
        if (TextUtils.isEmpty(data)) {
            AppMethodBeat.o(4999);
            return;
        }
        if (!callback.isValid(data)) {
            Logger.log("NetFileCache", cacheKey + " [saveFile] data check fail " + data);
            AppMethodBeat.o(4999);
            return;
        }
        // Items larger than 15 KB (15360 bytes in the default charset) skip the file and go
        // straight to upload.
        if (data.getBytes().length > 1024 * 15) {
            callback.upload(data);
            AppMethodBeat.o(4999);
            return;
        }
        if (fileReady) {
            long currentLength = data.getBytes().length;
            // The size is re-read from disk on each call rather than tracked, so fileSize only
            // mirrors the latest read.
            fileSize = cacheFile.length();
            // Example: a 15000-byte file plus a 500-byte item gives 15500 > 15360. The stored
            // content is uploaded and emptied first, then the file holds only the new item, and
            // the ten-minute clock restarts.
            if (fileSize + currentLength > 1024 * 15) {
                Logger.log("NetFileCache", cacheKey + " upload reach MAX_FILE_LENGTH");
                uploadCache();
                FileUtils.write(cacheFile, data);
                lastUploadTime = System.currentTimeMillis();
            } else {
                // After more than 600000 ms the stored and new data are merged, uploaded together
                // and the file emptied. The clock restarts even when the merge result is empty and
                // nothing was sent.
                if (System.currentTimeMillis() - lastUploadTime > 1000 * 60 * 10) {
                    Logger.log("NetFileCache", cacheKey + " upload reach MAX_UPLOAD_INTERVAL");
                    String originData = FileUtils.read(cacheFile);
                    if (!TextUtils.isEmpty(originData) && callback.isValid(originData)) {
                        String mergedData = callback.mergeData(originData, data);
                        Logger.log("NetFileCache", cacheKey + " originData & newData merge , result is" + mergedData);
                        if (!TextUtils.isEmpty(mergedData)) {
                            callback.upload(mergedData);
                            FileUtils.clear(cacheFile);
                        }
                    } else {
                        // Empty or invalid stored content is discarded and replaced by the new
                        // item without being uploaded.
                        Logger.log("NetFileCache", cacheKey + " originData is invalid");
                        FileUtils.clear(cacheFile);
                        FileUtils.write(cacheFile, data);
                    }
                    lastUploadTime = System.currentTimeMillis();
                } else {
                    // Within the interval the new item is merged into the stored content and the
                    // result replaces the whole file.
                    String originData = FileUtils.read(cacheFile);
                    if (!TextUtils.isEmpty(originData) && callback.isValid(originData)) {
                        String mergedData = callback.mergeData(originData, data);
                        Logger.log("NetFileCache", cacheKey + " originData & newData merge , result is" + mergedData);
                        if (!TextUtils.isEmpty(mergedData)) {
                            FileUtils.write(cacheFile, mergedData);
                        }
                    } else {
                        Logger.log("NetFileCache", cacheKey + " originData is invalid");
                        FileUtils.clear(cacheFile);
                        FileUtils.write(cacheFile, data);
                    }
                }
            }
        } else {
            // Without a usable file, every item is uploaded at once with no batching.
            Logger.log("NetFileCache", cacheKey + " createFileSuccess fail");
            callback.upload(data);
        }
        AppMethodBeat.o(4999);
    }

    /**
     * 上传缓存数据
     */
    public void uploadCache() {
        AppMethodBeat.i(5000);
        // Stored content is emptied whether or not it passes isValid, so invalid content is
        // dropped rather than retried. An empty file triggers nothing.
        fileSize = cacheFile.length();
        if (fileSize > 0) {
            String data = FileUtils.read(cacheFile);
            if (callback.isValid(data)) {
                callback.upload(data);
            } else {
                Logger.log("NetFileCache", cacheKey + " [uploadFileCache] data check fail " + data);
            }
            FileUtils.clear(cacheFile);
        }
        AppMethodBeat.o(5000);
    }

    /**
     * Empties the cache file without uploading it.
     */
    public void clear() {
        // Does nothing when no file is available.
        if (fileReady) {
            FileUtils.clear(cacheFile);
        }
    }

    /**
     * 获取缓存文件大小
     */
    public long getFileSize() {
        AppMethodBeat.i(5001);
        // Reports the on-disk length in bytes, or 0 when the cache has no file.
        if (fileReady) {
            long length = cacheFile.length();
            AppMethodBeat.o(5001);
            return length;
        }
        AppMethodBeat.o(5001);
        return 0;
    }
}
