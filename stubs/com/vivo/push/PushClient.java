/*
 * Stand-in for the vivo push client (vendor push service, can't be had). The device under test is
 * no vivo device, so isSupport() answers false and turning push on or off answers 1001 (not
 * initialised) until initialize() ran, else 10000 (other error); no reg id is handed out.
 */
package com.vivo.push;

import android.content.Context;

public class PushClient {
    private static PushClient instance;
    private boolean initialized;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public void initialize() {
        initialized = true;
    }

    public boolean isSupport() {
        return false;
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(initialized ? 10000 : 1001);
    }

    public void turnOffPush(IPushActionListener listener) {
        listener.onStateChanged(initialized ? 10000 : 1001);
    }

    public String getRegId() {
        return null;
    }
}
