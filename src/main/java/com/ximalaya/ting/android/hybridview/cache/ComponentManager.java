/*
 * Single shared entry point to component storage, built once through SingletonHolder from the
 * application in HybridEnv. getComponent reads only the in-memory ComponentCache, while
 * loadComponent reads the database store and copies the result into that cache. A component
 * therefore becomes visible to getComponent only after it has been loaded. Saves go to the
 * database store alone, and removals clear the memory entry first and then the database row.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.assembler.ComponentExecutor;
import com.ximalaya.ting.android.hybridview.cache.store.DbComponentStore;
import com.ximalaya.ting.android.hybridview.cache.store.MemoryComponentRepository;
import com.ximalaya.ting.android.hybridview.cache.store.PresetComponentRepository;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.HashMap;

/**
 * A Component manager which saves, reads and removes Components through
 * these caches:
 *
 * <ul>
 * <li>Debug {@link ComponentRepository}</li>
 * <li>Memory {@link ComponentCache}</li>
 * <li>Database {@link ComponentRepository}</li>
 * <li>Asset {@link ComponentRepository}</li>
 * </ul>
 */
public final class ComponentManager {

    public Context context;
    public String externalDir;
    public String internalDir;

    public ComponentRepository dbCache;
    public ComponentRepository debugCache;
    public ComponentRepository remoteCache;
    public ComponentRepository assetCache;
    public ComponentCache memoryCache;

    public volatile boolean initialized;

    /** Set once the preset components have been handed to an ActivateTask. */
    public volatile boolean activated;
    /** The store whose components are installed at activation (the presets). */
    public ComponentRepository store;
    /** Runs the install tasks. */
    public ComponentExecutor downloader;
    /** The store the installed components' configs are kept in. */
    public ComponentRepository config;

    /**
     * HybridEnv.getApplication() must return a context by the time SingletonHolder is first
     * touched. The store and config fields alias the preset and database repositories rather than
     * creating new ones.
     */
    private ComponentManager() {
        AppMethodBeat.i(32325);
        context = HybridEnv.getApplication();
        // The external and internal component paths both end in a folder named comps; this only
        // computes the paths, and no comps folder is created here.
        externalDir = new File(context.getExternalFilesDir(null), "comps")
                .getAbsolutePath();
        internalDir = context.getFileStreamPath("comps").getAbsolutePath();
        dbCache = new DbComponentStore(context);
        debugCache = new MemoryComponentRepository();
        assetCache = new PresetComponentRepository(context);
        memoryCache = new ComponentCache();
        store = assetCache;
        config = dbCache;
        downloader = ComponentExecutor.getInstance();
        AppMethodBeat.o(32325);
    }

    /**
     * Returns null unless HybridEnv.isDebug() is true. Otherwise the result is the
     * external cache dir followed by /debug/comps.
     */
    public final String getDebugDir() {
        AppMethodBeat.i(32326);
        if (HybridEnv.isDebug()) {
            // With an external cache dir of /data/cache and '/' as the separator, the result is
            // /data/cache/debug/comps.
            String debugDir = context.getExternalCacheDir()
                    .getAbsolutePath() + File.separator + "debug" + File.separator + "comps";
            AppMethodBeat.o(32326);
            return debugDir;
        }
        AppMethodBeat.o(32326);
        return null;
    }

    /**
     * Reads memory only, so this returns null until loadComponent has cached the id, even if the
     * database holds it.
     */
    public final Component getComponent(String id) {
        AppMethodBeat.i(32327);
        Component component = memoryCache.getComponent(id);
        AppMethodBeat.o(32327);
        return component;
    }

    /**
     * An empty id returns null without touching the database, and a database miss also returns
     * null and leaves memory unchanged.
     */
    public final Component loadComponent(String id) {
        AppMethodBeat.i(32328);
        if (TextUtils.isEmpty(id)) {
            AppMethodBeat.o(32328);
            return null;
        }
        Component component = dbCache.getComponent(id);
        if (component == null) {
            AppMethodBeat.o(32328);
            return null;
        }
        // Keeps the loaded Component in memory.
        ComponentCache cache = memoryCache;
        // The cache map is created on first use, and a component without an id is returned but not
        // cached.
        if (component != null && !TextUtils.isEmpty(component.id)) {
            if (cache.components == null) {
                cache.components = new HashMap<>();
            }
            cache.components.put(component.id, component);
        }
        AppMethodBeat.o(32328);
        return component;
    }

    /**
     * Returns the removed component, or null for an empty id, an absent map or an unknown id.
     */
    private Component removeFromMemory(String id) {
        AppMethodBeat.i(32329);
        ComponentCache cache = memoryCache;
        if (TextUtils.isEmpty(id)) {
            AppMethodBeat.o(32329);
            return null;
        }
        if (cache.components == null) {
            AppMethodBeat.o(32329);
            return null;
        }
        Component component = cache.components.remove(id);
        AppMethodBeat.o(32329);
        return component;
    }

    /**
     * Goes straight to the database store, bypassing the memory cache and leaving it unfilled.
     */
    public final Component getDbComponent(String compId) {
        AppMethodBeat.i(32330);
        Component component = dbCache.getComponent(compId);
        AppMethodBeat.o(32330);
        return component;
    }

    /**
     * The result reports only the database delete. The memory entry is dropped first either way,
     * so a component missing from the database is still removed from memory.
     */
    public final boolean removeComponent(String id) {
        AppMethodBeat.i(32331);
        if (TextUtils.isEmpty(id)) {
            AppMethodBeat.o(32331);
            return false;
        }
        // Removes the cache from memory.
        removeFromMemory(id);
        // Removes the cache from db.
        boolean deleted = dbCache.removeComponent(id);
        AppMethodBeat.o(32331);
        return deleted;
    }

    /**
     * Looks only in the debug repository, apart from memory and the database.
     */
    public final Component getDebugComponent(String id) {
        AppMethodBeat.i(32332);
        Component component = debugCache.getComponent(id);
        AppMethodBeat.o(32332);
        return component;
    }

    /**
     * Writes only to the database store and returns false on any failure. The memory cache is not
     * updated, so getComponent keeps its old entry until loadComponent runs again.
     */
    public final boolean saveComponent(Component component) {
        AppMethodBeat.i(32333);
        if (dbCache != null) {
            boolean result = dbCache.saveComponentQuietly(component);
            AppMethodBeat.o(32333);
            return result;
        }
        AppMethodBeat.o(32333);
        return false;
    }

    /**
     * The manager is built when getInstance first triggers this class's initialization, which the
     * JVM runs once even when callers arrive concurrently.
     */
    public static final class SingletonHolder {
        private static final ComponentManager instance;

        static {
            AppMethodBeat.i(32347);
            instance = new ComponentManager();
            AppMethodBeat.o(32347);
        }

        public static ComponentManager getInstance() {
            return instance;
        }
    }

    /** Told once when an activation has installed all components of its store, or failed one. */
    public interface OnActivateCallback {
        void onSuccess();

        void onError();
    }
}
