/*
 * Walks a directory tree to total file sizes and pick out large files and directories, and sends
 * such a list to the module logger in pieces below a size cap. collectFileSizes recurses depth
 * first. It adds each child's totals into an ApmCountSizeItem owned by its caller and appends
 * entries over 1 MiB to a shared list, with paths shortened by toStoragePath. Files under
 * SkipPathRegistry paths are also counted as skipped. uploadFileSizes wraps a list with the totals
 * and halves it recursively until each JSON payload is short enough.
 */
package com.ximalaya.ting.android.apm.files;

import android.content.Context;
import android.util.Log;

import com.ximalaya.ting.android.apm.files.model.ApmCountSizeItem;
import com.ximalaya.ting.android.apm.files.model.ApmFileSizeItem;
import com.ximalaya.ting.android.apm.files.model.ApmFileSizeUploadItem;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class FileSizeMonitor {
    private IModuleLogger logger;
    private String packageName;
    Context context;

    FileSizeMonitor(Context context, IModuleLogger logger) {
        AppMethodBeat.i(9442);
        this.logger = logger;
        this.context = context;
        this.packageName = this.context.getPackageName();
        AppMethodBeat.o(9442);
    }

    /**
     * Measures the character length of the item's JSON. Above 12 * 1024 characters, a list with
     * more than one entry is split in two; otherwise the item is logged as built, with orderNum
     * set to pageNumber + 1.
     */
    final void uploadFileSizes(List<ApmFileSizeItem> fileList, long totalSize, long skippedSize, long fileSessionId, long pageNumber) {
        AppMethodBeat.i(9443);
        ApmFileSizeUploadItem apmFileSizeUploadItem = new ApmFileSizeUploadItem();
        apmFileSizeUploadItem.setStartTime(System.currentTimeMillis());
        apmFileSizeUploadItem.setFileList(fileList);
        apmFileSizeUploadItem.setTotalSize(totalSize);
        apmFileSizeUploadItem.setFileSessionId(fileSessionId);
        apmFileSizeUploadItem.setSkippedSize(skippedSize);
        apmFileSizeUploadItem.setOrderNum(pageNumber + 1);
        long uploadItemSize = apmFileSizeUploadItem.toJsonString().length();
        int fileListSize = fileList.size();
        if (uploadItemSize > 12 * 1024) {
            if (fileListSize > 1) {
                int half = fileListSize / 2;
                if (half < fileListSize) {
                    // Each half goes back through the size check, so halving repeats until every
                    // piece fits: 100 entries serialized to 30,000 characters become two 50-entry
                    // calls, and each of those is halved again only if it is still too long.
                    uploadFileSizes(fileList.subList(0, half), totalSize, skippedSize, fileSessionId, pageNumber + 1);
                    uploadFileSizes(fileList.subList(half, fileListSize), totalSize, skippedSize, fileSessionId, pageNumber + 1);
                    AppMethodBeat.o(9443);
                    return;
                }
            } else {
                // A single oversized entry cannot be split, so after this log it is still sent
                // whole.
                Log.e("ApmFileSizeMonitor", "1 item size is big than length, should never happened");
            }
        }
        if (logger != null) {
            logger.log(ApmFileSizeModule.FILES_MODULE_NAME, ApmFileSizeModule.APM_MODULE_NAME, ApmFileSizeModule.FILES_MODULE_NAME, apmFileSizeUploadItem);
        }
        AppMethodBeat.o(9443);
    }

    /**
     * Adds this file's or tree's size, file count and skipped size into dirOrFileItem; a null or
     * missing path adds nothing.
     */
    final void collectFileSizes(File dirOrFile, List<ApmFileSizeItem> fileList, ApmCountSizeItem dirOrFileItem, boolean isExternal) {
        AppMethodBeat.i(9444);
        if (dirOrFile == null || !dirOrFile.exists()) {
            AppMethodBeat.o(9444);
            return;
        }
        if (dirOrFile.isFile()) {
            long fileSize = dirOrFile.length();
            // A length above 10 GiB is counted as 1 byte, so it adds almost nothing to the totals
            // and never gets its own entry.
            if (fileSize > 10L * 1024 * 1024 * 1024) {
                fileSize = 1L;
            }
            dirOrFileItem.totalSize += fileSize;
            dirOrFileItem.fileCount += 1;
            dirOrFileItem.hasFile = true;
            // files under a registered skip path are counted as skipped
            SkipPathRegistry registry = SkipPathRegistry.InstanceHolder.instance;
            // The list is created empty on first use, and an empty list marks no file as skipped.
            if (registry.skippedPaths == null) {
                registry.skippedPaths = new ArrayList<>();
            }
            List<String> skippedPaths = registry.skippedPaths;
            boolean skippedFile = false;
            if (skippedPaths != null) {
                for (String skippedPath : skippedPaths) {
                    // This is a plain substring test on the absolute path: a registered "cache"
                    // matches both ".../cache/a" and ".../mycache/b".
                    if (skippedPath != null && dirOrFile.getAbsolutePath().contains(skippedPath)) {
                        skippedFile = true;
                        break;
                    }
                }
            }
            if (skippedFile) {
                logDebug("skipped file " + dirOrFile.getAbsolutePath() + " size " + fileSize);
                // Skipped files stay in totalSize and fileCount; skippedSize records how much of
                // that total they make up.
                dirOrFileItem.skippedSize += fileSize;
            }
            // Only files over 1 MiB get an entry of their own, created with true, while directory
            // entries below use false.
            if (fileSize > 1024 * 1024) {
                ApmFileSizeItem apmFileSizeItem = new ApmFileSizeItem(toStoragePath(dirOrFile.getAbsolutePath(), isExternal), true);
                apmFileSizeItem.fileSize = fileSize;
                apmFileSizeItem.lastModifyTime = dirOrFile.lastModified();
                fileList.add(apmFileSizeItem);
            }
            AppMethodBeat.o(9444);
            return;
        }
        if (!dirOrFile.exists() || !dirOrFile.isDirectory()) {
            AppMethodBeat.o(9444);
            return;
        }
        File[] subFileList = dirOrFile.listFiles();
        // A directory for which listFiles returns null, or an empty one, leaves dirOrFileItem
        // unchanged.
        if (subFileList != null && subFileList.length > 0) {
            boolean hasFile = false;
            long totalSize = 0L, fileCount = 0L, skippedSize = 0L;

            for (File file : subFileList) {
                if (file.isFile()) {
                    hasFile = true;
                }
                ApmCountSizeItem item = new ApmCountSizeItem();
                // A fresh counter per child keeps that child's subtotal apart for the 1 MiB
                // directory test before it joins this level's sums.
                collectFileSizes(file, fileList, item, isExternal);

                totalSize += item.totalSize;
                fileCount += item.fileCount;
                skippedSize += item.skippedSize;

                // Directory entries are added after their contents, so a large file is listed both
                // alone and inside its parent's size.
                if (!file.isDirectory() || item.totalSize <= 1024 * 1024) {
                    continue;
                }
                ApmFileSizeItem apmFileSizeItem = new ApmFileSizeItem(toStoragePath(file.getAbsolutePath(), isExternal), false);
                apmFileSizeItem.fileSize = item.totalSize;
                apmFileSizeItem.fileCount = item.fileCount;
                apmFileSizeItem.lastModifyTime = file.lastModified();
                fileList.add(apmFileSizeItem);
            }
            dirOrFileItem.totalSize += totalSize;
            dirOrFileItem.fileCount += fileCount;
            // Assigned, not combined: a directory whose direct children are all subdirectories
            // gets false even if they hold files.
            dirOrFileItem.hasFile = hasFile;
            dirOrFileItem.skippedSize += skippedSize;
        }
        AppMethodBeat.o(9444);
    }

    static void logDebug(String msg) {
        AppMethodBeat.i(9445);
        if (ApmFileSizeModule.DEBUG) {
            Log.d("ApmFileSizeMonitor", msg);
        }
        AppMethodBeat.o(9445);
    }

    final String toStoragePath(String numAbsPath, boolean isExternal) {
        AppMethodBeat.i(9446);
        if (packageName == null) {
            AppMethodBeat.o(9446);
            return numAbsPath;
        }
        // Everything before the first occurrence of the package name is replaced by a fixed root:
        // with package com.example.app, the external path
        // /storage/emulated/0/Android/data/com.example.app/cache/a becomes
        // /sdcard/Android/data/com.example.app/cache/a. A path without the name is returned
        // unchanged.
        int index = numAbsPath.indexOf(packageName);
        if (index != -1) {
            if (isExternal) {
                String result = "/sdcard/Android/data/" + numAbsPath.substring(index);
                AppMethodBeat.o(9446);
                return result;
            } else {
                String result = "/data/data/" + numAbsPath.substring(index);
                AppMethodBeat.o(9446);
                return result;
            }
        }
        AppMethodBeat.o(9446);
        return numAbsPath;
    }
}
