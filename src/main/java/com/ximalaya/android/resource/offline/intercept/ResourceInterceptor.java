/*
 * Serves a URL from the offline cache when a verified local copy exists, returning a
 * ResourceStream over the file; otherwise it returns null and the caller loads the URL normally.
 * To be served, a URL must pass the configured filter, appear in ResourceCleaner's resourceMap,
 * and belong to an enabled bundle from BundleManager. Each mapped hit also queues an access-time
 * update. A file that is missing, or whose MD5 does not match, is submitted to DownloadExecutor
 * for redownload and the request falls through to null. The MD5 outcome is kept in the resource's
 * retryCount, so a file already checked is not hashed again on later hits.
 */
package com.ximalaya.android.resource.offline.intercept;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.android.resource.offline.BundleFilter;
import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.android.resource.offline.download.DownloadExecutor;
import com.ximalaya.android.resource.offline.manager.ResourceCleaner;
import com.ximalaya.android.resource.offline.manager.AccessTimeUpdater;
import com.ximalaya.android.resource.offline.manager.RedownloadListener;
import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.log.ResourceLogger;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;
import com.ximalaya.android.resource.offline.model.ResourceStream;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.android.resource.offline.utils.Md5Utils;
import com.ximalaya.android.resource.offline.utils.OfflineLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;

public class ResourceInterceptor {

    private static final String TAG = ResourceInterceptor.class.getSimpleName();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static ResourceStream intercept(String url) {
        AppMethodBeat.i(1946);
        ResourceStream ret = null;
        // A null or empty URL skips the lookup and returns null.
        if (!TextUtils.isEmpty(url)) {
            ret = interceptCached(url);
        }
        AppMethodBeat.o(1946);
        return ret;
    }

    /**
     * 拦截缓存资源
     */
    public static ResourceStream interceptCached(String url) {
        AppMethodBeat.i(1947);

        try {
            if (!TextUtils.isEmpty(url)) {
                ResourceLogger.getInstance().log("开始拦截：" + url);
                ResourceFileInfo resource = null;
                BundleFilter filter = ResourceEnv.getFilter();
                // A null filter disables interception entirely; getFilter returns null only before
                // ResourceEnv.init.
                if (filter != null && filter.accept(url)) {
                    resource = ResourceCleaner.Holder.getInstance().resourceMap.get(url);
                    if (resource != null) {
                        // The bundle is used without a null check, so an unknown bundleId raises
                        // NullPointerException, which the catch below turns into a miss.
                        ResourceBundleInfo bundle = BundleManager.InstanceHolder.getInstance().getBundle(resource.bundle.bundleId);
                        // Queued for every mapped resource, even when the bundle turns out to be
                        // disabled or the file is invalid.
                        ResourceCleaner.Holder.getInstance().execute(new AccessTimeUpdater(ResourceCleaner.Holder.getInstance(), resource));
                        if (bundle.enabled) {
                            String fullPath = resource.getFullPath();
                            boolean isValid = true;
                            if (TextUtils.isEmpty(fullPath)) {
                                isValid = false;
                            } else {
                                File file = new File(fullPath);
                                if (!file.exists()) {
                                    isValid = false;
                                } else {
                                    // retryCount acts as a verification state here. 1 means the
                                    // file matched its MD5 and 0 means not yet checked; any other
                                    // value, such as 2, is treated as invalid without hashing.
                                    if (resource.retryCount != 1) {
                                        if (resource.retryCount == 0) {
                                            String fileMd5 = Md5Utils.fileMd5(file);
                                            // A null hash counts as a mismatch. The file is
                                            // deleted and the state is set to 2, so later hits
                                            // skip hashing and submit a redownload each time until
                                            // something resets the state.
                                            if (fileMd5 == null || !fileMd5.equals(resource.md5)) {
                                                resource.retryCount = 2;
                                                StorageUtils.deleteFile(file);
                                            } else {
                                                resource.retryCount = 1;
                                            }
                                        }
                                        if (resource.retryCount != 1) {
                                            isValid = false;
                                        }
                                    }
                                }
                            }
                            // Clearing resource makes the serving block below skip, so this
                            // request misses while the redownload is submitted.
                            if (!isValid) {
                                ResourceCleaner cleaner = ResourceCleaner.Holder.getInstance();
                                DownloadExecutor executor = DownloadExecutor.getInstance();
                                executor.submit2(resource, new RedownloadListener(cleaner, resource));
                                resource = null;
                            }
                            // 文件不存在 ,下载
                        } else {
                            resource = null;
                        }
                    }
                }
                // A resource without a mimeType is not served, even when its file passed
                // validation.
                if (resource != null && !TextUtils.isEmpty(resource.mimeType)) {
                    String absolutePath = resource.getFullPath();
                    if (!TextUtils.isEmpty(absolutePath)) {
                        File file = new File(absolutePath);
                        // Existence is checked again right before opening. A missing file here
                        // only logs and falls through to null, without scheduling a redownload.
                        if (!file.exists()) {
                            OfflineLog.error("intercept failed!, file is not exist");
                        } else {
                            ResourceLogger.getInstance().log(url + " 拦截成功,本地文件：" + resource.getFullPath());
                            // The FileInputStream is not closed here; it goes to the caller inside
                            // the stream. The encoding is always reported as UTF-8.
                            ResourceStream stream = new ResourceStream(resource.mimeType, "UTF-8", new FileInputStream(absolutePath));
                            // Closes the AppMethodBeat bracket before the early return, as on the
                            // final return.
                            AppMethodBeat.o(1947);
                            return stream;
                        }
                    }
                }
            }
            // Logged for every path that returns no stream without an exception: filtered,
            // unmapped, disabled, invalid or missing-mimeType resources.
            ResourceLogger.getInstance().log("未命中拦截：" + url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(1947);
        return null;
    }
}
