/*
 * Holds the environment id that UrlConfig reads on every host lookup; it starts at 1, online.
 */
package com.ximalaya.ting.android.openplatform.config;

/**
 * Constants of the open platform layer.
 */
public final class OpenConstants {
    /** 1 online, 4 test, 6 uat; set through Environment2.setEnvironment. */
    public static int environmentId = 1;

    private OpenConstants() {
    }
}
