/*
 * Process-wide singleton holding a map from long keys to weak references to CacheSettings, so
 * cached settings can be collected once nothing else holds them. Callers read and write the public
 * entries map directly. trimCache removes dead references, but only once the map holds more than
 * 50 entries.
 */
package com.ximalaya.ting.android.openplatform.view.cache;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ReferenceCache {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile ReferenceCache instance;
    public Map<Long, WeakReference<CacheSettings>> entries;

    private ReferenceCache() {
        AppMethodBeat.i(40899);
        this.entries = new HashMap<>();
        AppMethodBeat.o(40899);
    }

    public static ReferenceCache getInstance() {
        AppMethodBeat.i(40900);
        if (instance == null) {
            synchronized (ReferenceCache.class) {
                try {
                    // Checked again under the class lock so two threads that both passed the first
                    // test build only one instance.
                    if (instance == null) {
                        instance = new ReferenceCache();
                    }
                } catch (Throwable th) {
                    AppMethodBeat.o(40900);
                    throw th;
                }
            }
        }
        ReferenceCache referenceCache = instance;
        AppMethodBeat.o(40900);
        return referenceCache;
    }

    /**
     * Once more than 50 entries are held, drops those whose referent has been collected.
     */
    public final void trimCache() {
        AppMethodBeat.i(40901);
        if (this.entries.size() > 50) {
            Iterator<WeakReference<CacheSettings>> it = this.entries.values().iterator();
            while (it.hasNext()) {
                WeakReference<CacheSettings> next = it.next();
                if (next == null || next.get() == null) {
                    it.remove();
                }
            }
        }
        AppMethodBeat.o(40901);
    }
}
