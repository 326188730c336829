/*
 * Keeps an in-memory map from resource URL to the newest ResourceFileInfo, filled from and saved
 * to a ResourceStore, and cleans the offline resource files on disk. loadResources and cacheAll
 * merge records into resourceMap through putIfNewer, and cacheAll also persists them. deleteUnused
 * removes files the store has marked as deleted and then drops those records. trimCache deletes
 * files in the order the store returns them from getResourcesByAccessTime until the rest fit into
 * 100 MiB. Every AppMethodBeat.i has a matching AppMethodBeat.o with the same id on each return
 * path.
 */
package com.ximalaya.android.resource.offline.manager;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.cache.ResourceStore;
import com.ximalaya.android.resource.offline.log.ResourceLogger;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.android.resource.offline.utils.NamedExecutors;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public final class ResourceCleaner {

    /**
     * Keyed by ResourceFileInfo.url. For each key it holds the record with the highest timestamp
     * seen so far.
     */
    public Map<String, ResourceFileInfo> resourceMap = new ConcurrentHashMap<>();

    public ResourceStore store;

    /**
     * A single-threaded executor, so runnables passed to execute run one at a time in the order
     * they were submitted.
     */
    private ExecutorService dbExecutor;

    private ResourceCleaner() {
        AppMethodBeat.i(1949);
        this.store = new ResourceStore(ResourceEnv.getApplication());
        this.dbExecutor = NamedExecutors.createSingleThreadExecutor("db_executor");
        AppMethodBeat.o(1949);
    }

    /**
     * The instance is built when Holder is first initialized, which happens on the first
     * getInstance call. JVM class initialization makes sure the constructor runs only once.
     */
    public static final class Holder {
        private static final ResourceCleaner instance;

        static {
            AppMethodBeat.i(1979);
            instance = new ResourceCleaner();
            AppMethodBeat.o(1979);
        }

        public static ResourceCleaner getInstance() {
            return instance;
        }
    }


    /**
     * Replaces an entry only when the new timestamp is strictly greater. For example, if the
     * existing entry has timestamp 100, a new record with 100 is ignored and one with 101 replaces
     * it.
     */
    private void putIfNewer(ResourceFileInfo fileInfo, String key, ResourceFileInfo existFileInfo) {
        AppMethodBeat.i(1951);
        if (existFileInfo == null) {
            resourceMap.put(key, fileInfo);
            AppMethodBeat.o(1951);
            return;
        }

        if (fileInfo.timestamp > existFileInfo.timestamp) {
            resourceMap.put(key, fileInfo);
        }
        AppMethodBeat.o(1951);
    }

    /**
     * Records with a null or empty url are skipped. Duplicate urls keep the newest record. Entries
     * already in the map are never removed, only replaced.
     */
    public final void loadResources() {
        AppMethodBeat.i(1950);
        List<ResourceFileInfo> resourceFileInfos = store.getAllResources();
        if (!resourceFileInfos.isEmpty()) {
            for (ResourceFileInfo file : resourceFileInfos) {
                if (file == null || TextUtils.isEmpty(file.url)) {
                    continue;
                }
                String file_url = file.url;
                ResourceFileInfo existFileInfo = resourceMap.get(file_url);
                putIfNewer(file, file_url, existFileInfo);
            }
        }
        AppMethodBeat.o(1950);
    }

    /**
     * When dbExecutor is null the runnable is silently not run.
     */
    public final void execute(Runnable runnable) {
        AppMethodBeat.i(1956);
        if (dbExecutor != null) {
            dbExecutor.execute(runnable);
        }
        AppMethodBeat.o(1956);
    }

    /**
     * An empty list returns before touching the store. A null list throws a NullPointerException
     * at isEmpty.
     */
    public final void cacheAll(List<ResourceFileInfo> resourceFileInfos) {
        AppMethodBeat.i(1955);
        if (resourceFileInfos.isEmpty()) {
            AppMethodBeat.o(1955);
            return;
        }

        for (ResourceFileInfo file : resourceFileInfos) {
            if (file == null || TextUtils.isEmpty(file.url)) {
                continue;
            }
            String file_url = file.url;

            ResourceFileInfo existFileInfo = resourceMap.get(file_url);

            putIfNewer(file, file_url, existFileInfo);
        }
        // The whole input list is saved, including null or url-less entries and records that lost
        // the timestamp check.
        store.saveResources(resourceFileInfos);
        AppMethodBeat.o(1955);
    }


    /**
     * A record whose getFullPath is null has no file deleted, but it is still removed from the
     * store. Records are removed whether or not File.delete succeeded.
     */
    public final void deleteUnused() {
        AppMethodBeat.i(1952);
        ResourceLogger.getInstance().log("清除上次被标记为删除的resource");
        List<ResourceFileInfo> resources = store.getDeletedResources();
        if (!resources.isEmpty()) {
            for (ResourceFileInfo file : resources) {
                if (file == null) {
                    continue;
                }
                ResourceLogger.getInstance().log("查找到无用文件：" + file.url);
                String path = file.getFullPath();
                if (!TextUtils.isEmpty(path)) {
                    File f = new File(path);
                    if (f.exists()) {
                        ResourceLogger.getInstance().log("清除无用文件：" + file.url);
                        f.delete();
                    }
                }
            }
        }
        store.deleteResources(resources);
        ResourceLogger.getInstance().log("清除无用文件完成。");
        AppMethodBeat.o(1952);
    }

    /**
     * Sums the sizes of existing regular files at indices from (inclusive) to until (exclusive).
     * until must not exceed the list size. Null records, invalid paths, missing files and
     * directories add 0.
     */
    private static long sumFileSize(List<ResourceFileInfo> resourceFileInfos, int from, int until) {
        AppMethodBeat.i(1954);
        if (resourceFileInfos == null || resourceFileInfos.isEmpty()) {
            AppMethodBeat.o(1954);
            return 0;
        }
        long sum = 0;
        ResourceFileInfo fileInfo;
        for (int i = from; i < until; i++) {
            fileInfo = resourceFileInfos.get(i);
            if (fileInfo == null || TextUtils.isEmpty(fileInfo.getFullPath())) {
                continue;
            }
            String path = fileInfo.getFullPath();
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                sum += file.length();
            }
        }
        AppMethodBeat.o(1954);
        return sum;
    }

    /**
     * The limit 104857600 bytes is 100 × 1024 × 1024, the 100 M shown in the log. Deleted files
     * keep their records in the store and in resourceMap.
     */
    public final void trimCache() {
        AppMethodBeat.i(1953);
        ResourceLogger.getInstance().log(String.format("开始清除文件大于%.2fM的resource资源", 100.0));
        List<ResourceFileInfo> resources = store.getResourcesByAccessTime();
        if (!resources.isEmpty()) {
            int size = resources.size();
            long sum = sumFileSize(resources, 0, size);
            ResourceLogger.getInstance().log("当前现有resource资源大小 byte:" + sum);
            if (sum > 104857600L) {
                int i = 0;
                ResourceFileInfo file;

                // delete half of the remaining files per round until the rest fits into the limit
                while (true) {
                    // j is the midpoint of the remaining range, rounded up. With size 10: i=0
                    // gives j=5, then i=5 gives j=ceil(7.5)=8, then 8→9, then 9→10. At j=size the
                    // remaining range is empty, its sum is 0, and the loop ends.
                    int j = (int) (Math.min(Math.ceil(i + (size - i) / 2.0D), size));
                    for (; i < j; i++) {
                        file = resources.get(i);
                        if (file == null) {
                            continue;
                        }
                        ResourceLogger.getInstance().log("清除resource资源：name:" + file.url);
                        String path = file.getFullPath();
                        if (!TextUtils.isEmpty(path)) {
                            File f = new File(path);
                            if (f.exists()) {
                                StorageUtils.deleteFile(f);
                            }
                        }
                    }
                    // The remaining size is measured again from disk each round, so files that
                    // failed to delete still count toward it.
                    if (sumFileSize(resources, j, size) <= 104857600L) {
                        break;
                    }
                    i = j;
                }
            }
        }
        AppMethodBeat.o(1953);
    }

}
