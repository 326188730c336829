/*
 * Fetches one resource file described by a ResourceFileInfo and uses its MD5 to decide whether the
 * copy already at its full path can be kept. The same MD5 checks the fetched file, which is then
 * moved into that path. Priority 0 is passed to DownloadTask, and isZipped reports the content as
 * zipped.
 */
package com.ximalaya.android.resource.offline.download;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.core.DownloadListener;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.android.resource.offline.utils.Md5Utils;
import com.ximalaya.android.resource.offline.utils.OfflineLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

public final class ResourceDownloadTask extends DownloadTask<ResourceFileInfo> {
    public ResourceDownloadTask(ResourceFileInfo resourceFileInfo, DownloadListener downloadListener) {
        super(resourceFileInfo, downloadListener, 0);
    }

    @Override
    protected final boolean shouldDownload() {
        AppMethodBeat.i(2053);
        File file = new File(((ResourceFileInfo) this.item).getFullPath());
        boolean z;
        // An existing file is kept only when its MD5 matches the expected one; a mismatch or a
        // null hash deletes it and asks for a fresh download.
        if (file.exists()) {
            String fileMd5 = Md5Utils.fileMd5(file);
            if (fileMd5 == null || !fileMd5.equals(((ResourceFileInfo) this.item).md5)) {
                file.delete();
                z = true;
            } else {
                z = false;
            }
        } else {
            z = true;
        }
        AppMethodBeat.o(2053);
        return z;
    }

    @Override
    protected final boolean verify(File file) {
        AppMethodBeat.i(2054);
        if (file == null || this.item == null) {
            IllegalArgumentException illegalArgumentException = new IllegalArgumentException();
            AppMethodBeat.o(2054);
            throw illegalArgumentException;
        }
        boolean matched;
        // A missing or empty file, or an empty expected MD5, counts as a plain mismatch rather
        // than an error.
        if (!file.exists() || file.length() <= 0 || TextUtils.isEmpty(((ResourceFileInfo) this.item).md5)) {
            matched = false;
        } else {
            String fileMd5 = Md5Utils.fileMd5(file);
            // A null hash means the file could not be hashed, which is raised as a checked
            // Exception through sneakyThrow instead of returning false.
            if (fileMd5 == null) {
                Exception exception = new Exception("fail to verify file:" + file.getAbsolutePath());
                AppMethodBeat.o(2054);
                throw sneakyThrow(exception);
            }
            matched = ((ResourceFileInfo) this.item).md5.equals(fileMd5);
            if (!matched) {
                OfflineLog.error("[down] fail to match " + ((ResourceFileInfo) this.item).url + " md5, " + fileMd5 + " / " + ((ResourceFileInfo) this.item).md5);
            }
        }
        AppMethodBeat.o(2054);
        return matched;
    }

    @Override
    protected final boolean assemble(File file) {
        AppMethodBeat.i(2055);
        File file2 = new File(((ResourceFileInfo) this.item).getFullPath());
        // Clears any older copy at the target and creates missing parent folders so the rename has
        // a free path; the rename's own success flag is the result.
        if (file2.exists()) {
            StorageUtils.deleteFile(file2);
        }
        File parentFile = file2.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        boolean renameTo = file.renameTo(file2);
        AppMethodBeat.o(2055);
        return renameTo;
    }

    @Override
    protected final boolean isZipped() {
        return true;
    }

    @Override
    protected final String getUrl() {
        return ((ResourceFileInfo) this.item).url;
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure removes the cast to T, so the checked exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
