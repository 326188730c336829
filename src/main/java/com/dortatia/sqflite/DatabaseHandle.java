/*
 * Carries one database's path, numeric id, read-only flag, log level, SQLiteDatabase and opened
 * flag, and builds log prefixes from that id.
 */
package com.dortatia.sqflite;

import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class DatabaseHandle {
    SQLiteDatabase database;
    final String path;
    final int id;
    final boolean readOnly;
    final int logLevel;

    boolean opened;

    DatabaseHandle(String path, int id, boolean readOnly, int logLevel) {
        this.path = path;
        this.readOnly = readOnly;
        this.id = id;
        this.logLevel = logLevel;
    }

    // "[<id>,<thread name>(<thread id>)] "
    final String getLogPrefix() {
        AppMethodBeat.i(8085);
        // The thread is read on each call, so the prefix names whichever thread is logging.
        Thread currentThread = Thread.currentThread();
        String inner = this.id + "," + currentThread.getName() + "(" + currentThread.getId() + ")";
        // For id 3 on thread main with thread id 1, this yields "[3,main(1)] ", with the trailing
        // space.
        String prefix = "[" + inner + "] ";
        AppMethodBeat.o(8085);
        return prefix;
    }
}
