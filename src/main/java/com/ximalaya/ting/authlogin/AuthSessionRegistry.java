/*
 * Process-wide map from request keys to pending callbacks. AuthStateCallback fills it, the bridge
 * activity reads it, and AuthResultForwarder empties it.
 */
package com.ximalaya.ting.authlogin;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

class AuthSessionRegistry {
    private static volatile AuthSessionRegistry instance = null;
    final Map<Long, AuthResultCallback> pendingCallbacks;

    private AuthSessionRegistry() {
        AppMethodBeat.i(2079);
        this.pendingCallbacks = new HashMap<>();
        AppMethodBeat.o(2079);
    }

    static AuthSessionRegistry getInstance() {
        AppMethodBeat.i(2080);
        // Double-checked locking on the volatile field creates the single instance once, even on a
        // first call from several threads.
        if (instance == null) {
            synchronized(AuthSessionRegistry.class) {
                if (instance == null) {
                    instance = new AuthSessionRegistry();
                }
            }
        }

        AppMethodBeat.o(2080);
        return instance;
    }

    final void removePending(long key) {
        AppMethodBeat.i(2081);
        this.pendingCallbacks.remove(key);
        AppMethodBeat.o(2081);
    }
}
