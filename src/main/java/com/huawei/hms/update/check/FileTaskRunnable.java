/*
 * Holds a ready file result, an APK file with its version code and minimum and maximum versions,
 * so that running this Runnable later hands them to the dispatcher's callback through onFileReady.
 */
package com.huawei.hms.update.check;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

/**
 * Hands a file result over to the dispatcher's callback.
 */
class FileTaskRunnable implements Runnable {
    final File apkFile;

    final MainThreadCallback dispatcher;

    final int maxVersion;

    final int minVersion;

    final int versionCode;

    /**
     * Callers must pass the three ints in this order: version code, then minimum, then maximum.
     */
    FileTaskRunnable(MainThreadCallback dispatcher, int versionCode, int minVersion, int maxVersion, File apkFile) {
        this.dispatcher = dispatcher;
        this.versionCode = versionCode;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
        this.apkFile = apkFile;
    }

    @Override
    public void run() {
        AppMethodBeat.i(28686);
        // Arguments go out in the same order the constructor took them.
        this.dispatcher.callback.onFileReady(this.versionCode, this.minVersion, this.maxVersion, this.apkFile);
        AppMethodBeat.o(28686);
    }
}
