/*
 * Holds the process-wide bridge setup in one eagerly created instance reached through
 * InstanceHolder. init stores the application, the JsApi class and the reporter. initService
 * builds that class once through its Application constructor, and the bridge calls it before each
 * provider lookup, as the chrome client does on each prompt.
 */
package com.ximalaya.ting.android.hybridview;

import android.app.Application;
import android.content.Context;

import com.ximalaya.ting.android.hybridview.jsapi.JsApi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class HybridEnvironment2 {

    public Context context;
    public JsSdkReporter bridgeHost;
    /**
     * Defaults to UrlHostExtractor until bindTagParseEngine replaces it.
     */
    public PathResolver engine = new UrlHostExtractor();
    public Class<? extends JsApi> serviceClass;
    /**
     * Volatile so that a true written on one thread is seen by the other threads that check it.
     */
    private volatile boolean initialized = false;
    private boolean initializing = false;

    private HybridEnvironment2() {
    }

    /**
     * Keeps what initService and the permission check need: the application the JsApi class is
     * built with, that class, and the host's reporter.
     */
    public final void init(Application application, Class<? extends JsApi> serviceClass, JsSdkReporter bridgeHost) {
        this.context = application;
        this.serviceClass = serviceClass;
        this.bridgeHost = bridgeHost;
    }

    /**
     * Sets the resolver that maps a page URL to the key its granted API list is kept under.
     */
    public final void bindTagParseEngine(PathResolver engine) {
        this.engine = engine;
    }

    public final void initService() {
        if (initialized) return;
        // Before init there is no class, so this returns without setting initialized, and a call
        // made after init still builds it.
        if (serviceClass == null) return;
        try {
            Constructor<? extends JsApi> constructor
                    = serviceClass.getConstructor(Application.class);
            // The new object is not kept. Any of the caught exceptions leaves initialized false,
            // so the next call tries again.
            constructor.newInstance(context);
            initialized = true;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static final class InstanceHolder {
        private static HybridEnvironment2 instance = new HybridEnvironment2();

        public static HybridEnvironment2 getInstance() {
            return instance;
        }
    }
}
