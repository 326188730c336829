/*
 * run brackets its work with CallLocationRecorder and AppMethodBeat. If the monitor has a context,
 * monitor.collectFileSizes walks the internal directory and, when mounted, the external one into
 * one shared list, each pass adding its totals to its own ApmCountSizeItem. Two per-package
 * summary items are appended, and the list goes to monitor.uploadFileSizes in pages of at most 40,
 * every page carrying the same grand totals and session id.
 */
package com.ximalaya.ting.android.apm.files;

import android.os.Environment;
import android.os.SystemClock;

import com.ximalaya.ting.android.apm.files.model.ApmCountSizeItem;
import com.ximalaya.ting.android.apm.files.model.ApmFileSizeItem;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Background scan of the internal app directory (the parent of getFilesDir) and the external one
 * (the parent of getExternalFilesDir), followed by paged upload.
 */
class FileSizeScanTask implements Runnable {
    /**
     * Page size for uploads; lists longer than this are split.
     */
    private static final int MAX_FILES_PER_UPLOAD = 40;
    /**
     * Built once when the class loads and reused by every run to make the join point recorded as
     * its call site.
     */
    private static final JoinPoint.StaticPart staticPart;
    final FileSizeMonitor monitor;

    static {
        AppMethodBeat.i(9453);
        Factory factory = new Factory("ApmFileSizeMonitor.java", FileSizeScanTask.class);
        staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.apm.files.ApmFileSizeMonitor$1", "", "", "", "void"), 44);
        AppMethodBeat.o(9453);
    }

    FileSizeScanTask(FileSizeMonitor monitor) {
        this.monitor = monitor;
    }

    public void run() {
        AppMethodBeat.i(9452);
        JoinPoint joinPoint = Factory.makeJP(staticPart, this, this);
        try {
            // The recorder is reset in finally as well, so a scan that throws still leaves it
            // reset.
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            // Without a context nothing is scanned or uploaded; only the bracketing calls run.
            if (this.monitor.context != null) {
                List<ApmFileSizeItem> fileList = new ArrayList<ApmFileSizeItem>();
                ApmCountSizeItem intenalItem = new ApmCountSizeItem();
                // The parent of getFilesDir is logged only when it exists, but it is passed to
                // collectFileSizes either way.
                File file = this.monitor.context.getFilesDir().getParentFile();
                if (file != null) {
                    FileSizeMonitor.logDebug(file.getAbsolutePath());
                }
                // The last argument is false for the internal pass and true for the external one,
                // the same flag toStoragePath takes for the summary items.
                this.monitor.collectFileSizes(file, fileList, intenalItem, false);

                ApmCountSizeItem externalSize = new ApmCountSizeItem();
                String sdcardState = Environment.getExternalStorageState();
                // External storage is scanned only when it is mounted. Otherwise the external
                // totals stay zero.
                if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                    // getExternalFilesDir can return null even when storage is mounted, and the
                    // external pass is then skipped.
                    File externalStorageDir = this.monitor.context.getExternalFilesDir(null);
                    if (externalStorageDir != null) {
                        File parentFile = externalStorageDir.getParentFile();
                        if (parentFile != null) {
                            FileSizeMonitor.logDebug(parentFile.getAbsolutePath());
                        }
                        this.monitor.collectFileSizes(parentFile, fileList, externalSize, true);
                    }
                }

                FileSizeMonitor.logDebug("internalTotalSize " + intenalItem + " externalTotalSize " + externalSize);
                // The grand totals are summed once and sent unchanged with every page, so no page
                // carries its own subtotal.
                long totalSize = intenalItem.totalSize + externalSize.totalSize;
                long skippedSize = intenalItem.skippedSize + externalSize.skippedSize;
                // The two package summary entries are always appended last, so the list holds at
                // least 2 items and the size check below always passes.
                ApmFileSizeItem internalPkgSizeItem = new ApmFileSizeItem(this.monitor.toStoragePath(this.monitor.context.getPackageName(), false), false);
                internalPkgSizeItem.fileSize = intenalItem.totalSize;
                internalPkgSizeItem.fileCount = intenalItem.fileCount;
                fileList.add(internalPkgSizeItem);
                ApmFileSizeItem externalPkgSizeItem = new ApmFileSizeItem(this.monitor.toStoragePath(this.monitor.context.getPackageName(), true), false);
                externalPkgSizeItem.fileSize = externalSize.totalSize;
                externalPkgSizeItem.fileCount = externalSize.fileCount;
                fileList.add(externalPkgSizeItem);
                int size = fileList.size();
                // All pages of one scan share this id.
                long fileSessionId = SystemClock.uptimeMillis();
                if (size > 0) {
                    if (size > MAX_FILES_PER_UPLOAD) {
                        // This is ceiling division. For example, 95 items gives (95 + 39) / 40 = 3
                        // pages of 40, 40 and 15. Every page starts at page number 0, so its order
                        // number is 1 unless it gets split.
                        for (int i = 0; i < (size + MAX_FILES_PER_UPLOAD - 1) / MAX_FILES_PER_UPLOAD; i++) {
                            // Each page is a subList view backed by fileList rather than a copy;
                            // for 45 items the views cover 0–40 and 40–45.
                            this.monitor.uploadFileSizes(fileList.subList(i * MAX_FILES_PER_UPLOAD, Math.min(size, MAX_FILES_PER_UPLOAD * (i + 1))), totalSize, skippedSize, fileSessionId, 0);
                        }
                    } else {
                        // Forty items or fewer go in one call; for example, 30 scanned files plus
                        // the two summaries make 32 and a single upload.
                        this.monitor.uploadFileSizes(fileList, totalSize, skippedSize, fileSessionId, 0);
                    }
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(9452);
        }
    }
}
