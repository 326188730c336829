/*
 * Acts as the process-wide coordinator for refreshing and downloading resource bundles. After init
 * sets state 2, a refresh starts an update check or skips it. Query results go to the in-memory
 * repository, and processBundles compares them with the persistent cache to choose downloads and
 * mark discards. Each download reports back through onDownloadComplete, which re-enables the
 * cached bundle. A refresh asked for before init finishes is stored as state 1 and replayed by
 * init.
 */
package com.ximalaya.android.resource.offline.core;

import android.os.Looper;

import com.ximalaya.android.resource.offline.config.ActivityTracker;
import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.cache.BundleCache;
import com.ximalaya.android.resource.offline.cache.InMemoryBundleStore;
import com.ximalaya.android.resource.offline.cache.PersistentBundleCache;
import com.ximalaya.android.resource.offline.download.DownloadExecutor;
import com.ximalaya.android.resource.offline.download.IntWrapper;
import com.ximalaya.android.resource.offline.manager.ResourceCleaner;
import com.ximalaya.android.resource.offline.log.ResourceLogger;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.stats.ResourceReporter;
import com.ximalaya.android.resource.offline.update.ResourceUpdateNotifier;
import com.ximalaya.android.resource.offline.update.UpdateCheckTask;
import com.ximalaya.android.resource.offline.update.UpdateListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class BundleManager implements DownloadListener, UpdateListener {

    /*--------------- 嵌套类开始 ---------------*/

    public static final class InstanceHolder {
        /**
         * Created on first access to the holder. The constructor reads the application from
         * ResourceEnv, so ResourceEnv.init must have run before then.
         */
        private static final BundleManager instance = new BundleManager();

        public static BundleManager getInstance() {
            return instance;
        }
    }

    /*--------------- 嵌套类结束 ---------------*/
    /*--------------- 成员变量开始 ---------------*/

    BundleRepository repository;
    /**
     * Persistent store of bundles already fetched. processBundles reads its bundles map directly,
     * and init purges its status-6 entries.
     */
    public BundleCache                           cache;
    /**
     * Limits registration of the ActivityTracker to the first refresh call.
     */
    private boolean                              firstRun = true;

    // 1: 初始化前请求了刷新, 2: 初始化完成
    private AtomicInteger state = new AtomicInteger(0);

    /*--------------- 成员变量结束 ---------------*/

    /*--------------- 构造函数开始 ---------------*/

    private BundleManager() {
        cache = new PersistentBundleCache(ResourceEnv.getApplication());
        repository = new InMemoryBundleStore();
    }

    /*--------------- 构造函数结束 ---------------*/

    /*--------------- 公共方法开始 ---------------*/

    public ResourceBundleInfo getBundle(String bundleId) {
        ResourceBundleInfo bundle = null;
        if (cache != null) {
          bundle  = cache.findBundle(bundleId);
        }
        return  bundle;
    }

    public synchronized void refresh() {
        // Cleared after the first call whether or not init has finished, so the tracker is
        // registered only once, even if that first call just records state 1.
        if (firstRun) {
            ResourceEnv.getApplication()
                    .registerActivityLifecycleCallbacks(new ActivityTracker());
        }
        firstRun = false;
        // Only state 2 lets a refresh proceed; before that, the call just stores state 1 for init
        // to replay.
        if (isRefreshing()) {
            ResourceLogger.getInstance().log("刷新bundle资源url");
            ResourceUpdateNotifier notifier = ResourceUpdateNotifier.SingletonHolder.getInstance();
            // The manager registers itself with the shared notifier. If a check is already
            // updating, it only registers and starts no second check.
            notifier.listeners.add(this);
            if (!notifier.updating) {
                // 距上次查询不足一小时，直接处理已有数据
                if (System.currentTimeMillis() - notifier.lastUpdateTime < 3600000L) {
                    // 3600000 ms is one hour. If lastUpdateTime was 30 minutes ago, no query is
                    // sent: onFailure reprocesses what the repository already holds, and the
                    // manager unregisters.
                    onFailure();
                    notifier.listeners.remove(this);
                    return;
                }
                notifier.updating = true;
                Runnable runnable = new UpdateCheckTask(notifier);
                // On the main thread the check runs on a new thread. On any other thread it runs
                // inline while this synchronized method still holds the lock.
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    new Thread(runnable).start();
                    return;
                }
                runnable.run();
            }
        } else {
            // 尚未初始化完成，记录刷新请求
            setState(1);
        }
    }

    public synchronized void setState(int state) {
        this.state.set(state);
    }


    // download listener
    @Override
    public void onDownloadComplete(String bundleId, boolean success, IntWrapper returnCode) {

        // The cached bundle is re-enabled whatever the outcome, so after a failed download the
        // previously cached version, disabled in processBundles, becomes usable again.
        ResourceBundleInfo bundle = getBundle(bundleId);
        if (bundle != null) {
            bundle.enabled = true;
        }

        if (success) {
            if (returnCode != null) {
                // Only return code 1 on a successful download passes a BundleUpdateTask to the
                // cleaner's execute; any other result just leaves the bundle re-enabled.
                if (returnCode.value == 1) {
                    ResourceLogger.getInstance().log(bundleId + " bundle下载成功");
                    ResourceCleaner.Holder.getInstance().execute(new BundleUpdateTask(this, bundleId));
                }
            }
        }
    }

    // update listener
    @Override
    public void onUpdate(List<ResourceBundleInfo> bundles) {
        ResourceLogger.getInstance().log("查询接口成功");
        // 存储数据到缓存
        if (repository != null) {
            // Query results go only to the in-memory repository; the persistent cache is updated
            // later, per bundle, by BundleUpdateTask or by the discard path below.
            repository.saveBundles(bundles);
        }
        processBundles();
    }

    @Override
    public void onFailure() {
        processBundles();
    }


    /*--------------- 公共方法结束 ---------------*/
    /*--------------- 私有方法开始 ---------------*/

    private void processBundles() {

        List<ResourceBundleInfo> need2downloadBundles = new ArrayList<>(); // 需要下载的bundle列表
        List<ResourceBundleInfo> need2discardBundles = new ArrayList<>(); // 需要废弃的bundle列表
        List<ResourceBundleInfo> normalBundles = new ArrayList<>(); // 正常的bundle列表

        List<ResourceBundleInfo> bundles = repository.getAllBundles();
        if (bundles == null || bundles.isEmpty()) {
            return;
        }

        // 废弃(状态6)和正常bundle分离
        for (int i = 0; i < bundles.size(); i++) {
            ResourceBundleInfo bundle = bundles.get(i);
            if (bundle.statusCode == 6) {
                need2discardBundles.add(bundle);
            } else {
                normalBundles.add(bundle);
            }
        }

        // 与已缓存的bundle比较，存储废弃bundle到缓存
        Map<String, ResourceBundleInfo> cachedBundles = cache.bundles;
        // With a null or empty cache, every normal bundle is downloaded and discarded bundles are
        // ignored, since nothing cached needs discarding.
        if (cachedBundles != null && !cachedBundles.isEmpty()) {
            for (ResourceBundleInfo bundle : normalBundles) {
                ResourceBundleInfo cachedBundle = cachedBundles.get(bundle.bundleId);
                // A bundle is downloaded when it is not cached, is newer than the cached copy by
                // isNewerThan, or its cached copy is not fully downloaded.
                if (cachedBundle == null || bundle.isNewerThan(cachedBundle)
                        || !cachedBundle.isDownloaded()) {
                    if (cachedBundle != null) {
                        // 下载完成前禁用缓存中的bundle
                        cachedBundle.enabled = false;
                        // The new record carries the cached version in tag, and the cached copy
                        // stays disabled until onDownloadComplete re-enables it.
                        bundle.tag = cachedBundle.version;
                    }
                    need2downloadBundles.add(bundle);
                }
            }

            for (ResourceBundleInfo discarded : need2discardBundles) {
                ResourceBundleInfo cachedBundle = cachedBundles.get(discarded.bundleId);
                // Only cached bundles not already at status 6 are marked. Saving the status-6
                // record into the cache makes the next init delete that bundle's directory and
                // files.
                if (cachedBundle != null && cachedBundle.statusCode != 6) {
                    try {
                        cache.saveBundle(discarded);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("bundleId", cachedBundle.bundleId);
                        jsonObject.put("code", 1);
                        // A successful discard is reported with code 1. The catch reports code 2
                        // with the exception message, and a failure while reporting is only
                        // printed.
                        ResourceReporter.ReporterHolder.getInstance().report("offline_resource", "discardResult", jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("bundleId", cachedBundle.bundleId);
                            jsonObject.put("code", 2);
                            jsonObject.put("msg", e.getMessage());
                            ResourceReporter.ReporterHolder.getInstance().report("offline_resource", "discardResult", jsonObject.toString());
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                }
            }
        } else {
            need2downloadBundles = normalBundles;
        }

        if (need2downloadBundles.isEmpty()) {
            return;
        }
        // 根据权重从大到小排序
        Collections.sort(need2downloadBundles, new Comparator<ResourceBundleInfo>() {
            @Override
            public int compare(ResourceBundleInfo lhs, ResourceBundleInfo rhs) {
                // Sorts by weight, highest first; Collections.sort is stable, so equal weights
                // keep repository order. For example, weights 3, 10, 5 become 10, 5, 3.
                if (lhs.weight > rhs.weight) {
                    return -1;
                } else if (lhs.weight < rhs.weight) {
                    return 1;
                } else { // 权重相等
                    return 0;
                }
            }
        });

        // Each selected bundle is submitted in sorted order with this manager as listener, so
        // results come back through onDownloadComplete.
        for (ResourceBundleInfo bundle : need2downloadBundles) {
            StringBuilder sb = new StringBuilder();
            sb.append("需要下载的bundle:");
            sb.append(bundle.bundleName);
            ResourceLogger.getInstance().log(sb.toString());
            // 发起下载
            DownloadExecutor.getInstance().submit2(bundle, this);
        }
    }

    private synchronized boolean isRefreshing() {
        if (state.get() == 2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Public so init can see whether a refresh was asked for before it finished; true only in
     * state 1.
     */
    public synchronized boolean isDownloading() {
        if (state.get() == 1) {
            return true;
        } else {
            return false;
        }
    }

    /*--------------- 私有方法结束 ---------------*/
}
