/*
 * Holds auth page configurations in one lazily created shared instance; resolve hands back
 * preferred when it is set and fallback otherwise.
 */
package com.chuanglan.shanyan_sdk.layout;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class ConfigManager {

    public AuthPageConfig primary = null;
    private AuthPageConfig fallback;
    private AuthPageConfig preferred = null;
    private static volatile ConfigManager instance = null;


    public static ConfigManager getInstance() {
        AppMethodBeat.i(37768);
        if (instance == null) {
            try {
                synchronized (ConfigManager.class) {
                    // The second check under the class lock keeps threads that raced past the
                    // first check from each building an instance.
                    if (instance == null) {
                        instance = new ConfigManager();
                    }
                }
            } catch (Throwable e) {
                AppMethodBeat.o(37768);
                throw e;
            }
        }
        ConfigManager configManager = instance;
        AppMethodBeat.o(37768);
        return configManager;
    }

    public final AuthPageConfig resolve() {
        // A null preferred falls through to fallback, which may itself be null.
        if (this.preferred != null) {
            return this.preferred;
        }
        return fallback;
    }
}
