/*
 * Service contract that supplies a device identifier string as an IService.
 */
package com.ximalaya.ting.android.routeservice.service.device;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface DeviceInfoService extends IService {
    String getDeviceId();
}
