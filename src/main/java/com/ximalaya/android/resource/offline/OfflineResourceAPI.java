/*
 * Initialises the offline resource module, on a new thread when called from the main thread. The
 * work sets up ResourceEnv and the event reporter, then deletes cached bundles the server marked
 * with status 6. It then calls the cleaner's deleteUnused, trimCache and loadResources in that
 * order. Last, it marks BundleManager ready and replays any refresh that was asked for in the
 * meantime.
 */
package com.ximalaya.android.resource.offline;

import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.android.resource.offline.manager.ResourceCleaner;
import com.ximalaya.android.resource.offline.log.ResourceLogger;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.stats.ResourceReporter;
import com.ximalaya.android.resource.offline.utils.StorageUtils;

import java.io.File;
import java.util.List;

public final class OfflineResourceAPI {

    /*--------------- 公共方法开始 ---------------*/

    public static void init(final OfflineResourceConfig config) {
        // Read on the calling thread, so the check below knows whether init was called from the
        // main thread.
        Looper looper = Looper.myLooper();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ResourceEnv.init(config);
                ResourceReporter.ReporterHolder.getInstance().listener = config.eventReporter;

                ResourceLogger.getInstance().log("初始化...");
                BundleManager manager = BundleManager.InstanceHolder.getInstance();

                ResourceLogger.getInstance().log("清除无用bundle");
                List<ResourceBundleInfo> bundles = manager.cache.getAllBundles();
                if (bundles != null && !bundles.isEmpty()) {
                    for (ResourceBundleInfo bundleInfo : bundles) {
                        // 如果服务端标记了清除(状态6)，同时清除缓存bundle中的信息
                        if(bundleInfo.statusCode == 6) {
                            ResourceLogger.getInstance().log("被标记清除的bundle:name:" + bundleInfo.bundleName + "id:" + bundleInfo.bundleId);
                            // The directory is deleted only when the path is non-empty and names
                            // an existing directory; otherwise the folder step is skipped.
                            String bundleDir = bundleInfo.getDir();
                            if (!TextUtils.isEmpty(bundleDir)) {
                                File folder = new File(bundleDir);
                                if (folder.exists() && folder.isDirectory()) {
                                    StorageUtils.deleteFile(folder);
                                }
                            }
                            ResourceCleaner cleaner = ResourceCleaner.Holder.getInstance();
                            // The cache record is dropped only if the cleaner's store reports the
                            // bundle's file records removed, so on failure the status-6 record
                            // stays and the next init tries again.
                            if (cleaner.store.removeBundleFiles(bundleInfo.bundleId)) {
                                manager.cache.removeBundle(bundleInfo.bundleId);
                            }
                        }
                    }
                }

                ResourceCleaner.Holder.getInstance().deleteUnused();
                ResourceCleaner.Holder.getInstance().trimCache();
                ResourceCleaner.Holder.getInstance().loadResources();

                // 初始化前是否已请求过刷新
                boolean isDownloading = manager.isDownloading();
                // 标记初始化完成
                BundleManager.InstanceHolder.getInstance().setState(2);
                // The pending-refresh flag (state 1) must be read before setState(2) overwrites
                // it. Refresh must run only after state is 2, because otherwise it would just
                // record state 1 again.
                if (isDownloading) {
                    BundleManager.InstanceHolder.getInstance().refresh();
                }
            }
        };

        // On the main thread the work moves to a new thread named thread_offline; on any other
        // thread it runs inline, and init returns only when it is done.
        if (looper == Looper.getMainLooper()) {
            Thread thread = new Thread("thread_offline") {
                @Override
                public void run() {
                    runnable.run();
                }
            };
            thread.start();
        } else {
            runnable.run();
        }
    }
}
