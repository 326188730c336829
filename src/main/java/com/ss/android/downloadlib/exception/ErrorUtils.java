/*
 * Turns error reports into crashes when AdSettings.debugMode is set. Otherwise it handles them
 * quietly, either by printing the stack trace or by passing a download error to the result
 * tracker. Each method checks the flag first, so in debug mode nothing is printed or reported.
 */
package com.ss.android.downloadlib.exception;

import com.ss.android.downloadlib.addownload.AdSettings;
import com.ss.android.downloadlib.event.ResultReporter;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ErrorUtils {
    public static void throwIfDebug() {
        AppMethodBeat.i(24329);
        if (AdSettings.debugMode) {
            RuntimeException e = new RuntimeException();
            AppMethodBeat.o(24329);
            throw e;
        }
        AppMethodBeat.o(24329);
    }

    public static void handleThrowable(Throwable e) {
        AppMethodBeat.i(24330);
        if (AdSettings.debugMode) {
            // The original throwable becomes the cause, so its stack trace is kept inside the
            // thrown exception.
            RuntimeException e2 = new RuntimeException(e);
            AppMethodBeat.o(24330);
            throw e2;
        }
        e.printStackTrace();
        AppMethodBeat.o(24330);
    }

    public static void reportError(long id, BaseException baseException) {
        AppMethodBeat.i(24331);
        if (AdSettings.debugMode) {
            // The thrown exception carries only the error message: neither the id nor the
            // BaseException itself is attached.
            RuntimeException runtimeException = new RuntimeException(baseException.getErrorMessage());
            AppMethodBeat.o(24331);
            throw runtimeException;
        }
        ResultReporter.Tracker.getInstance().reportDownloadError(id, baseException);
        AppMethodBeat.o(24331);
    }
}
