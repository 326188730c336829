/*
 * Service contract that exposes a single name string.
 */
package com.ximalaya.ting.android.routeservice.service.info;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface InfoService extends IService {
    String getName();
}
