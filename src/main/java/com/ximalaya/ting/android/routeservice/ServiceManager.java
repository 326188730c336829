/*
 * Process-wide registry that maps service interfaces to implementation classes and keeps one
 * lazily built instance per interface. register records an implementation class under the
 * interface's name. getService returns the cached instance for that name, or builds one through
 * the implementation's no-argument constructor, calls init with the shared context and caches it.
 * The single manager is created by the Holder class's static initializer on first use. init
 * receives whatever context holds when the instance is created, so context must be set before the
 * first lookup; later changes do not reach services that are already cached.
 */
package com.ximalaya.ting.android.routeservice;

import android.content.Context;

import com.ximalaya.ting.android.routeservice.base.IService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public final class ServiceManager {
    public Context context;
    /**
     * Keyed by the fully qualified interface name, for example getName() of HttpService.class.
     */
    private androidx.collection.ArrayMap<String, Class<? extends IService>> serviceClasses;
    private androidx.collection.ArrayMap<String, IService> serviceInstances;

    private ServiceManager() {
        AppMethodBeat.i(43545);
        this.serviceClasses = new androidx.collection.ArrayMap<>();
        this.serviceInstances = new androidx.collection.ArrayMap<>();
        AppMethodBeat.o(43545);
    }

    public final synchronized void register(Class<? extends IService> serviceInterface, Class<? extends IService> serviceImpl) {
        AppMethodBeat.i(43546);
        if (this.serviceClasses != null) {
            // Registering the same interface again replaces the class. An instance that is already
            // cached is still the one returned.
            this.serviceClasses.put(serviceInterface.getName(), serviceImpl);
        }
        AppMethodBeat.o(43546);
    }

    public final synchronized <T> T getService(Class<? extends T> cls) {
        IService service;
        AppMethodBeat.i(43547);
        if (this.serviceInstances != null && this.serviceClasses != null) {
            // The lookup uses cls.getName(), so callers must pass the registered interface class,
            // not the implementation class.
            service = this.serviceInstances.get(cls.getName());
            if (service == null) {
                Class<? extends IService> implClass = this.serviceClasses.get(cls.getName());
                if (implClass != null) {
                    try {
                        // The implementation needs a no-argument constructor. setAccessible lets
                        // that constructor be private.
                        Constructor<? extends IService> declaredConstructor = implClass.getDeclaredConstructor(new Class[0]);
                        declaredConstructor.setAccessible(true);
                        service = declaredConstructor.newInstance(new Object[0]);
                        service.init(this.context);
                        this.serviceInstances.put(cls.getName(), service);
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (service != null) {
                // Unchecked cast. If the registered implementation does not match T, the error
                // only shows up where the caller uses the result.
                T t = (T) service;
                AppMethodBeat.o(43547);
                return t;
            }
            AppMethodBeat.o(43547);
            return null;
        }
        AppMethodBeat.o(43547);
        return null;
    }

    public static ServiceManager getInstance() {
        return Holder.getInstance();
    }

    /**
     * Class initialization runs once and is thread-safe, which makes the manager a lazy singleton
     * without explicit locking.
     */
    public static final class Holder {

        private static final ServiceManager instance;

        static {
            AppMethodBeat.i(43548);
            instance = new ServiceManager();
            AppMethodBeat.o(43548);
        }

        public static ServiceManager getInstance() {
            return instance;
        }
    }
}
