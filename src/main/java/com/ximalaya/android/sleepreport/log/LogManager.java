/*
 * Lazily created singleton that ignores messages until SleepReportContext is initialized, then
 * hands each message to a FileLogWriter it creates on first use.
 */
package com.ximalaya.android.sleepreport.log;

import com.ximalaya.android.sleepreport.utils.SleepReportContext;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class LogManager implements LogWriter {

    private static LogManager instance;

    private LogManager() {
    }

    public static LogManager getInstance() {
        AppMethodBeat.i(15578);
        if (instance == null) {
            synchronized (LogManager.class) {
                if (instance == null) {
                    instance = new LogManager();
                }
            }
        }
        LogManager manager = instance;
        AppMethodBeat.o(15578);
        return manager;
    }

    private LogWriter writer;

    /**
     * Synchronized, so the writer is built once and its lazy setup runs under one lock. Messages
     * sent before initialization are lost, not buffered.
     */
    @Override
    public synchronized void write(String message) {
        AppMethodBeat.i(15579);
        if (!SleepReportContext.initialized) {
            AppMethodBeat.o(15579);
            return;
        }
        if (writer == null) {
            writer = new FileLogWriter();
        }
        writer.write(message);
        AppMethodBeat.o(15579);
    }
}
