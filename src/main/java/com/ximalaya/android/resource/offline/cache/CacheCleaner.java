/*
 * Deletes the web static directory on disk, resolving its path from the application context; it is
 * given a ResourceDatabaseHelper when created and is started on its own thread during a schema
 * upgrade. The body is bracketed by AppMethodBeat enter and exit calls and records its call site
 * with CallLocationRecorder before doing the work.
 */
package com.ximalaya.android.resource.offline.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

final class CacheCleaner implements Runnable {
    private static final JoinPoint.StaticPart RUN_STATIC_PART;
    final /* synthetic */ ResourceDatabaseHelper owner;

    static {
        AppMethodBeat.i(1981);
        Factory factory = new Factory("<Unknown>", CacheCleaner.class);
        // Built once when the class loads and reused on every run to make the join point passed to
        // CallLocationRecorder.
        RUN_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("11", "run", "com.ximalaya.android.resource.offline.a.a.b$1", "", "", "", "void"), 0);
        AppMethodBeat.o(1981);
    }

    CacheCleaner(ResourceDatabaseHelper resourceDatabaseHelper) {
        this.owner = resourceDatabaseHelper;
    }

    @Override
    public final void run() {
        AppMethodBeat.i(1980);
        JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            Context applicationContext = ResourceEnv.getApplication().getApplicationContext();
            String webStaticDir = StorageUtils.getWebStaticDir(applicationContext);
            // An empty path, or a path that is missing or is not a directory, leaves nothing to
            // delete, so the run ends without error.
            if (!TextUtils.isEmpty(webStaticDir)) {
                File file = new File(webStaticDir);
                if (file.exists() && file.isDirectory()) {
                    StorageUtils.deleteFile(file);
                }
            }
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(1980);
        }
    }
}
