/*
 * Keeps in-memory maps, keyed by ad id, of ad info, click events, app events and download models,
 * and mirrors the models into SharedPrefsManager's preferences. loadFromDisk merges the stored
 * models in once, on a TaskDispatcher task. addModel and removeModels change the map and the
 * stored copy together. The find methods scan every model in turn, and getEventBundle gathers the
 * per-ad objects for one id.
 */
package com.ss.android.downloadlib.addownload.manager;

import android.text.TextUtils;

import com.ss.android.downloadlib.TaskDispatcher;
import com.ss.android.downloadlib.util.JsonUtils;
import com.ss.android.adcore.download.model.DownloadModel;
import com.ss.android.adapi.event.model.AdInfo;
import com.ss.android.adapi.event.model.AppEvent;
import com.ss.android.adapi.event.model.ClickEvent;
import com.ss.android.adapi.event.model.DefaultAppEvent;
import com.ss.android.adapi.event.model.DefaultClickEvent;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ModelManager {

    /**
     * Each map is a ConcurrentHashMap, so lookups and scans can run while other threads are
     * writing.
     */
    public final ConcurrentHashMap<Long, AdInfo> adInfos = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, ClickEvent> clickEvents = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, AppEvent> appEvents = new ConcurrentHashMap<>();
    public final ConcurrentHashMap<Long, DownloadModel> models = new ConcurrentHashMap<>();

    /**
     * Written only under the ModelManager class lock, and volatile so that the unlocked first
     * check in loadFromDisk sees the latest value.
     */
    private volatile boolean initialized = false;

    private ModelManager() {

    }

    public static ModelManager getInstance() {
        return InstanceHolder.instance;
    }

    public final void loadFromDisk() {
        TaskDispatcher.getInstance().execute(new Runnable() {
            @Override public void run() {
                // The double check means later or overlapping calls load nothing more once one
                // task has finished. putAll overwrites any model with the same id that addModel
                // put in before the load ran.
                if (!initialized){
                    synchronized (ModelManager.class){
                        if (!initialized){
                            models.putAll(SharedPrefsManager.InstanceHolder.getInstance().loadAll());
                            initialized = true;
                        }
                    }
                }
            }
        }, true);
    }

    /**
     * A null event is ignored rather than stored, so a getter returns null for that id and
     * getEventBundle falls back to a default.
     */
    public final void putClickEvent(long adId, ClickEvent clickEvent) {
        if (clickEvent == null) {
            return;
        }
        clickEvents.put(adId, clickEvent);
    }

    public final void putAppEvent(long adId, AppEvent downloadEvent) {
        if (downloadEvent == null) {
            return;
        }
        appEvents.put(adId, downloadEvent);
    }


    /**
     * Both the map and the stored copy are keyed by model.id, which keeps memory and disk in step.
     * saveModel does its write on a background task, so the disk copy can lag behind the map.
     */
    public final synchronized void addModel(DownloadModel model) {
        if (model == null) {
            return;
        }
        models.put(model.id, model);
        SharedPrefsManager.InstanceHolder.getInstance().saveModel(model);
    }

    public final AdInfo getAdInfo(long id) {
        return adInfos.get(id);
    }

    public final ClickEvent getClickEvent(long id) {
        return clickEvents.get(id);
    }

    public final AppEvent getAppEvent(long id) {
        return appEvents.get(id);
    }

    public final DownloadModel getModel(long id) {
        return models.get(id);
    }

    /**
     * An empty or null name returns null at once. Otherwise the first match in the map's iteration
     * order is returned.
     */
    public final DownloadModel findByPackageName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        //查找下载信息表，拿出所有下载对象
        for (DownloadModel value : models.values()) {
            //下载对象不为空，且查找的参数等于下载对象中的包名，则返回下载对象
            if (value != null && packageName.equals(value.packageName)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Tries three keys in order and returns the first hit. For example, extra {"extra":123}
     * returns the model whose id is 123. Otherwise the model whose downloadId equals
     * downloadInfo.getId() is returned, then the one whose downloadUrl equals the url.
     */
    public final DownloadModel findByDownloadInfo(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return null;
        }
        //先按extra中的id查找，再按下载id，最后按url
        if (!TextUtils.isEmpty(downloadInfo.extra)) {
            try {
                long adId = JsonUtils.optLong(new JSONObject(downloadInfo.extra), "extra");
                // An absent or non-positive id skips the id search. Bad JSON is caught, so in both
                // cases the lookup goes on to the download id.
                if (adId > 0) {
                    for (DownloadModel value : models.values()) {
                        if (value != null && value.id == adId) {
                            return value;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        for (DownloadModel value : models.values()) {
            if (value != null && value.downloadId == downloadInfo.getId()) {
                return value;
            }
        }

        for (DownloadModel model : models.values()) {
            // TextUtils.equals treats two nulls as equal, so a model with no URL matches download
            // info with no URL.
            if (model != null && TextUtils.equals(model.downloadUrl, downloadInfo.url)) {
                return model;
            }
        }
        return null;
    }

    public final DownloadModel findByDownloadId(int id) {
        for (DownloadModel value : models.values()) {
            if (value != null && value.downloadId == id) {
                return value;
            }
        }
        return null;
    }

    /**
     * The click and app events in the bundle are never null, because missing ones are replaced by
     * defaults. adInfo can still be null.
     */
    public final DownloadEventBundle getEventBundle(long adId) {
        DownloadEventBundle pack = new DownloadEventBundle();
        pack.adId = adId;
        pack.adInfo = getAdInfo(adId);
        pack.clickEvent = getClickEvent(adId);
        if (pack.clickEvent == null) {
            pack.clickEvent = new DefaultClickEvent();
        }
        pack.appEvent = getAppEvent(adId);
        if (pack.appEvent == null) {
            pack.appEvent = new DefaultAppEvent();
        }

        return pack;
    }

    /**
     * The names are ad ids and must not be null. They are turned into strings because preference
     * keys are String.valueOf(model.id). An empty list schedules no disk task.
     */
    public final synchronized void removeModels(List<Long> names) {
        List<String> strings = new ArrayList<>();
        for (long name : names) {
            strings.add(String.valueOf(name));
            models.remove(name);
        }
        SharedPrefsManager manager = SharedPrefsManager.InstanceHolder.getInstance();
        if (!strings.isEmpty()) {
            TaskDispatcher.getInstance().execute(new RemoveEntriesTask(manager, strings), true);
        }
    }
    /**
     * The JVM builds the instance the first time getInstance touches this class, and class
     * initialization is thread-safe, so no lock is needed.
     */
    static final class InstanceHolder {
        private static ModelManager instance = new ModelManager();
    }
}
