/*
 * Runs through the cleaner's execute after a bundle's download succeeds with code 1. It commits
 * the bundle record to the persistent cache and hands its file entries to the ResourceCleaner.
 * Each entry in the bundle's file list becomes a ResourceFileInfo. These are grouped into delete,
 * insert or update lists by operation code, and the lists are passed to cacheAll.
 */
package com.ximalaya.android.resource.offline.core;

import com.ximalaya.android.resource.offline.core.cache.CacheException;
import com.ximalaya.android.resource.offline.manager.ResourceCleaner;
import com.ximalaya.android.resource.offline.log.ResourceLogger;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class BundleUpdateTask implements Runnable {

    final BundleManager bundleManager;
    final String bundleId;

    /*--------------- 构造函数开始 ---------------*/
    BundleUpdateTask(BundleManager bundleManager, String bundleId) {
        this.bundleManager = bundleManager;
        this.bundleId = bundleId;
    }
    /*--------------- 构造函数结束 ---------------*/

    /*--------------- 继承方法开始 ---------------*/
    @Override
    public void run() {
        // The repository holds the record from the latest query, and copying it into the cache
        // makes that version the one getBundle returns.
        ResourceBundleInfo bundleInfo = bundleManager.repository.findBundle(bundleId);
        if (bundleManager.cache != null) {
            bundleManager.cache.saveBundle(bundleInfo);
        }

        // 获取bundle中的文件列表
        ResourceBundleInfo find = bundleManager.repository.findBundle(bundleId);
        // A null file list means no file records are touched, though the bundle record has already
        // been saved above.
        JSONArray files = find.loadFileList();
        if (files != null) {

            List<ResourceFileInfo> insert = new ArrayList();
            List<ResourceFileInfo> delete = new ArrayList();
            List<ResourceFileInfo> update = new ArrayList();

            for (int i = 0; i < files.length(); i++) {
                try {
                    JSONObject fileObj = files.optJSONObject(i);
                    // Each file is tied to the bundle record read at the start of run.
                    ResourceFileInfo fileInfo = new ResourceFileInfo(bundleInfo, fileObj);

                    // Operation 0 marks a file for deletion with priority 1. Operations 1 and 2
                    // get the current time as timestamp, and any other code puts the file in no
                    // list.
                    if (fileInfo.operation == 0) { // 删除
                        ResourceLogger.getInstance().log(fileInfo.url + " 被标记为删除" + "---op:" + fileInfo.operation);
                        fileInfo.priority = 1;
                        delete.add(fileInfo);
                    } else if (fileInfo.operation == 1) { // 插入
                        fileInfo.timestamp = System.currentTimeMillis();
                        ResourceLogger.getInstance().log(fileInfo.url + "插入数据库成功");
                        insert.add(fileInfo);
                    } else if (fileInfo.operation == 2) {
                        fileInfo.timestamp = System.currentTimeMillis();
                        ResourceLogger.getInstance().log(fileInfo.url + "更新数据库成功");
                        update.add(fileInfo);
                    }

                    if (!insert.isEmpty()) {
                        ResourceCleaner.Holder.getInstance().cacheAll(insert);
                    }

                    if (!delete.isEmpty()) {
                        ResourceCleaner.Holder.getInstance().cacheAll(delete);
                    }

                    if (!update.isEmpty()) {
                        ResourceCleaner.Holder.getInstance().cacheAll(update);
                    }
                } catch (CacheException e) {
                    // A CacheException affects only the current entry, and the loop goes on with
                    // the next file.
                    e.printStackTrace();
                }
            }
        }
    }
    /*--------------- 继承方法结束 ---------------*/
}
