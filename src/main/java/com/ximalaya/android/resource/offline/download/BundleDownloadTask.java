/*
 * Specializes the generic download task for resource bundles described by a ResourceBundleInfo.
 * The base task's execute loop first calls shouldDownload. It then fetches from getUrl, checks the
 * file's MD5 in verify, unpacks it through PackageInstaller in assemble, and finally calls
 * onFinished to report the outcome. The bundle's weight doubles as the task priority. Whether a
 * download is skipped depends on the copy that BundleManager already holds under the same
 * bundleId.
 */
package com.ximalaya.android.resource.offline.download;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.android.resource.offline.core.DownloadListener;
import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.android.resource.offline.stats.ResourceReporter;
import com.ximalaya.android.resource.offline.utils.Md5Utils;
import com.ximalaya.android.resource.offline.utils.OfflineLog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.HashMap;

import lombok.SneakyThrows;

import org.json.JSONObject;

/**
 * 组件下载
 */
public final class BundleDownloadTask extends DownloadTask<ResourceBundleInfo> {

    public BundleDownloadTask(ResourceBundleInfo bundle, DownloadListener listener) {
        // The bundle weight becomes the priority later exposed through getPriority.
        super(bundle, listener, bundle.weight);
    }

    /**
     * 是否需要真的下载这个文件？
     */
    @Override
    protected final boolean shouldDownload() {
        AppMethodBeat.i(1974);
        // Looks up the bundle registered under the same bundleId; returning false makes the base
        // task report success with code 0 without fetching anything.
        ResourceBundleInfo oldBundle = BundleManager.InstanceHolder.getInstance().getBundle(item.bundleId);

        // 如果原来的包不存在、未下载或当前包有更新，则需要下载。
        boolean result = oldBundle == null
                || !oldBundle.isDownloaded()
                || item.isNewerThan(oldBundle);
        AppMethodBeat.o(1974);
        return result;
    }


    @Override
    protected final String getUrl() {
        // A null or empty URL makes the base task return false before shouldDownload is even
        // consulted.
        return item.url;
    }

    /**
     * 看文件有没有损坏
     */
    @Override
    @SneakyThrows
    protected final boolean verify(File file) {
        AppMethodBeat.i(1975);
        // A null file or item throws instead of returning false; since verify runs inside the base
        // task's try block, its generic catch records the message and the attempt counts as a
        // failed retry.
        if (file == null || item == null) {
            AppMethodBeat.o(1975);
            throw new IllegalArgumentException();
        }
        boolean result = false;
        // A missing or empty file, or a bundle without an md5, leaves result false, so such a
        // download never passes verification.
        if (file != null && file.exists() && file.length() > 0) {
            if (!TextUtils.isEmpty(item.md5)) {
                // A null hash throws a checked Exception, which @SneakyThrows lets through; the
                // base task appends its message to the error text and tries again.
                String fileMd5 = Md5Utils.fileMd5(file);
                if (fileMd5 != null) {
                    // Exact, case-sensitive string comparison; on mismatch both hashes are logged
                    // and false is returned, which the base task turns into another attempt.
                    result = item.md5.equals(fileMd5);
                    if (!result) {
                        OfflineLog.error("[down] " + "fail to match " + item.bundleName + " md5, " + fileMd5 + " / " + item.md5);
                    }
                } else {
                    AppMethodBeat.o(1975);
                    throw new Exception("fail to verify file:" + file.getAbsolutePath());
                }
            }
        }
        AppMethodBeat.o(1975);
        return result;
    }

    @Override
    protected final boolean assemble(File zip) {
        AppMethodBeat.i(1976);
        ResourceEnv.getApplication();
        // A PackageException from install propagates to the base task's catch, so true is returned
        // only when installation finishes without throwing.
        new PackageInstaller().install(zip, item);
        AppMethodBeat.o(1976);
        return true;
    }

    @Override
    protected final void onFinished(boolean downSucceed, boolean verifySucceed, boolean assembleSucceed, long runLoop, PackageException err, String errorMessage) {
        AppMethodBeat.i(1977);
        // Overall success needs all three stages; for example, a verified file whose install
        // throws gives false here.
        boolean isSucceed = downSucceed && verifySucceed && assembleSucceed;

        // 统计信息
        HashMap<String, Object> map = new HashMap<>();
        map.put("bundle", item.bundleName);
        map.put("version", item.version);
        map.put("url", item.url);
        map.put("downsuc", downSucceed);
        map.put("verifysuc", verifySucceed);
        map.put("assemblesuc", assembleSucceed);
        map.put("suc", isSucceed);
        map.put("runloop", runLoop);
        if (!isSucceed) {
            map.put("note", errorMessage);
            if (err != null) {
                map.put("errorcode", String.valueOf(err.code));
                map.put("errormsg", err.describe());
            }
        }
        try {
            JSONObject jsonDownload = new JSONObject();
            jsonDownload.put("id", item.bundleId);
            // Code 1 means fetch and verify passed even if assembly later failed; code 2 means the
            // fetch or the MD5 check failed.
            int code = 1;
            if (!downSucceed || !verifySucceed) {
                code = 2;
            }
            jsonDownload.put("code", code);

            // The message is attached only when the whole run failed and an exception was
            // captured.
            if (!isSucceed && err != null) {
                jsonDownload.put("msg", err.describe());
            }

            // 下载统计
            ResourceReporter.ReporterHolder.getInstance().report("offline_resource", "dldResult", jsonDownload.toString());

            // 上报更新
            if (downSucceed && verifySucceed) {
                JSONObject jsonUpdate = new JSONObject();
                jsonUpdate.put("id", item.resourceId);
                jsonUpdate.put("diff", item.isDiff);
                if (item.isDiff) {
                    jsonUpdate.put("lastVersion", item.tag);
                }
                jsonUpdate.put("code", assembleSucceed ? 1 : 2);
                if (!assembleSucceed) {
                    jsonUpdate.put("msg", err.describe());
                }
                ResourceReporter.ReporterHolder.getInstance().report("offline_resource", "deployResult", jsonUpdate.toString());
            }
        } catch (Exception ignore) {
            // Any JSON or reporting failure is printed and swallowed, so onFinished never throws
            // back into the task.
            ignore.printStackTrace();
        }
        AppMethodBeat.o(1977);
    }

}
