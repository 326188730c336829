/*
 * Declares the one setup step a route service implements; it receives only an Android Context.
 */
package com.ximalaya.ting.android.routeservice.base;

import android.content.Context;

/**
 * A service that ServiceManager creates by reflection and hands the context to once, on first
 * lookup.
 */
public interface IService {
    void init(Context context);
}
