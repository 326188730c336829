/*
 * Describes one downloadable resource bundle, built from server JSON or from explicit values. It
 * compares dotted version strings, creates its own BundleDownloadTask, and places its files under
 * a per-bundle directory inside the external cache. A bundle counts as downloaded once that
 * directory holds fileList.json, and loadFileList parses that file.
 */
package com.ximalaya.android.resource.offline.model;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.core.DownloadListener;
import com.ximalaya.android.resource.offline.core.cache.ResourceException;
import com.ximalaya.android.resource.offline.download.BundleDownloadTask;
import com.ximalaya.android.resource.offline.download.DownloadProvider;
import com.ximalaya.android.resource.offline.download.DownloadTask;
import com.ximalaya.android.resource.offline.utils.StorageUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源包
 */
public final class ResourceBundleInfo implements DownloadProvider {

    public String bundleName;
    public String tag;
    public String version;
    public String url;
    // 资源包的MD5
    public String md5;
    public String bundleId;
    public boolean enabled = true;
    public boolean isDiff = false;
    public int useCount;
    public int statusCode;
    /**
     * Defaults to -1, which is also used when the JSON has no "id".
     */
    public long resourceId = -1;

    /**
     * Computed once by getDir and reused after that, so a later change to bundleName does not
     * change the directory.
     */
    private String dirPath;
    public int weight;

    public ResourceBundleInfo(long resourceId, String bundleId, String bundleName, String version, String url, String md5, int statusCode, int weight) {
        this.resourceId = resourceId;
        this.bundleId = bundleId;
        this.bundleName = bundleName;
        this.version = version;
        this.url = url;
        this.md5 = md5;
        this.statusCode = statusCode;
        this.weight = weight;
    }

    /**
     * "version" and "md5" are required. If either is missing, the JSONException is rethrown as a
     * ResourceException. The other keys fall back to defaults, and enabled, tag and useCount are
     * not read from the JSON.
     */
    public ResourceBundleInfo(JSONObject jsonObject) {
        AppMethodBeat.i(2020);
        try {
            resourceId = jsonObject.optLong("id", -1);
            bundleName = jsonObject.optString("bundleName", null);
            bundleId = jsonObject.optString("bundleId", null);
            version = jsonObject.getString("version");
            url = jsonObject.optString("url", null);
            md5 = jsonObject.getString("md5");
            statusCode = jsonObject.optInt("statusCode", 0);
            weight = jsonObject.optInt("weight", 0);
            isDiff = jsonObject.optBoolean("diff", false);
        } catch (JSONException e) {
            AppMethodBeat.o(2020);
            throw new ResourceException(e);
        }
        AppMethodBeat.o(2020);
    }

    /**
     * A null version sorts below any non-null one, and two nulls are equal. Segments are compared
     * as integers, but if either segment is not an integer the pair is compared as strings and the
     * raw compareTo value is returned. For example, "1.10" vs "1.9" gives 1, "1.2" vs "1.2.0"
     * gives -1 because the longer version wins when the shared prefix is equal, and "1.a" vs "1.b"
     * gives -1.
     */
    private static int compareVersion(String version1, String version2) {
        AppMethodBeat.i(2023);
        if (version1 == null && version2 == null) {
            AppMethodBeat.o(2023);
            return 0;
        }
        if (version1 == null) {
            AppMethodBeat.o(2023);
            return -1;
        }
        if (version2 == null) {
            AppMethodBeat.o(2023);
            return 1;
        }
        final String[] segments1 = version1.split("\\.");
        final String[] segments2 = version2.split("\\.");
        final int len1 = segments1.length;
        final int len2 = segments2.length;
        final int offset = Math.min(len1, len2);
        for (int i = 0; i < offset; i++) {
            try {
                final int segment1 = Integer.parseInt(segments1[i]);
                final int segment2 = Integer.parseInt(segments2[i]);
                if (segment1 > segment2) {
                    AppMethodBeat.o(2023);
                    return 1;
                }
                if (segment1 < segment2) {
                    AppMethodBeat.o(2023);
                    return -1;
                }
            } catch (Exception e) {
                final int ret = segments1[i].compareTo(segments2[i]);
                if (ret != 0) {
                    AppMethodBeat.o(2023);
                    return ret;
                }
            }
        }
        if (len1 > len2) {
            AppMethodBeat.o(2023);
            return 1;
        }
        if (len1 < len2) {
            AppMethodBeat.o(2023);
            return -1;
        }
        AppMethodBeat.o(2023);
        return 0;
    }

    /**
     * Each call returns a new BundleDownloadTask bound to this bundle and the given listener.
     */
    @Override
    public DownloadTask createTask(DownloadListener listener) {
        AppMethodBeat.i(2026);
        DownloadTask task = new BundleDownloadTask(this, listener);
        AppMethodBeat.o(2026);
        return task;
    }

    @Override
    public String getName() {
        return bundleName;
    }

    /**
     * A null bundle counts as older, so the result is true. Equal versions give false.
     */
    public boolean isNewerThan(ResourceBundleInfo bundle) {
        AppMethodBeat.i(2022);
        if (bundle == null) {
            AppMethodBeat.o(2022);
            return true;
        }
        int ret = compareVersion(this.version, bundle.version);
        AppMethodBeat.o(2022);
        return ret > 0;
    }

    /**
     * 获取文件夹的完整路径
     */
    public String getDir() {
        // The path ends with a separator because ResourceFileInfo.getFullPath appends filePath
        // directly to it.
        AppMethodBeat.i(2021);
        if (dirPath == null) {
            dirPath = ResourceEnv.getApplication().getExternalCacheDir() + File.separator
                + ResourceEnv.getOfflineResDir() + File.separator
                + bundleName + File.separator;
        }
        AppMethodBeat.o(2021);
        return dirPath;
    }

    /**
     * 判断文件是否已全部下载完毕
     */
    public boolean isDownloaded() {
        // Only the presence of fileList.json is checked, not the files it lists.
        AppMethodBeat.i(2024);
        boolean downloaded = false;
        String path = getDir();
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                if (files != null && files.length != 0) {
                    File fileList = new File(dir.getAbsolutePath(), "fileList.json");
                    if (fileList.exists()) {
                        downloaded = true;
                    }
                }
            }
        }
        AppMethodBeat.o(2024);
        return downloaded;
    }

    /**
     * Returns null when fileList.json is missing, empty or unreadable, or when its content is not
     * a valid JSON array. Parse failures are only printed.
     */
    public JSONArray loadFileList() {
        AppMethodBeat.i(2025);
        File file = new File(getDir(), "fileList.json");
        if (file.exists()) {
            String json = StorageUtils.readFileToString(file.getAbsolutePath());
            if (json != null && !TextUtils.isEmpty(json)) {
                try {
                    JSONArray array = new JSONArray(json);
                    AppMethodBeat.o(2025);
                    return array;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AppMethodBeat.o(2025);
        return null;
    }
}
