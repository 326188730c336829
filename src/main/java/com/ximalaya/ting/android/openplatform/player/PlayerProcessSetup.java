/*
 * Registers the play-error retry helper with the application once the platform has one. With no
 * application yet, init does nothing.
 */
package com.ximalaya.ting.android.openplatform.player;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.opensdk.util.OnPlayErrorRetryUtilForPlayProcess;

/**
 * Set-up that runs only in the player process (OpenPlatform.initialize): the play-error retry
 * watches connectivity there, so a play that failed offline is retried when the network returns.
 */
public final class PlayerProcessSetup {

    private PlayerProcessSetup() {
    }

    public static void init() {
        if (OpenPlatform.getApplication() != null) {
            OnPlayErrorRetryUtilForPlayProcess.register(OpenPlatform.getApplication());
        }
    }
}
