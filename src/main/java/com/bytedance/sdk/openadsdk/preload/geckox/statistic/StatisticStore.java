/*
 * Keeps one PackageStatistic record per channel, grouped into one store per access key. Callers
 * fetch a store with getInstance, then get or create a channel's record with getOrCreateModel and
 * read all records with getModels. Each map is locked while it is checked and filled, so
 * concurrent calls with one key create at most one object.
 */
package com.bytedance.sdk.openadsdk.preload.geckox.statistic;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import com.bytedance.sdk.openadsdk.preload.geckox.statistic.model.PackageStatistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StatisticStore {
    /**
     * Entries are never removed, so each store lasts as long as the class.
     */
    private static final Map<Long, StatisticStore> instances;
    private final Map<String, PackageStatistic> models;

    static {
        AppMethodBeat.i(21796);
        instances = new HashMap<>();
        AppMethodBeat.o(21796);
    }

    StatisticStore() {
        AppMethodBeat.i(21792);
        models = new HashMap<>();
        AppMethodBeat.o(21792);
    }

    // One shared store per key, created on first request.
    static StatisticStore getInstance(long accessKey) {
        AppMethodBeat.i(21793);
        synchronized (instances) {
            StatisticStore store = instances.get(accessKey);
            if (store == null) {
                store = new StatisticStore();
                instances.put(accessKey, store);
            }
            AppMethodBeat.o(21793);
            return store;
        }
    }

    /**
     * A null channel is a valid HashMap key and gets its own record.
     */
    PackageStatistic getOrCreateModel(String channel) {
        AppMethodBeat.i(21794);
        synchronized (models) {
            PackageStatistic model = models.get(channel);
            if (model == null) {
                model = new PackageStatistic();
                models.put(channel, model);
            }
            AppMethodBeat.o(21794);
            return model;
        }
    }

    // Returns a snapshot copy of the collected models.
    List<PackageStatistic> getModels() {
        AppMethodBeat.i(21795);
        synchronized (models) {
            // The list is new, but it holds the same record objects as the map, so later changes
            // to them show through.
            ArrayList<PackageStatistic> list = new ArrayList<>(models.values());
            AppMethodBeat.o(21795);
            return list;
        }
    }

}
