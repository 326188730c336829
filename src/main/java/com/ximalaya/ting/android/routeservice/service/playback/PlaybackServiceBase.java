/*
 * Empty service contract that only extends IService.
 */
package com.ximalaya.ting.android.routeservice.service.playback;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface PlaybackServiceBase extends IService {
}
