/*
 * Service contract that answers whether a user is currently logged in.
 */
package com.ximalaya.ting.android.routeservice.service.login;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface LoginStatusService extends IService {

    boolean isLogin();

}
