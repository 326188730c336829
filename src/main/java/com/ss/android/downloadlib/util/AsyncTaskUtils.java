/*
 * Starts AsyncTasks through one static executor, a ThreadPoolTaskExecutor. Tasks therefore run on
 * AsyncTask's shared thread pool in parallel rather than on the default serial queue. Any
 * throwable thrown while starting a task is caught and dropped, so callers get no sign that a task
 * did not start.
 */
package com.ss.android.downloadlib.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class AsyncTaskUtils {
    static final TaskExecutor executor;

    static {
        AppMethodBeat.i(25743);
        // The byte argument only selects the package-private constructor; its value is not read.
        executor = new ThreadPoolTaskExecutor((byte) 0);
        AppMethodBeat.o(25743);
    }

    public static <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params) {
        AppMethodBeat.i(25742);
        executor.execute(asyncTask, params);
        AppMethodBeat.o(25742);
    }

    /**
     * executeOnExecutor and THREAD_POOL_EXECUTOR exist only from API 11, which this annotation
     * marks.
     */
    @TargetApi(11)
    static final class ThreadPoolTaskExecutor extends TaskExecutor {
        private ThreadPoolTaskExecutor() {
            super((byte) 0);
        }

        ThreadPoolTaskExecutor(byte b) {
            this();
        }

        @Override
        public final <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params) {
            AppMethodBeat.i(20731);
            try {
                asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } catch (Throwable unused) {
                AppMethodBeat.o(20731);
                return;
            }
            AppMethodBeat.o(20731);
        }
    }

    /**
     * Base behaviour uses asyncTask.execute, which goes through AsyncTask's default executor; the
     * static field here always holds the subclass.
     */
    static class TaskExecutor {
        private TaskExecutor() {
        }

        TaskExecutor(byte b) {
            this();
        }

        public <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... params) {
            AppMethodBeat.i(24353);
            try {
                asyncTask.execute(params);
            } catch (Throwable unused) {
                AppMethodBeat.o(24353);
                return;
            }
            AppMethodBeat.o(24353);
        }
    }
}
