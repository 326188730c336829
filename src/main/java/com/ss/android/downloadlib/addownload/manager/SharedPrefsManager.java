/*
 * Stores DownloadModels as JSON strings in a private SharedPreferences file, each under its
 * decimal model id; for example, id 42 is stored under key "42". Writes run as TaskDispatcher
 * tasks, and the models are read back by ModelManager.loadFromDisk.
 */
package com.ss.android.downloadlib.addownload.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.downloadlib.addownload.AdSettings;
import com.ss.android.downloadlib.TaskDispatcher;
import com.ss.android.adcore.download.model.DownloadModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class SharedPrefsManager {

    private SharedPrefsManager() {
    }

    static SharedPreferences getPrefs() {
        return AdSettings.getContext().getSharedPreferences("sp_ad_download_event", Context.MODE_PRIVATE);
    }

    /**
     * Builds a fresh map from every stored entry. Entries with null values are skipped. A
     * non-numeric key or bad JSON throws, is caught, and only that entry is dropped.
     */
    static ConcurrentHashMap<Long, DownloadModel> loadAll() {
        ConcurrentHashMap<Long, DownloadModel> models = new ConcurrentHashMap<>();
        Map<String, ?> infos = getPrefs().getAll();
        if (infos == null) {
            return models;
        }
        for (Map.Entry<String, ?> entry : infos.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            try {
                long id = Long.valueOf(entry.getKey());
                DownloadModel model = DownloadModel.fromJson(new JSONObject(String.valueOf(entry.getValue())));
                // The map key comes from the preference key, not from the parsed model. Keys of 0
                // or below are left out.
                if (id > 0) {
                    models.put(id, model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return models;
    }

    /**
     * Wraps one model in a new list, so the batch path below handles both single and bulk saves.
     */
    public final void saveModel(DownloadModel model) {
        List<DownloadModel> models = new ArrayList<>();
        models.add(model);
        saveModels(models);
    }

    /**
     * A null or empty collection returns at once. The collection is read later on the dispatcher
     * task, not when this method is called.
     */
    public final synchronized void saveModels(Collection<DownloadModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = getPrefs().edit();
                for (DownloadModel model : models) {
                    // Models with id 0 are never written, which matches loadAll leaving out ids of
                    // 0 or below.
                    if (model == null || model.id == 0) {
                        continue;
                    }
                    editor.putString(String.valueOf(model.id), model.toJson().toString());
                }
                editor.apply();
            }
        }, true);

    }

    public static final class InstanceHolder {
        private static SharedPrefsManager instance = new SharedPrefsManager();

        public static SharedPrefsManager getInstance() {
            return instance;
        }
    }
}
