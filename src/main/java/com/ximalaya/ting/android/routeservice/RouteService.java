/*
 * Gives callers the service registry through the nested ServiceManager, which forwards to the
 * top-level ServiceManager's holder.
 */
package com.ximalaya.ting.android.routeservice;

/**
 * Entry that callers reach the service registry through as RouteService.ServiceManager.
 */
public final class RouteService {

    public static final class ServiceManager {
        public static com.ximalaya.ting.android.routeservice.ServiceManager getInstance() {
            // Fully qualified because the nested class is also named ServiceManager and a bare
            // name would refer to itself.
            return com.ximalaya.ting.android.routeservice.ServiceManager.Holder.getInstance();
        }
    }
}
