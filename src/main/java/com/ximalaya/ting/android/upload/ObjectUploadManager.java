/*
 * Runs uploads one at a time through a process-wide singleton and passes their progress,
 * completion and errors on to the registered listeners. The constructor starts a dispatcher
 * thread. It takes tasks from an unbounded queue filled by enqueue and hands each one to a
 * single-thread executor, so tasks run in enqueue order with at most one executing. submit uses
 * the same executor, so its runnables share that one thread with the uploads. The finish and error
 * callbacks reset the object's uploaded size before dispatching to listeners.
 */
package com.ximalaya.ting.android.upload;

import android.content.Context;

import com.ximalaya.ting.android.upload.config.UploadConfig;
import com.ximalaya.ting.android.upload.listener.ProgressListener;
import com.ximalaya.ting.android.upload.listener.UploadListener;
import com.ximalaya.ting.android.upload.listener.UploadPolicy;
import com.ximalaya.ting.android.upload.model.IToUploadObject;
import com.ximalaya.ting.android.upload.util.UploadUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

public class ObjectUploadManager implements UploadListener {


    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile ObjectUploadManager instance;
    /**
     * Application context stored by the first construction; getUploadConfig depends on it.
     */
    public static Context appContext;

    public UploadConfig config;
    private boolean running = true;
    private final ExecutorService executor;
    public LinkedBlockingQueue<ObjectUploadTask> taskQueue;
    private TaskThread taskThread;

    private ObjectUploadManager(Context context) {
        AppMethodBeat.i(32519);
        // Only the application context is kept, so an Activity passed in is not held by this
        // long-lived singleton.
        appContext = context.getApplicationContext();
        config = new UploadConfig.UploadConfigBuilder().build();
        executor = Executors.newSingleThreadExecutor();
        taskQueue = new LinkedBlockingQueue<>();
        taskThread = new TaskThread();
        taskThread.setName("object_upload_thread");
        taskThread.start();
        AppMethodBeat.o(32519);
    }

    /**
     * The context is used only on the first call, which must pass a non-null one. Later calls
     * return the existing instance and ignore the argument.
     */
    public static ObjectUploadManager getInstance(Context context) {
        AppMethodBeat.i(32514);
        if (instance == null) {
            synchronized (ObjectUploadManager.class) {
                if (instance == null) {
                    instance = new ObjectUploadManager(context);
                }
            }
        }
        ObjectUploadManager objectUploadManager = instance;
        AppMethodBeat.o(32514);
        return objectUploadManager;
    }

    /**
     * Stays null until a caller assigns it; the callbacks then return without dispatching.
     */
    public CopyOnWriteArrayList<UploadListener> listeners;

    private IToUploadObject currentObject;

    @Override
    public final void onUploadProgress(IToUploadObject object, int percent) {
        AppMethodBeat.i(32515);
        // A null or empty listener list drops the update. Listeners are iterated over a snapshot,
        // so adding or removing one during dispatch does not disturb the loop.
        if (listeners == null || listeners.size() == 0) {
            AppMethodBeat.o(32515);
            return;
        }
        for (UploadListener listener : listeners) {
            listener.onUploadProgress(object, percent);
        }
        AppMethodBeat.o(32515);
    }

    @Override
    public final void onUploadFinished(IToUploadObject object) {
        AppMethodBeat.i(32516);
        // Clears the current object and resets its uploaded size before the listeners run, so they
        // see the reset state.
        currentObject = null;
        if (object != null) {
            object.resetHadUploadedSize();
        }
        if (listeners == null || listeners.size() == 0) {
            AppMethodBeat.o(32516);
            return;
        }
        for (UploadListener listener : listeners) {
            listener.onUploadFinished(object);
        }
        AppMethodBeat.o(32516);
    }

    @Override
    public final void onUploadError(IToUploadObject object, int code, String message) {
        AppMethodBeat.i(32517);
        // An error also resets the uploaded size but leaves currentObject as it was.
        if (object != null) {
            object.resetHadUploadedSize();
        }
        if (listeners == null || listeners.size() == 0) {
            AppMethodBeat.o(32517);
            return;
        }
        for (UploadListener listener : listeners) {
            listener.onUploadError(object, code, message);
        }
        AppMethodBeat.o(32517);
    }

    ProgressListener progressListener = (s, current, total) -> {

    };

    UploadErrors errorHolder = new UploadErrors() {
    };

    // waits up to three times 500 ms until the upload check reports availability
    UploadPolicy pollChecker = new UploadPolicy() {
        @Override
        public final void waitUntilAvailable() {
            AppMethodBeat.i(32579);
            int retry = 3;
            while (retry > 0) {
                retry--;
                try {
                    // The check runs only after each sleep, so even immediate availability costs
                    // 500 ms. After three failed checks, about 1.5 s, the method returns with no
                    // signal. An interrupt only cuts the current sleep short.
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (UploadUtil.isAvailable()) {
                    AppMethodBeat.o(32579);
                    return;
                }
            }
            AppMethodBeat.o(32579);
        }
    };

    public static UploadConfig getUploadConfig() {
        AppMethodBeat.i(32518);
        // Must follow a getInstance call with a real context. Before that call appContext is null,
        // and this line would construct the manager with it.
        UploadConfig uploadConfig = getInstance(appContext).config;
        AppMethodBeat.o(32518);
        return uploadConfig;
    }

    final void enqueue(ObjectUploadTask task) {
        AppMethodBeat.i(32520);
        try {
            // The queue is unbounded, so put never waits for space. An interrupt before insertion
            // leaves the task out of the queue after the trace is printed.
            taskQueue.put(task);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(32520);
    }

    static void submit(Runnable runnable) {
        AppMethodBeat.i(32521);
        Logger.e("cf_test", "___submitRunnable___");
        // Before the first getInstance there is no executor, and the runnable is not run.
        if (instance != null && instance.executor != null) {
            instance.executor.execute(runnable);
        }
        AppMethodBeat.o(32521);
    }

    class TaskThread extends Thread {

        private TaskThread() {
        }

        @Override
        public void run() {
            AppMethodBeat.i(32577);
            try {
                super.run();
                // take blocks until a task arrives. An interrupt is printed, and the loop resumes
                // while running is true.
                while (running) {
                    try {
                        ObjectUploadTask task = taskQueue.take();
                        // The single-thread executor queues tasks internally, so this loop hands
                        // each task over without waiting for the previous upload to finish.
                        executor.submit(task);
                    } catch (InterruptedException interruptedException) {
                        interruptedException.printStackTrace();
                    }
                }
            } finally {
                AppMethodBeat.o(32577);
            }
        }
    }

}
