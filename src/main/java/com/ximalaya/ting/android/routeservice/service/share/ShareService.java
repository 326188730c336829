/*
 * Service contract that exposes token, id and URL strings and registers callbacks that receive a
 * type string.
 */
package com.ximalaya.ting.android.routeservice.service.share;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface ShareService extends IService {

    String getToken();

    interface Callback {
        void onResult(String type);
    }

    String getId();

    void addListener(Callback callback);

    String getUrl();
}
