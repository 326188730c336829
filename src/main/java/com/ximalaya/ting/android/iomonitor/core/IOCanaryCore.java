/*
 * Hooks the platform CloseGuard through reflection and turns each of its reports into an
 * IOLeakIssue sent to the module logger. start saves the current reporter and enabled flag,
 * installs a dynamic proxy of CloseGuard$Reporter backed by LeakReporter, and switches CloseGuard
 * on. stop puts the saved pair back. Both methods are synchronized and guarded by started, so
 * repeated calls do nothing.
 */
package com.ximalaya.ting.android.iomonitor.core;

import android.util.Log;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.iomonitor.model.IOLeakIssue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * IO canary: while started, the platform CloseGuard reports every closeable that is collected
 * without close() (FileInputStream, RandomAccessFile, cursors...), and each report is logged as an
 * "io_leak" issue with its allocation stack. stop() puts back the reporter and enabled state found
 * at start.
 */
public class IOCanaryCore {
    private static final String TAG = "IOCanaryCore";

    private final IModuleLogger logger;
    /**
     * Captured by start and restored by stop; only meaningful while started is true.
     */
    private Object originalReporter;
    private boolean originalEnabled;
    private boolean started;

    public IOCanaryCore(IModuleLogger logger) {
        this.logger = logger;
    }

    public synchronized void start() {
        // A second start would save this class's own proxy as the original reporter, so it returns
        // early.
        if (started) {
            return;
        }
        try {
            // The classes are looked up by name because CloseGuard is not part of the public SDK.
            // Any missing class or method ends in the catch below.
            Class<?> closeGuard = Class.forName("dalvik.system.CloseGuard");
            Class<?> reporterClass = Class.forName("dalvik.system.CloseGuard$Reporter");
            Method getReporter = closeGuard.getDeclaredMethod("getReporter");
            Method setReporter = closeGuard.getDeclaredMethod("setReporter", reporterClass);
            Method isEnabled = closeGuard.getDeclaredMethod("isEnabled");
            Method setEnabled = closeGuard.getDeclaredMethod("setEnabled", boolean.class);
            // The original state is read before anything changes, so stop can restore exactly what
            // was there.
            originalReporter = getReporter.invoke(null);
            originalEnabled = (Boolean) isEnabled.invoke(null);
            // The proxy implements the hidden Reporter interface at run time. Its calls arrive in
            // LeakReporter.invoke with the method and arguments.
            Object reporter = Proxy.newProxyInstance(reporterClass.getClassLoader(),
                    new Class<?>[]{reporterClass}, new LeakReporter());
            setReporter.invoke(null, reporter);
            setEnabled.invoke(null, true);
            // Set only after every reflective step has succeeded, so a failure part way leaves the
            // canary not started and makes stop a no-op.
            started = true;
        } catch (Throwable e) {
            // The failure is logged, not thrown, so callers of start never see an exception.
            Log.w(TAG, "CloseGuard not available: " + e);
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        try {
            Class<?> closeGuard = Class.forName("dalvik.system.CloseGuard");
            Class<?> reporterClass = Class.forName("dalvik.system.CloseGuard$Reporter");
            // Puts back the reporter and enabled state that start saved.
            closeGuard.getDeclaredMethod("setReporter", reporterClass).invoke(null, originalReporter);
            closeGuard.getDeclaredMethod("setEnabled", boolean.class).invoke(null, originalEnabled);
        } catch (Throwable e) {
            Log.w(TAG, "restore CloseGuard failed: " + e);
        }
        // Cleared even when restoring fails, so a later start reads the current CloseGuard state
        // afresh.
        started = false;
    }

    void reportLeak(String message, Throwable allocationSite) {
        IOLeakIssue issue = new IOLeakIssue();
        issue.message = message;
        issue.threadName = Thread.currentThread().getName();
        issue.processName = android.app.Application.getProcessName();
        // stack stays null when no allocation site is passed.
        if (allocationSite != null) {
            issue.stack = Log.getStackTraceString(allocationSite);
        }
        // With a null logger the issue is built and then dropped.
        if (logger != null) {
            logger.log("io", "apm", "io_leak", issue);
        }
    }

    private final class LeakReporter implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Dispatches report(message, allocationSite): the second argument is optional and is
            // passed as null when absent.
            if ("report".equals(method.getName()) && args != null && args.length >= 1) {
                reportLeak((String) args[0], args.length > 1 ? (Throwable) args[1] : null);
                return null;
            }
            // Object methods are answered here because a proxy routes them to the handler too.
            // Equality is identity and the hash is the identity hash.
            if ("equals".equals(method.getName())) {
                return proxy == args[0];
            }
            if ("hashCode".equals(method.getName())) {
                return System.identityHashCode(proxy);
            }
            if ("toString".equals(method.getName())) {
                return "IOCanaryCore.LeakReporter";
            }
            // Any other call on the proxy does nothing and returns null.
            return null;
        }
    }
}
