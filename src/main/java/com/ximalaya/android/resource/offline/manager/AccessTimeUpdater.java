/*
 * A Runnable built with a cleaner and one file record; when run, it stamps the current time on the
 * record and hands it to the cleaner's ResourceStore. AppMethodBeat begin and end markers frame
 * the work, and the call site is recorded first, so the monitor sees each run.
 */
package com.ximalaya.android.resource.offline.manager;

import com.ximalaya.android.resource.offline.cache.ResourceStore;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Updates lastAccessTime for one file and persists it, wrapped in the CPU monitor's call
 * recording.
 */
public final class AccessTimeUpdater implements Runnable {

    // join point of run() handed to the CPU monitor
    private static final JoinPoint.StaticPart joinPointStaticPart;

    /**
     * The store is read from this cleaner when the task runs, not when it is built.
     */
    final ResourceCleaner cleaner;
    final ResourceFileInfo fileInfo;

    static {
        // Begin and end markers with the same id frame the static initializer.
        AppMethodBeat.i(1965);
        Factory factory = new Factory("<Unknown>", AccessTimeUpdater.class);
        // The signature strings are kept exactly as written; the monitor receives them as they
        // are.
        joinPointStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "run", "com.ximalaya.android.resource.offline.f.a$1", "", "", "", "void"), 0);
        AppMethodBeat.o(1965);
    }

    public AccessTimeUpdater(ResourceCleaner paramResourceCleaner, ResourceFileInfo paramResourceFileInfo) {
        this.cleaner = paramResourceCleaner;
        this.fileInfo = paramResourceFileInfo;
    }

    @Override
    public final void run() {
        // Id 1964 opens here, and the finally block closes it even when saving throws.
        AppMethodBeat.i(1964);
        // A new join point for each run, built from the shared static part.
        JoinPoint joinPoint = Factory.makeJP(joinPointStaticPart, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            ResourceCleaner cleaner = this.cleaner;
            ResourceFileInfo fileInfo = this.fileInfo;
            ResourceStore store = cleaner.store;
            // A null fileInfo still reaches saveResource; only the timestamp update is skipped.
            if (fileInfo != null)
                fileInfo.lastAccessTime = System.currentTimeMillis();
            // Saving happens on whatever thread runs this task.
            store.saveResource(fileInfo);
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(1964);
        }
    }
}
